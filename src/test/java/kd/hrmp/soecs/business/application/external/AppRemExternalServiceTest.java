/*
 * Runs the external service's identity-number check, person check and employee lookup by number
 * against hrpi rows seeded with AppRemPersonExample.seedEmployee. The store behind
 * HRBaseServiceHelper is one static map for the whole process. The tests therefore seed ids,
 * employee numbers and card numbers of their own (2xx, X2xx, card-2xx) so that rows do not match
 * across tests.
 */
package kd.hrmp.soecs.business.application.external;

import static kd.hrmp.soecs.example.AppRemPersonExample.seedEmployee;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AppRemExternalServiceTest {

    private final AppRemExternalService service = new AppRemExternalService();

    @Test
    void validIdentityCardNoChecksTheCheckCharacter() {
        assertTrue(service.validIdentityCardNo(1L, "1010", "11010519491231002X"));
        assertFalse(service.validIdentityCardNo(1L, "1010", "110105194912310021"));
    }

    @Test
    void validIdentityCardNoIsFalseWhenTheCallThrows() {
        // The test expects false when the check throws, here for a null number.
        assertFalse(service.validIdentityCardNo(1L, "1010", null));
    }

    @Test
    void checkPersonInfoFindsAnOnDutyEmployee() {
        seedEmployee(201L, "X201", "Chen Yi", "13700000201", "card-201", 1010L);
        assertTrue(service.checkPersonInfo("card-201", null, null));
        assertTrue(service.checkPersonInfo(null, "Chen Yi", "13700000201"));
        seedEmployee(207L, "X207", "Chen Qi", "13700000207", "card-207", 1090L);
        // Two employees share card-207, one with status 1090 and one with 1010. The check is
        // expected to succeed because one of them qualifies.
        seedEmployee(208L, "X208", "Chen Qi", "13700000208", "card-207", 1010L);
        assertTrue(service.checkPersonInfo("card-207", null, null));
    }

    @Test
    void checkPersonInfoIsFalseForEmptyInputUnknownPeopleAndUnconfirmedRepeats() {
        seedEmployee(202L, "X202", "Chen Er", "13700000202", "card-202", 1090L);
        // The only row has status 1090, so even a match on all three fields is expected to give
        // false.
        assertFalse(service.checkPersonInfo("card-202", "Chen Er", "13700000202"));
        assertFalse(service.checkPersonInfo("card-209", "Chen Jiu", "13700000209"));
        assertFalse(service.checkPersonInfo("", null, ""));
    }

    @Test
    void getEmployeesForAddOuterByEmpNumFindsTheCurrentOnDutyRow() {
        // Status 1020, unlike 1090, is expected to count for this lookup.
        seedEmployee(203L, "X203", "Chen San", "13700000203", "card-203", 1020L);
        DynamicObject[] rows = service.getEmployeesForAddOuterByEmpNum("X203");
        assertEquals(1, rows.length);
        assertEquals(203L, rows[0].getLong("id"));
    }

    @Test
    void getEmployeesForAddOuterByEmpNumSkipsOldVersionsAbnormalDataAndOffDutyRows() {
        // An empty number gives null, while numbers with no qualifying row give an empty array.
        assertNull(service.getEmployeesForAddOuterByEmpNum(""));
        HRBaseServiceHelper employees = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject oldVersion = seedEmployee(204L, "X204", "Chen Si", "13700000204", "card-204", 1010L);
        oldVersion.set("iscurrentversion", "0");
        // The change must be saved because the store holds a copy. Saving over the stored row
        // overwrites only the properties this object has.
        employees.saveOne(oldVersion);
        DynamicObject abnormal = seedEmployee(205L, "X205", "Chen Wu", "13700000205", "card-205", 1010L);
        abnormal.set("datastatus", "0");
        employees.saveOne(abnormal);
        seedEmployee(206L, "X206", "Chen Liu", "13700000206", "card-206", 1090L);
        assertEquals(0, service.getEmployeesForAddOuterByEmpNum("X204").length);
        assertEquals(0, service.getEmployeesForAddOuterByEmpNum("X205").length);
        assertEquals(0, service.getEmployeesForAddOuterByEmpNum("X206").length);
    }
}
