/*
 * Stand-in for the report platform: the values and entries of a form's fields.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataModel {

    private final Map<String, Object> values = new HashMap<>();

    private final Map<String, DynamicObjectCollection> entries = new HashMap<>();

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public DynamicObjectCollection getEntryEntity(String name) {
        return entries.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    /**
     * The entries are held in memory, so there is no cache to bring up to date.
     */
    public void updateEntryCache(DynamicObjectCollection entryEntity) {
    }
}
