/*
 * Stand-in for the report platform: the column names of a DataSet.
 */
package kd.bos.algo;

import java.util.List;

public class RowMeta {

    private final List<String> fieldNames;

    public RowMeta(List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }
}
