/*
 * Stand-in for the report platform: copies of a DataSet row.
 */
package kd.bos.algo;

public class RowUtil {

    public static Row persist(Row row) {
        return new Row(row.rowMeta, row.values.clone());
    }

    public static Object[] toArray(Row row) {
        return row.values.clone();
    }
}
