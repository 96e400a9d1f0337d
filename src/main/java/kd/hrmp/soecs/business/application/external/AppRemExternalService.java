/*
 * Wraps remote services used when registering people: identity-card validation through a BOS
 * dispatch call, and duplicate checking through the hrpi person service. checkPersonInfo builds
 * one criteria map per supplied identifier and sends the list to checkPersonByOpt. For every
 * failing result, it takes the repeated employee number and looks it up in hrpi_employee via
 * getEmployeesForAddOuterByEmpNum. That lookup joins the number filter with getCommonFilter and a
 * labor-relation status period filter, so a duplicate counts only when the matching employee row
 * passes all three.
 */
package kd.hrmp.soecs.business.application.external;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class AppRemExternalService {

    private static final Log LOG = LogFactory.getLog(AppRemExternalService.class);

    /**
     * Shared by all instances; queries the hrpi_employee entity for the employee-number lookup.
     */
    private static final HRBaseServiceHelper HRPI_EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Labor-relation status period ids accepted by getEmployeesForAddOuterByEmpNum; employees
     * whose period id is outside this list are not counted as duplicates.
     */
    private static final List<Long> LABRELSTATUSPRD_ONDUTY_IDS = Lists.newArrayList(1010L, 1020L, 1030L);

    //版本信息是否当前版本字段名
    private static String ISCURRENTVERSION = "iscurrentversion";
    //数据状态字段
    private static String DATASTATUS = "datastatus";
    //业务状态
    private static String BUSINESSSTATUS = "businessstatus";
    
    /**
     * Returns the isSuccess entry of the service's result map parsed with Boolean.parseBoolean, so
     * any text other than true (ignoring case) gives false. Every exception is logged and also
     * turned into false, so callers see a failed call and an invalid number alike.
     */
    public Boolean validIdentityCardNo(Long countryId, String number, String identityNo) {
        try {
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBOSService("bos",
                    "IIdentityService",
                    "validIdentityCardNo", new Object[]{countryId, number, identityNo});
            return Boolean.parseBoolean(result.get("isSuccess").toString());
        } catch (Exception e) {
            LOG.error("invoke IIdentityService.validIdentityCardNo failed!", e);
            return false;
        }
    }

    /**
     * 根据证件号码、姓名和手机号进行人员查重。
     */
    public boolean checkPersonInfo(String idNumber, String name, String phone) {
        boolean isExist = false;

        // With nothing to check, no remote call is made and the person is reported as not
        // existing.
        if (HRStringUtils.isEmpty(idNumber) && HRStringUtils.isEmpty(name) && HRStringUtils.isEmpty(phone)) {
            return false;
        }

        // The criteria list gets at most two maps: one keyed by card number, one by name plus
        // phone. A name given without a phone adds no map, so a name-only call sends an empty
        // list.
        List<Map<String, Object>> list = new ArrayList<>(2);

        if (HRStringUtils.isNotEmpty(idNumber)) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("cardno", idNumber);
            // The card type is fixed at 1010L for every card-number check.
            map.put("cardtype", 1010L);
            list.add(map);
        }
        if (HRStringUtils.isNotEmpty(phone)) {
            Map<String, Object> tmpMap = new HashMap<>(16);
            tmpMap.put("name", name);
            tmpMap.put("phone", phone);
            list.add(tmpMap);
        }
        // The option argument "2" is passed unchanged; the reply is read as a list of maps, one
        // per check.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "checkPersonByOpt", new Object[]{list, "2"});

        if (dataList != null && dataList.size() > 0) {
            for (Map<String, Object> data : dataList) {
                // An entry without a result key counts as passed, so only an explicit false
                // carrying a checkhr list is inspected further.
                boolean result = (boolean) data.getOrDefault("result", true);
                if (!result && (data.get("checkhr") instanceof List)) {
                    List<Map<String, Object>> checkHrList = (List<Map<String, Object>>) data.get("checkhr");
                    // Every repeated record of each failing check is examined.
                    for (Map<String, Object> checkHrMap : checkHrList) {
                        String empNumber = (String) checkHrMap.get("repeatnumber");
                        DynamicObject[] employeesForAddOuterByEmpNum = getEmployeesForAddOuterByEmpNum(empNumber);
                        // A duplicate reported by the service is confirmed only when its employee
                        // number finds rows here; the loop keeps going after a match, so every entry
                        // is still looked up.
                        if (HRArrayUtils.isNotEmpty(employeesForAddOuterByEmpNum)) {
                            isExist = true;
                        }
                    }
                }
            }
        }

        return isExist;
    }

    /**
     * 根据工号查询当前 在职/入职/待入职 的人员在人员信息表中的数据即hrpi_employee表
     * @param empNum 工号
     * @return 人员数据
     */
    public DynamicObject[] getEmployeesForAddOuterByEmpNum(String empNum) {
        // Returns null, not an empty array, when no number is given.
        if (HRStringUtils.isEmpty(empNum)) {
            return null;
        }
        QFilter empNumberFilter = new QFilter("empnumber", "=", empNum);
        QFilter labrelstatusprdFilter = new QFilter("laborrelstatus.labrelstatusprd.id", "in", LABRELSTATUSPRD_ONDUTY_IDS);

        // The employee-number, common version/status and status-period filters are passed together
        // to one query.
        QFilter[] filters = {empNumberFilter, getCommonFilter(), labrelstatusprdFilter};
        return HRPI_EMPLOYEE_HELPER.query(filters);
    }


    /**
     * 获取公共过滤条件-实体的共有属性
     * iscurrentversion　是否当前版本
     * businessstatus　业务状态is 1
     * datastatus 正常
     */
    public QFilter getCommonFilter(){
        // The results of and() are discarded, so the conditions are kept on this filter object
        // itself; all three fields are compared against the string 1.
        QFilter filter= new QFilter(ISCURRENTVERSION, "=","1");
        filter.and(new QFilter(DATASTATUS, "=","1"));
        filter.and(new QFilter(BUSINESSSTATUS, "=","1"));
        return filter;
    }
}
