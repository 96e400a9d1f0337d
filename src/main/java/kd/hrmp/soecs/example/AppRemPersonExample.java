/*
 * The start: plays the host platform's part and no more. It sets the current user, seeds the
 * host's hrpi_person and hrpi_employee rows in the stand-in store, creates the two services and
 * runs every job on them, printing each result.
 */
package kd.hrmp.soecs.example;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.soecs.business.application.external.AppRemExternalService;
import kd.hrmp.soecs.business.domain.appremperson.AppRemPersonServiceImpl;

import org.apache.commons.lang3.tuple.Pair;

public class AppRemPersonExample {

    /**
     * Properties of a seeded hrpi_person row. The "number" value is "P" plus the employee number,
     * which the impl test later expects copied into a library record's number (PX401).
     */
    private static final DynamicObjectType PERSON_TYPE = new DynamicObjectType("id", "name", "number", "phone", "cardno", "cardtype");

    /**
     * A labour-status value held inside the employee row. seedEmployee sets its two ids to the
     * same number, so one argument drives both fields.
     */
    private static final DynamicObjectType LABOR_REL_STATUS_TYPE = new DynamicObjectType("labrelstatusprd", "labrelstatuscls");

    /**
     * The employee row stores the whole person object, not only its id, so paths such as
     * "person.name" resolve on rows the store returns. The three status flags are strings: seeded
     * as "1", and set to "0" in the external test to make rows the lookups are expected to skip.
     */
    private static final DynamicObjectType EMPLOYEE_TYPE = new DynamicObjectType("id", "empnumber", "person", "laborrelstatus",
        "iscurrentversion", "datastatus", "businessstatus");

    /**
     * Seeds an hrpi_person and its current, normal hrpi_employee row, whose labour-status period
     * and class ids are both labourStatus; returns the employee row.
     */
    public static DynamicObject seedEmployee(long id, String empNumber, String name, String phone, String cardNo, long labourStatus) {
        DynamicObject person = new DynamicObject(PERSON_TYPE);
        person.set("id", id);
        person.set("name", name);
        person.set("number", "P" + empNumber);
        person.set("phone", phone);
        person.set("cardno", cardNo);
        person.set("cardtype", 1010L);
        // Saved first and under the same id as the employee, so the hrpi_person row and the
        // employee's person field hold equal values until one of them is saved again alone.
        new HRBaseServiceHelper("hrpi_person").saveOne(person);
        DynamicObject laborRelStatus = new DynamicObject(LABOR_REL_STATUS_TYPE);
        laborRelStatus.set("labrelstatusprd", labourStatus);
        laborRelStatus.set("labrelstatuscls", labourStatus);
        DynamicObject employee = new DynamicObject(EMPLOYEE_TYPE);
        employee.set("id", id);
        employee.set("empnumber", empNumber);
        employee.set("person", person);
        employee.set("laborrelstatus", laborRelStatus);
        employee.set("iscurrentversion", "1");
        employee.set("datastatus", "1");
        employee.set("businessstatus", "1");
        // saveOne stores a copy and returns this same object, so later changes to the returned row
        // reach the store only when it is saved again.
        return new HRBaseServiceHelper("hrpi_employee").saveOne(employee);
    }

    /** A soecs_appremperson object as the host submits it for registration. */
    public static DynamicObject person(String name, String telephone, String idCard, Integer age) {
        // The empty object takes its properties from the soecs_appremperson.fields schema on the
        // class path, and set throws for a name that schema lacks. No id is set here, so the
        // object reaches saveOrUpdate with id 0.
        DynamicObject person = new HRBaseServiceHelper("soecs_appremperson").generateEmptyDynamicObject();
        person.set("name", name);
        person.set("telephone", telephone);
        person.set("idcard", idCard);
        person.set("age", age);
        return person;
    }

    /**
     * get returns null for a property the record does not hold, so every listed name prints, as
     * name=null when absent, and a null record prints as null.
     */
    private static String describe(DynamicObject record) {
        return record == null ? "null" : Arrays.stream("id,name,number,telephone,idcard,age,type,enable,status,employee,creator".split(","))
            .map(p -> p + "=" + record.get(p)).collect(Collectors.joining(", ", "{", "}"));
    }

