/*
 * Stand-in for the host platform's data entity: values by property name of its type. A dotted
 * path walks references; a reference may hold an object or only its id, and ".id" reads the id
 * either way. Setting a property that the type lacks throws, as the host does.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().stream().anyMatch(p -> p.getName().equals(name));
    }

    public Object get(String path) {
        Object value = this;
        for (String name : path.split("\\.")) {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).values.get(name);
            } else if (!"id".equals(name)) {
                return null;
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        if (!containsProperty(name)) {
            throw new IllegalArgumentException("no property " + name + " in the object's type");
        }
        values.put(name, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    /** A deep copy, as a read from the store hands out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((k, v) -> copy.values.put(k, v instanceof DynamicObject ? ((DynamicObject) v).copy() : v));
        return copy;
    }
}
