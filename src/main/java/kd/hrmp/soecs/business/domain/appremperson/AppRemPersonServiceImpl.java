/*
 * Maintains the soecs_appremperson person library: creates or updates records from submitted
 * person data and from hrpi_employee rows, and looks records up. saveOrUpdate matches first by id
 * card, taking the newest by modifytime, then by name plus telephone. It copies incoming fields
 * onto a match through updateAppRemPersonFieldsWithExistDyn, or inserts a new record with
 * defaults. The employee-based methods match on the employee reference, refresh the name and
 * number of existing records, and create type 0 records for employees not yet present; the batch
 * variant saves everything in one call. queryWithIsExistInnerPerson pairs a remote hrpi check of
 * the employee state with the local name and phone match.
 */
package kd.hrmp.soecs.business.domain.appremperson;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;

public class AppRemPersonServiceImpl implements AppRemPersonService {
    /**
     * Static repository for the soecs_appremperson entity, used by every read and write in this
     * class.
     */
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soecs_appremperson");

    private static final Log LOG = LogFactory.getLog(AppRemPersonServiceImpl.class);

    /**
     * Id list that isExistEmployee checks against the labor-relation status class id returned by
     * the hrpi service.
     */
    private static final List<Long> LABRELSTATUSCLS_ONDUTY_IDS = Lists.newArrayList(1010L, 1020L, 1030L);

    @Override
    public Long saveOrUpdate(DynamicObject dynamicObject) {
        // The object's type must declare telephone, name and idcard; otherwise nothing is saved
        // and 0 is returned, the same value reported for a save that returns nothing.
        if (Objects.isNull(dynamicObject) || !dynamicObject.containsProperty("telephone")
            || !dynamicObject.containsProperty("name") || !dynamicObject.containsProperty("idcard")) {
            return 0L;
        }
        final String idCard = dynamicObject.getString("idcard");
        final Date now = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        // An id card match takes priority: when a record with this card exists it is updated, and
        // the method returns without looking at name or phone.
        if (!HRStringUtils.isEmpty(idCard)) {
            DynamicObject appRemPerson = queryOneWithIdCard(idCard);
            if (!HRObjectUtils.isEmpty(appRemPerson)) {
                // 更新
                updateAppRemPersonFieldsWithExistDyn(dynamicObject, appRemPerson, now, currUserId);
                DynamicObject obj = (DynamicObject) REPOSITORY.updateOne(appRemPerson);
                // A null result from updateOne is reported as id 0.
                long returnId = Objects.isNull(obj) ? 0L : obj.getLong("id");
                LOG.info("AppRemPersonService.saveOrUpdate iscard returnId:{}", returnId);
                return returnId;
            }
        }
        final String phone = dynamicObject.getString("telephone");
        final String name = dynamicObject.getString("name");
        // Reached when the id card is empty or matches no record; name and telephone are then used
        // together to find a record.
        DynamicObject appRemPerson = queryOne(name, phone);
        LOG.info("AppRemPersonService.saveOrUpdate isAlreadyHave:{}", Objects.nonNull(appRemPerson));
        long returnId;
        if (Objects.isNull(appRemPerson)) {
            // 新增
            dynamicObject.set("type", "1");
            dynamicObject.set("enable", "1");
            dynamicObject.set("status", "C");
            // A missing age defaults to 0 before saving, the same default
            // updateAppRemPersonFieldsWithExistDyn applies.
            if(dynamicObject.get("age") == null){
                dynamicObject.set("age", 0);
            }
            dynamicObject.set("creator", currUserId);
            dynamicObject.set("createtime", now);
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
            DynamicObject obj = (DynamicObject) REPOSITORY.saveOne(dynamicObject);
            returnId = Objects.isNull(obj) ? 0L : obj.getLong("id");
        } else {
            // 更新
            updateAppRemPersonFieldsWithExistDyn(dynamicObject, appRemPerson, now, currUserId);
            DynamicObject obj = (DynamicObject) REPOSITORY.updateOne(appRemPerson);
            returnId = Objects.isNull(obj) ? 0L : obj.getLong("id");
        }
        LOG.info("AppRemPersonService.saveOrUpdate returnId:{}", returnId);
        return returnId;
    }

