/*
 * Stand-in for hrpi's IHRPIPersonService, which cannot be had here: answers from the host's
 * hrpi_employee rows in the in-memory store, each row's person held as an hrpi_person object.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRPIPersonService {

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /** The employees whose person matches every entry of the criteria map. */
    private static DynamicObject[] employeesOf(Map<String, Object> criteria) {
        return EMPLOYEE_HELPER.query(criteria.entrySet().stream()
            .map(e -> new QFilter("person." + e.getKey(), "=", e.getValue())).toArray(QFilter[]::new));
    }

    /**
     * One result per criteria map: result false with checkhr listing each repeated employee
     * number, or result true when no employee matches.
     */
    public static List<Map<String, Object>> checkPersonByOpt(List<Map<String, Object>> criteriaList, String opt) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> criteria : criteriaList) {
            DynamicObject[] employees = employeesOf(criteria);
            Map<String, Object> result = new HashMap<>();
            result.put("result", employees.length == 0);
            if (employees.length > 0) {
                result.put("checkhr", Arrays.stream(employees)
                    .map(e -> Map.<String, Object>of("repeatnumber", e.getString("empnumber"))).collect(Collectors.toList()));
            }
            results.add(result);
        }
        return results;
    }

    /** The labour-status class of every employee whose person has exactly this name and phone. */
    public static Map<String, Object> getPersonInfoFuzzy(Map<String, Object> param) {
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("name", param.get("name"));
        criteria.put("phone", param.get("phone"));
        List<Map<String, Object>> data = Arrays.stream(employeesOf(criteria))
            .map(e -> Map.<String, Object>of("hrpi_empentrel",
                Map.of("laborrelstatus_labrelstatuscls_id", e.getLong("laborrelstatus.labrelstatuscls.id"))))
            .collect(Collectors.toList());
        return Map.of("success", true, "data", data);
    }
}
