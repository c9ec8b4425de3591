/*
 * Stand-in for the report platform: the rows that a query returns, held in memory.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row> {

    private final RowMeta rowMeta;

    private final List<Object[]> rows;

    DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(values -> new Row(rowMeta, values)).iterator();
    }

    public DataSet filter(FilterFunction function) {
        return new DataSet(rowMeta,
            rows.stream().filter(values -> function.test(new Row(rowMeta, values))).collect(Collectors.toList()));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    /**
     * The rows are held in memory, so there is no query resource to release.
     */
    public void close() {
    }
}
