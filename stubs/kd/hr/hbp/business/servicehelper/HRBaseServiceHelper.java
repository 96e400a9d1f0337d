/*
 * Stand-in for the host platform's entity service: an in-memory store per entity, rows kept in
 * the order first saved. Reads hand out copies, so a change lasts only once it is saved; a read
 * that names its fields hands out only those (the part before a dot), and saving such an object
 * writes only those. An entity's empty object takes its type from the schema "<entity>.fields" on
 * the class path, one property name a line.
 */
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    private Map<Long, DynamicObject> rows() {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    public DynamicObject[] query(QFilter[] filters) {
        return rows().values().stream().filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
            .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        String[] names = Arrays.stream(selectProperties.split(",")).map(p -> p.trim().split("\\.")[0]).distinct().toArray(String[]::new);
        DynamicObjectType type = new DynamicObjectType(names);
        return Arrays.stream(query(filters)).map(row -> {
            DynamicObject part = new DynamicObject(type);
            Arrays.stream(names).forEach(name -> part.set(name, row.get(name)));
            return part;
        }).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        DynamicObject[] rows = query(selectProperties, new QFilter[]{filter});
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(Object id) {
        return loadDynamicObject(new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object id) {
        return queryOne(selectProperties, new QFilter("id", "=", id));
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = query(filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    /**
     * Stores a copy under the object's id, giving it a new id first when it has none; over a
     * stored row it writes only the object's own properties.
     */
    public DynamicObject saveOne(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", ORM.create().genLongId(entityName));
        }
        DynamicObject copy = object.copy();
        DynamicObject stored = rows().putIfAbsent(object.getLong("id"), copy);
        if (stored != null) {
            object.getDynamicObjectType().getProperties().forEach(p -> stored.set(p.getName(), copy.get(p.getName())));
        }
        return object;
    }

    public DynamicObject updateOne(DynamicObject object) {
        return saveOne(object);
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        Arrays.stream(objects).forEach(this::saveOne);
        return objects;
    }

    public DynamicObject generateEmptyDynamicObject() {
        try (InputStream in = HRBaseServiceHelper.class.getResourceAsStream("/" + entityName + ".fields")) {
            if (in == null) {
                throw new IllegalStateException("no schema for entity " + entityName);
            }
            String[] names = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+");
            return new DynamicObject(new DynamicObjectType(names));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the schema of " + entityName, e);
        }
    }
}
