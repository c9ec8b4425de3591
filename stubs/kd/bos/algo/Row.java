/*
 * Stand-in for the report platform: one row of a DataSet, its values read by column name.
 */
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    final RowMeta rowMeta;

    final Object[] values;

    private final DynamicObject fields = new DynamicObject();

    Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
        for (int i = 0; i < values.length; i++) {
            fields.set(rowMeta.getFieldNames().get(i), values[i]);
        }
    }

    public String getString(String name) {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        return fields.getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        return fields.getBigDecimal(name);
    }

    public Boolean getBoolean(String name) {
        return fields.getBoolean(name);
    }
}
