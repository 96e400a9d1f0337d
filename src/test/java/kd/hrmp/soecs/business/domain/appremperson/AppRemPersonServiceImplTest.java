/*
 * Exercises AppRemPersonServiceImpl against the shared store: registration and its matching rules,
 * creating and refreshing records from hrpi_employee rows, and the three lookups. Library records
 * are read back through queryOne(id) and compared as comma-joined field strings built by values.
 * The current user is set once before all tests, so creator and modifier are expected to be 7
 * wherever a test checks them.
 */
package kd.hrmp.soecs.business.domain.appremperson;

import static kd.hrmp.soecs.example.AppRemPersonExample.person;
import static kd.hrmp.soecs.example.AppRemPersonExample.seedEmployee;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AppRemPersonServiceImplTest {

    /**
     * Writes library records directly, bypassing registration, so a test can set type, enable,
     * status, creator and times that registration would not.
     */
    private static final HRBaseServiceHelper LIBRARY = new HRBaseServiceHelper("soecs_appremperson");

    private final AppRemPersonServiceImpl service = new AppRemPersonServiceImpl();

    @BeforeAll
    static void setCurrentUser() {
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * String.valueOf turns a missing or null field into the text null, which is why expected
     * strings such as "null,25" contain it.
     */
    private static String values(DynamicObject record, String names) {
        return Arrays.stream(names.split(",")).map(n -> String.valueOf(record.get(n))).collect(Collectors.joining(","));
    }

    /** Renames the employee's person in hrpi, as the host would. */
    private static void rename(DynamicObject employee, String name) {
        ((DynamicObject) employee.get("person")).set("name", name);
        // The save is needed because the store keeps a copy. Only the employee row's embedded
        // person changes; the hrpi_person row keeps its name.
        new HRBaseServiceHelper("hrpi_employee").saveOne(employee);
    }

    @Test
    void saveOrUpdateRegistersThenMatchesByNameAndTelephone() {
        long id = service.saveOrUpdate(person("Sun Yi", "13600000001", "card-301", null));
        // A null age is expected back as 0, and a registration is expected to get type 1, enable 1
        // and status C.
        assertEquals("Sun Yi,card-301,1,1,C,0,7,7", values(service.queryOne(id), "name,idcard,type,enable,status,age,creator,modifier"));
        // With no id card the match is by name and telephone. The update is expected to write the
        // null id card and the new age.
        assertEquals(id, service.saveOrUpdate(person("Sun Yi", "13600000001", null, 25)));
        assertEquals("null,25", values(service.queryOne(id), "idcard,age"));
    }

    /** Saves a library record with card-302 whose identity fields differ from a registration's. */
    private static long saveRecordWithCard302(String name, long modifyTime) {
        DynamicObject record = person(name, "13600000002", "card-302", 30);
        record.set("type", "0");
        record.set("enable", "0");
        record.set("status", "B");
        record.set("creator", 5L);
        record.set("createtime", new Date(1L));
        record.set("modifytime", new Date(modifyTime));
        return LIBRARY.saveOne(record).getLong("id");
    }

    @Test
    void saveOrUpdatePrefersTheNewestIdCardMatchAndKeepsItsIdentityFields() {
        long olderId = saveRecordWithCard302("Sun Er", 1000L);
        long newerId = saveRecordWithCard302("Sun Er Jr", 2000L);
        // Two records share card-302, with modify times 1000 and 2000. The one modified at 2000 is
        // expected to be chosen even though its name differs.
        assertEquals(newerId, service.saveOrUpdate(person("Sun Er", "13600000002", "card-302", null)));
        DynamicObject updated = service.queryOne(newerId);
        // Name and age (null, so 0) come from the registration and the modifier becomes 7. Type 0,
        // enable 0, status B, creator 5 and the create time stay as stored, and the older record
        // keeps age 30.
        assertEquals("Sun Er,0,0,0,B,5,7", values(updated, "name,age,type,enable,status,creator,modifier"));
        assertEquals(new Date(1L), updated.getDate("createtime"));
        assertEquals("30", values(service.queryOne(olderId), "age"));
    }

    @Test
    void saveOrUpdateReturnsZeroForATypeWithoutTheKeyFields() {
        // Each type lacks one of telephone, name or idcard, and each is expected to give 0.
        assertEquals(0L, service.saveOrUpdate(new DynamicObject(new DynamicObjectType("name", "idcard"))));
        assertEquals(0L, service.saveOrUpdate(new DynamicObject(new DynamicObjectType("telephone", "idcard"))));
        assertEquals(0L, service.saveOrUpdate(new DynamicObject(new DynamicObjectType("telephone", "name"))));
    }

    @Test
    void saveOrUpdateByEmployeeCreatesThenRefreshesTheRecord() {
        DynamicObject employee = seedEmployee(401L, "X401", "Zhou Yi", "13500000401", "card-401", 1010L);
        long id = service.saveOrUpdateByEmployee(employee);
        // Expected to copy the name and person number PX401, set type 0, and link both employee
        // and person by id 401, which seedEmployee gives to both rows.
        assertEquals("Zhou Yi,PX401,0,1,C,0,401,401", values(service.queryOne(id), "name,number,type,enable,status,age,employee,person"));
        rename(employee, "Zhou Yi Renamed");
        assertEquals(id, service.saveOrUpdateByEmployee(employee));
        assertEquals("Zhou Yi Renamed", service.queryOne(id).getString("name"));
    }

    @Test
    void saveOrUpdateByEmployeeReturnsZeroForNullOrAnUnknownEmployee() {
        assertEquals(0L, service.saveOrUpdateByEmployee(null));
        DynamicObject unknown = new DynamicObject(new DynamicObjectType("id"));
        unknown.set("id", 499L);
        // Employee id 499 was never seeded, so no hrpi_employee row matches and 0 is expected, as
        // for null.
        assertEquals(0L, service.saveOrUpdateByEmployee(unknown));
    }

    @Test
    void saveOrUpdateByEmployeesCreatesAndRefreshesInOneCall() {
        DynamicObject linked = seedEmployee(402L, "X402", "Zhou Er", "13500000402", "card-402", 1010L);
        Long existingId = service.saveOrUpdateByEmployee(linked);
        rename(linked, "Zhou Er Renamed");
        seedEmployee(403L, "X403", "Zhou San", "13500000403", "card-403", 1010L);
        // 402 is already linked and renamed, 403 is new and 498 is unknown. Two ids are expected,
        // in input order, with 402 keeping its record id.
        List<Long> ids = service.saveOrUpdateByEmployees(Arrays.asList(402L, 403L, 498L));
        assertEquals(2, ids.size());
        assertEquals(existingId, ids.get(0));
        assertEquals("Zhou Er Renamed", service.queryOne(existingId).getString("name"));
        assertEquals("Zhou San,403,0", values(service.queryOne(ids.get(1)), "name,employee,type"));
        assertTrue(service.saveOrUpdateByEmployees(Arrays.asList(497L)).isEmpty());
        // A null list is expected to give an empty list rather than throw.
        assertTrue(service.saveOrUpdateByEmployees(null).isEmpty());
    }

    @Test
    void queriesFindTheMatchingRecordOrNull() {
        long id = service.saveOrUpdate(person("Wu Yi", "13400000001", "card-501", 20));
        assertEquals(id, service.queryOne("Wu Yi", "13400000001").getLong("id"));
        assertEquals(id, service.queryOneWithIdCard("card-501").getLong("id"));
        assertEquals("Wu Yi", service.queryOne(id).getString("name"));
        assertNull(service.queryOne("Wu Yi", "13400000009"));
        assertNull(service.queryOneWithIdCard("card-509"));
    }

    @Test
    void queryWithIsExistInnerPersonTellsAnOnDutyEmployee() {
        // Status 1030 is expected to count as on duty. The record is registered without an id card
        // and matched later by name and telephone.
        seedEmployee(601L, "X601", "Zheng Yi", "13300000601", "card-601", 1030L);
        long id = service.saveOrUpdate(person("Zheng Yi", "13300000601", null, 30));
        Pair<Boolean, DynamicObject> pair = service.queryWithIsExistInnerPerson("Zheng Yi", "13300000601");
        assertTrue(pair.getLeft());
        assertEquals(id, pair.getRight().getLong("id"));
    }

    @Test
    void queryWithIsExistInnerPersonIsFalseForAClassOutsideTheList() {
        seedEmployee(602L, "X602", "Zheng Er", "13300000602", "card-602", 1090L);
        // No library record is registered here; only the flag is checked, and it is expected to be
        // false for status 1090.
        assertFalse(service.queryWithIsExistInnerPerson("Zheng Er", "13300000602").getLeft());
    }
}
