/*
 * Stand-in for the report platform: its database, kept in memory. An entity is a named list of
 * rows; a row is a DynamicObject whose pk is "id", and a reference field holds the referenced
 * row. The launcher and the tests seed it here; the service helpers read it.
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, List<DynamicObject>> ENTITIES = new HashMap<>();

    private static final Pattern YEAR = Pattern.compile("YEAR\\((.+)\\)");

    private DataStore() {
    }

    /**
     * Adds a row to the entity from pairs of field name and value, and returns it.
     */
    public static DynamicObject insert(String entityName, Object... fieldValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String)fieldValues[i], fieldValues[i + 1]);
        }
        ENTITIES.computeIfAbsent(entityName, k -> new ArrayList<>()).add(row);
        return row;
    }

    public static void clear() {
        ENTITIES.clear();
    }

    /**
     * The rows of the entity that meet every filter, in the order they were seeded.
     */
    static List<DynamicObject> select(String entityName, QFilter[] filters) {
        return ENTITIES.getOrDefault(entityName, new ArrayList<>()).stream()
            .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
            .collect(Collectors.toList());
    }

    /**
     * Reads a path that walks references with dots, such as budget.parent, or the year of a date
     * for YEAR(path).
     */
    public static Object read(DynamicObject row, String path) {
        Matcher year = YEAR.matcher(path);
        if (year.matches()) {
            Object date = read(row, year.group(1));
            return date == null ? null : ((Date)date).toInstant().atZone(ZoneId.systemDefault()).getYear();
        }
        Object value = row;
        for (String name : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject)value).get(name);
        }
        return value;
    }

    /**
     * Compares as the database would: numbers by value, true and false as "1" and "0", a
     * reference by its pk, a date by its instant; null comes first.
     */
    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal)a).compareTo((BigDecimal)b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject)value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean)value ? "1" : "0";
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date)value).getTime());
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }
}
