/*
 * Stand-in for the report platform: appends a column to a DataSet's columns.
 */
package kd.bos.log.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;

public class LogOperactionListutils {

    public static RowMeta rowMetaAddField(RowMeta rowMeta, String fieldName, DataType dataType) {
        List<String> fieldNames = new ArrayList<>(rowMeta.getFieldNames());
        fieldNames.add(fieldName);
        return new RowMeta(fieldNames);
    }
}
