/*
 * Stand-in for the report platform: makes DataSets from rows in memory.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Algo {

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta rowMeta) {
        List<Object[]> list = new ArrayList<>();
        rows.forEachRemaining(list::add);
        return new DataSet(rowMeta, list);
    }
}