    /**
     * 使用传入的数据实体中的字段值置换现有数据实体中的值
     * @param dynamicObject 传入的数据实体
     * @param appRemPerson 现有的数据实体
     * @param now 时间
     * @param currUserId 当前用户ID
     */
    private void updateAppRemPersonFieldsWithExistDyn(DynamicObject dynamicObject, DynamicObject appRemPerson, Date now, long currUserId) {
        // These fields are never overwritten, so an update keeps the existing record's id,
        // creator, creation time, type, enable and status.
        Set<String> ignoreSet = Stream.of("creator", "creator_id", "createtime", "type", "enable", "status", "id").collect(Collectors.toSet());
        // Every property declared on the incoming object's type is copied, including those holding
        // null, so an incoming null clears the stored value. For example, a submitted null age
        // first clears age, and the check below then sets it to 0.
        Set<String> dyProperty = dynamicObject.getDynamicObjectType().getProperties()
            .stream()
            .map(IMetadata::getName)
            .collect(Collectors.toSet());
        for (String str : dyProperty) {
            if (ignoreSet.contains(str)) {
                continue;
            }
            appRemPerson.set(str, dynamicObject.get(str));
        }
        if(appRemPerson.get("age") == null){
            appRemPerson.set("age", 0);
        }
        // Set after the copy loop, so incoming modifier and modifytime values, which are not in
        // ignoreSet, are always replaced by the current user and time.
        appRemPerson.set("modifier",currUserId);
        appRemPerson.set("modifytime", now);
    }

    /**
     * 根据员工数据生成人员库数据
     * <p>
     * 按照人员库中是否有匹配的员工来对员工是否存在做判断
     * </>
     *
     * @param employee 员工数据
     * @return 人员库数据ID
     */
    @Override
    public Long saveOrUpdateByEmployee(DynamicObject employee) {
        if (Objects.isNull(employee)) {
            return 0L;
        }
        LOG.info("AppRemPersonService.saveOrUpdateByEmployee param:{}", employee.getLong("id"));
        HRBaseServiceHelper employeeHelper = HRBaseServiceHelper.create("hrpi_employee");
        // Reloads the employee by its id, so name and number come from the stored person; only the
        // argument's id is used.
        DynamicObject employeeDO = employeeHelper.queryOriginalOne("id,person.id,person.name,person.number", employee.get("id"));
        if (Objects.isNull(employeeDO)) {
            LOG.warn("AppRemPersonService.saveOrUpdateByEmployee employee not exist, param:{}", employee.getLong("id"));
            return 0L;
        }
        long employeeId = employeeDO.getLong("id");
        // If a library record already links this employee, only its name and number are refreshed
        // and its existing id is returned.
        DynamicObject dynamicObject = REPOSITORY.queryOne("id,name,number", new QFilter("employee", "=", employeeId));
        if (Objects.nonNull(dynamicObject)) {
            LOG.info("AppRemPersonService.saveOrUpdateByEmployee already have appremperson, employeeId:{},oldName:{},newName:{}", employee.getLong("id"), dynamicObject.getString("name"), employeeDO.getString("person.name"));
            dynamicObject.set("name", employeeDO.getString("person.name"));
            dynamicObject.set("number", employeeDO.getString("person.number"));
            REPOSITORY.saveOne(dynamicObject);
            return dynamicObject.getLong("id");
        }
        DynamicObject appRemPersonDO = REPOSITORY.generateEmptyDynamicObject();
        // The id is generated before saving so it can be returned directly, without reading the
        // save result.
        long appRemPersonId = ORM.create().genLongId(REPOSITORY.getEntityName());
        appRemPersonDO.set("id", appRemPersonId);
        appRemPersonDO.set("employee", employeeId);
        appRemPersonDO.set("name", employeeDO.getString("person.name"));
        appRemPersonDO.set("number", employeeDO.getString("person.number"));
        // Employee-based records use type 0 and point to both the employee and its person.
        appRemPersonDO.set("type", "0");
        appRemPersonDO.set("person", employeeDO.get("person.id"));
        appRemPersonDO.set("enable", "1");
        appRemPersonDO.set("status", "C");
        appRemPersonDO.set("age", 0);
        REPOSITORY.saveOne(appRemPersonDO);
        LOG.info("AppRemPersonService.saveOrUpdateByEmployee not have appremperson, employeeId:{}, apprempersonId:{}", employee.getLong("id"), appRemPersonId);
        return appRemPersonId;
    }

