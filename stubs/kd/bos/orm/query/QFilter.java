/*
 * Stand-in for the host platform's query filter: "=" and "in" on a property path; and() adds the
 * condition to this same filter. A null on either side matches nothing.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject object) {
        Object actual = object.get(property);
        boolean match;
        if ("=".equals(cp)) {
            match = same(actual, value);
        } else if ("in".equals(cp)) {
            match = ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
        } else {
            throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
        return match && ands.stream().allMatch(f -> f.test(object));
    }

    private static boolean same(Object actual, Object expected) {
        return actual != null && expected != null && Objects.equals(actual.toString(), expected.toString());
    }
}
