// Stand-in for the host platform: see the class comment below.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import host.OperationRunner;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform: a query condition, evaluated on the rows of the in-memory store.
 * Paths may be dotted and pass through references (compared by id) and entries (any row matches);
 * booleans and "1"/"0", numbers and their strings, and dates (by instant) compare alike. The operators
 * are those the callers use: =, !=, in and >=.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2}(\\.\\d+)?)?");

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row meets this condition and the ones joined to it. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilter nest : nests) {
            result = result && nest.test(row);
        }
        return result;
    }

    /** Whether a row meets all the filters. */
    public static boolean testAll(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> lefts = new ArrayList<>();
        resolve(row, property, lefts);
        boolean negative = "!=".equals(cp);
        if (lefts.isEmpty()) {
            return negative;
        }
        for (Object left : lefts) {
            if (compare(normalize(left))) {
                return true;
            }
        }
        return false;
    }

    private boolean compare(Object left) {
        switch (cp) {
            case "=":
                return eq(left, normalize(value));
            case "!=":
                return !eq(left, normalize(value));
            case "in":
                return values().contains(left);
            case ">=":
                return left != null && value != null && order(left, normalize(value)) >= 0;
            default:
                throw new IllegalArgumentException("unknown compare operator: " + cp);
        }
    }

    private static boolean eq(Object left, Object right) {
        return left == null ? right == null : left.equals(right);
    }

    private static int order(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Instant && right instanceof Instant) {
            return ((Instant) left).compareTo((Instant) right);
        }
        return left.toString().compareTo(right.toString());
    }

    private Set<Object> values() {
        if (value == null) {
            return Collections.singleton(null);
        }
        Set<Object> set = new HashSet<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                set.add(normalize(item));
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                set.add(normalize(Array.get(value, i)));
            }
        } else {
            set.add(normalize(value));
        }
        return set;
    }

    private static void resolve(DynamicObject row, String path, List<Object> out) {
        int dot = path.indexOf('.');
        if (dot > 0 && !row.getValues().containsKey(path)) {
            Object head = row.get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) head) {
                    resolve(entry, rest, out);
                }
                return;
            }
            if (head instanceof DynamicObject) {
                resolve((DynamicObject) head, rest, out);
                return;
            }
        }
        out.add(row.get(path));
    }

    /** One form for values that compare alike: dates as instants, numbers as numbers, booleans as 1/0. */
    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            v = ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof Date) {
            return Instant.ofEpochMilli(((Date) v).getTime());
        }
        if (v instanceof Number) {
            v = v.toString();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if ("true".equalsIgnoreCase(s)) {
                return 1L;
            }
            if ("false".equalsIgnoreCase(s)) {
                return 0L;
            }
            if (NUMBER.matcher(s).matches()) {
                BigDecimal number = new BigDecimal(s);
                return number.stripTrailingZeros().scale() <= 0 ? (Object) number.longValue() : number;
            }
            if (DATE.matcher(s).matches()) {
                return normalize(OperationRunner.parseDate(s));
            }
            return s;
        }
        return v;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }
}