    public static void main(String[] args) {
        // The user id lives in one process-wide context. The impl test expects records saved
        // afterwards to carry the current user as creator and modifier.
        RequestContext.get().setCurrUserId(1001L);
        seedEmployee(1L, "E001", "Zhang San", "13800000001", "11010519491231002X", 1010L);
        seedEmployee(2L, "E002", "Li Si", "13800000002", "440524188001010014", 1090L);
        DynamicObject wangWu = seedEmployee(3L, "E003", "Wang Wu", "13800000003", "310115199003071239", 1020L);
        AppRemPersonServiceImpl personService = new AppRemPersonServiceImpl();
        AppRemExternalService externalService = new AppRemExternalService();

        // The two numbers share their first 17 characters, so only the check character separates
        // the expected true from the expected false.
        System.out.println("1. validIdentityCardNo 11010519491231002X: " + externalService.validIdentityCardNo(1L, "1010", "11010519491231002X"));
        System.out.println("1. validIdentityCardNo 110105194912310021: " + externalService.validIdentityCardNo(1L, "1010", "110105194912310021"));

        System.out.println("2. checkPersonInfo on-duty Zhang San by id number: " + externalService.checkPersonInfo("11010519491231002X", null, null));
        System.out.println("2. checkPersonInfo on-duty Zhang San by name+phone: " + externalService.checkPersonInfo(null, "Zhang San", "13800000001"));
        // All three fields match Li Si, yet the tests expect false, because his seeded
        // labour-status id is 1090.
        System.out.println("2. checkPersonInfo Li Si, period 1090: " + externalService.checkPersonInfo("440524188001010014", "Li Si", "13800000002"));
        System.out.println("2. checkPersonInfo unknown person: " + externalService.checkPersonInfo("310115199003071247", "Zhao Liu", "13800000009"));
        // Empty and null inputs are expected to give false rather than throw.
        System.out.println("2. checkPersonInfo all empty: " + externalService.checkPersonInfo("", null, ""));

        DynamicObject[] rows = externalService.getEmployeesForAddOuterByEmpNum("E001");
        System.out.println("3. getEmployeesForAddOuterByEmpNum E001: " + Arrays.stream(rows).map(r -> r.getString("person.name")).collect(Collectors.toList()));
        // For a status-1090 employee the lookup is expected to return an empty array, so .length
        // is safe here. The empty number below returns null, so it goes through Arrays.toString,
        // which prints null.
        System.out.println("3. getEmployeesForAddOuterByEmpNum E002: " + externalService.getEmployeesForAddOuterByEmpNum("E002").length + " rows");
        System.out.println("3. getEmployeesForAddOuterByEmpNum empty: " + Arrays.toString(externalService.getEmployeesForAddOuterByEmpNum("")));

        // Zhang San is registered with a null age, which the impl test expects stored as 0, along
        // with type 1, enable 1 and status C.
        Long zhangId = personService.saveOrUpdate(person("Zhang San", "13800000001", "11010519491231002X", null));
        Long liId = personService.saveOrUpdate(person("Li Si", "13800000002", "440524188001010014", 40));
        System.out.println("4. saveOrUpdate new Zhang San: " + zhangId + " " + describe(personService.queryOne(zhangId)));
        System.out.println("4. saveOrUpdate new Li Si: " + liId + " " + describe(personService.queryOne(liId)));
        // Same id card, new telephone and age: the tests expect the id-card match to win, so
        // byCard equals liId.
        Long byCard = personService.saveOrUpdate(person("Li Si", "13900000002", "440524188001010014", 41));
        System.out.println("4. saveOrUpdate Li Si again by id card: " + byCard + " " + describe(personService.queryOne(byCard)));
        // There is no id card this time, so the match falls back to name plus the telephone saved
        // just before. The impl test shows such an update also writes the null id card over the
        // stored one.
        Long byPhone = personService.saveOrUpdate(person("Li Si", "13900000002", null, 42));
        System.out.println("4. saveOrUpdate Li Si again by name+telephone: " + byPhone + " " + describe(personService.queryOne(byPhone)));
        // The type lacks telephone, so the call is expected to return 0 instead of saving.
        Long noTelephone = personService.saveOrUpdate(new DynamicObject(new DynamicObjectType("name", "idcard")));
        System.out.println("4. saveOrUpdate type without telephone: " + noTelephone);

        // Expected to create a record linked to employee 3 with type 0, its number copied from the
        // person number PE003.
        Long wangId = personService.saveOrUpdateByEmployee(wangWu);
        System.out.println("5. saveOrUpdateByEmployee Wang Wu: " + wangId + " " + describe(personService.queryOne(wangId)));
        ((DynamicObject) wangWu.get("person")).set("name", "Wang Wu (renamed)");
        // Renaming the person inside wangWu changes only the caller's object. This save writes it
        // into the hrpi_employee row, while the hrpi_person row keeps the old name.
        new HRBaseServiceHelper("hrpi_employee").saveOne(wangWu);
        Long wangAgain = personService.saveOrUpdateByEmployee(wangWu);
        System.out.println("5. saveOrUpdateByEmployee Wang Wu renamed: " + wangAgain + " " + describe(personService.queryOne(wangAgain)));

        // Per the impl test, ids come back in input order with unknown employees dropped. Employee
        // 3 is already linked, so its entry is expected to equal wangId.
        System.out.println("6. saveOrUpdateByEmployees [1, 3]: " + personService.saveOrUpdateByEmployees(Arrays.asList(1L, 3L)));

        System.out.println("7. queryOne Zhang San, 13800000001: " + describe(personService.queryOne("Zhang San", "13800000001")));
        System.out.println("7. queryOneWithIdCard 11010519491231002X: " + describe(personService.queryOneWithIdCard("11010519491231002X")));
        System.out.println("7. queryOne " + liId + ": " + describe(personService.queryOne(liId)));

        // Left tells whether an on-duty employee with this name and telephone exists. Right is the
        // library record, here the one saved in step 4.
        Pair<Boolean, DynamicObject> zhangSan = personService.queryWithIsExistInnerPerson("Zhang San", "13800000001");
        System.out.println("8. queryWithIsExistInnerPerson Zhang San: " + zhangSan.getLeft() + " " + describe(zhangSan.getRight()));
        // Li Si's 1090 status id is expected to make the flag false.
        System.out.println("8. queryWithIsExistInnerPerson Li Si, class 1090: " + personService.queryWithIsExistInnerPerson("Li Si", "13800000002").getLeft());
    }
}
