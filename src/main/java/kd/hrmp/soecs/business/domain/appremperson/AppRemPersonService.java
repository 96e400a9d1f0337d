/*
 * The person library service: registers people in soecs_appremperson, creates records from
 * hrpi_employee rows and looks records up. AppRemPersonServiceImpl implements it.
 */
package kd.hrmp.soecs.business.domain.appremperson;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.tuple.Pair;

public interface AppRemPersonService {

    Long saveOrUpdate(DynamicObject dynamicObject);

    Long saveOrUpdateByEmployee(DynamicObject employee);

    List<Long> saveOrUpdateByEmployees(List<Long> employeeIds);

    DynamicObject queryOne(String name, String phone);

    DynamicObject queryOneWithIdCard(String idCard);

    DynamicObject queryOne(Object id);

    Pair<Boolean, DynamicObject> queryWithIsExistInnerPerson(String name, String phone);
}
