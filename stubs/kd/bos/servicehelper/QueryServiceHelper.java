/*
 * Stand-in for the report platform: queries over the in-memory DataStore. A select item is
 * "path [as alias]" or "path-path [as alias]" (a decimal subtraction); a path that ends on a
 * reference gives the referenced pk.
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Rows come back in seeding order and are then sorted stably by each comma-separated order path in
 * turn. Each path is read as it stands, so a trailing desc, which the platform's query accepts, is
 * not understood here.
 */
public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
        String orderBys) {
        List<DynamicObject> rows = DataStore.select(entityName, filters);
        if (orderBys != null) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String path : orderBys.split(",")) {
                order = order.thenComparing((a, b) -> DataStore.compare(DataStore.read(a, path.trim()),
                    DataStore.read(b, path.trim())));
            }
            rows.sort(order);
        }
        List<String> names = new ArrayList<>();
        List<String> expressions = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+as\\s+");
            expressions.add(parts[0].trim());
            names.add(parts[parts.length - 1].trim());
        }
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            values.add(expressions.stream().map(expression -> column(row, expression)).toArray());
        }
        return Algo.create(algoKey).createDataSet(values.iterator(), new RowMeta(names));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.select(entityName, filters).isEmpty();
    }

    private static Object column(DynamicObject row, String expression) {
        String[] operands = expression.split("-");
        if (operands.length == 2) {
            return decimal(DataStore.read(row, operands[0].trim())).subtract(decimal(DataStore.read(row, operands[1].trim())));
        }
        Object value = DataStore.read(row, expression);
        return value instanceof DynamicObject ? ((DynamicObject)value).getPkValue() : value;
    }

    private static BigDecimal decimal(Object value) {
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }
}