    /**
     * 根据员工数据ID对来生成人员库数据
     * <p>
     * 按照人员库中是否有匹配的员工来对员工是否存在做判断
     * </>
     * @param employeeIds 员工ID集合
     * @return 人员库数据ID集合
     */
    @Override
    public List<Long> saveOrUpdateByEmployees(List<Long> employeeIds) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return new ArrayList<>(0);
        }
        LOG.info("AppRemPersonService.saveOrUpdateByEmployees param:{}", employeeIds);
        HRBaseServiceHelper employeeHelper = HRBaseServiceHelper.create("hrpi_employee");
        // Ids that match no employee are dropped silently; only loaded employees produce records.
        DynamicObject[] employeeDOs = employeeHelper.queryOriginalArray("id,person.id,person.name,person.number", new QFilter[]{new QFilter("id", "in", employeeIds)});
        if (HRArrayUtils.isEmpty(employeeDOs)) {
            LOG.warn("AppRemPersonService.saveOrUpdateByEmployee employee not exist");
            return new ArrayList<>(0);
        }
        List<Long> idCollect = Arrays.stream(employeeDOs).map(employeeDO -> employeeDO.getLong("id")).collect(Collectors.toList());
        DynamicObject[] dynamicObjects = REPOSITORY.query("id,name,number,employee", new QFilter[]{new QFilter("employee", "in", idCollect)});
        // Indexes existing library records by employee id; when several records point to one
        // employee, the first returned is kept and the others are left unchanged.
        Map<Long, DynamicObject> existDynMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(appremPersonDO -> appremPersonDO.getLong("employee.id"), appremPersonDO -> appremPersonDO, (existValue, newValue) -> existValue));
        List<DynamicObject> saveDyn = new ArrayList<>(10);
        Arrays.stream(employeeDOs).forEach(employeeDO -> {
            long employeeId = employeeDO.getLong("id");
            // For example, with employees 1 and 2 where only 2 is already linked, 1 gets a new
            // type 0 record and 2's record gets a fresh name and number; both go into saveDyn.
            if (HRMapUtils.isEmpty(existDynMap) || !existDynMap.containsKey(employeeId)) {
                DynamicObject appRemPersonDO = REPOSITORY.generateEmptyDynamicObject();
                long appRemPersonId = ORM.create().genLongId(REPOSITORY.getEntityName());
                appRemPersonDO.set("id", appRemPersonId);
                appRemPersonDO.set("employee", employeeId);
                appRemPersonDO.set("name", employeeDO.getString("person.name"));
                appRemPersonDO.set("number", employeeDO.getString("person.number"));
                appRemPersonDO.set("type", "0");
                appRemPersonDO.set("person", employeeDO.get("person.id"));
                appRemPersonDO.set("enable", "1");
                appRemPersonDO.set("status", "C");
                appRemPersonDO.set("age", 0);
                saveDyn.add(appRemPersonDO);
            } else {
                DynamicObject existDyn = existDynMap.get(employeeId);
                existDyn.set("name", employeeDO.getString("person.name"));
                existDyn.set("number", employeeDO.getString("person.number"));
                saveDyn.add(existDyn);
            }
        });
        if(!CollectionUtils.isEmpty(saveDyn)){
            // New and updated records go through a single save call, and the returned ids are read
            // from the objects save returns.
            DynamicObject[] savedDyn = (DynamicObject[]) REPOSITORY.save(saveDyn.toArray(new DynamicObject[0]));
            if(!HRArrayUtils.isEmpty(savedDyn)){
                return Arrays.stream(savedDyn).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
            }
        }
        // An empty list is also returned when save returns nothing.
        return new ArrayList<>(0);
    }

    @Override
    public DynamicObject queryOne(String name, String phone) {
        // Both filters are passed together, so name and telephone must both match.
        QFilter nameQF = new QFilter("name", "=", name);
        QFilter phoneQF = new QFilter("telephone", "=", phone);
        return REPOSITORY.loadDynamicObject(new QFilter[]{nameQF, phoneQF});
    }

    @Override
    public DynamicObject queryOneWithIdCard(String idCard) {
        // 只按照身份证查询
        QFilter idcardQF = new QFilter("idcard", "=", idCard);
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{idcardQF});
        if(HRArrayUtils.isEmpty(dynamicObjects)){
            return null;
        }
        // When several records share the id card, the one with the latest modifytime is returned.
        // For example, of two records modified on different days, saveOrUpdate updates the later
        // one.
        return Arrays.stream(dynamicObjects).max(Comparator.comparing(dy -> dy.getDate("modifytime"))).orElse(null);
    }

    @Override
    public DynamicObject queryOne(Object id) {
        // Looks the record up by its primary key.
        return REPOSITORY.queryOne(id);
    }

    @Override
    public Pair<Boolean, DynamicObject> queryWithIsExistInnerPerson(String name, String phone) {
        // The left value tells whether hrpi reports a matching employee in an accepted status; the
        // right value is the local name-and-telephone match, or null.
        return Pair.of(this.isExistEmployee(name, phone), queryOne(name, phone));
    }

    /**
     * 判断是否存在当前在职/入职/待入职的员工
     */
    private boolean isExistEmployee(String name, String phone) {
        // fuzzyFlag is sent as false together with the exact name and phone.
        Map map = ImmutableMap.of("name", name, "phone", phone, "fuzzyFlag", false);
        boolean flag = false;
        Map data = (Map) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonInfoFuzzy", new Object[]{map});
        // The data list is read only when the reply is non-empty and its success entry is true;
        // otherwise the result is false.
        if (!data.isEmpty() && (Boolean) data.get("success")) {
            List<Map<String, Object>> list = (List) data.get("data");
            // Only the first entry carrying an hrpi_empentrel key is used; without one, the flag
            // stays false.
            Map<String, Object> hrpiEmpentrel = list.stream().filter((rs) -> rs.containsKey("hrpi_empentrel")).findFirst().orElseGet(() -> Maps.newHashMapWithExpectedSize(8));
            if (!hrpiEmpentrel.isEmpty()) {
                Map<String, Object> hrpiEmpentrelMap = (Map) hrpiEmpentrel.get("hrpi_empentrel");
                Long labrelstatusclsId = (Long) hrpiEmpentrelMap.get("laborrelstatus_labrelstatuscls_id");
                LOG.info("AppRemPersonService.isExistEmployee labrelstatusclsId:{}", labrelstatusclsId);

                // flag becomes true only when the returned class id is in
                // LABRELSTATUSCLS_ONDUTY_IDS; a null id is not contained and gives false.
                if (LABRELSTATUSCLS_ONDUTY_IDS.contains(labrelstatusclsId)) {
                    flag = true;
                }
            }
        }
        LOG.info("AppRemPersonService.isExistEmployee result:{}", flag);
        return flag;
    }
}
