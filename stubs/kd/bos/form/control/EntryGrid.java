/*
 * Stand-in for the report platform: an entry grid, with its floating bottom (sum) row.
 */
package kd.bos.form.control;

import java.util.Map;

public class EntryGrid extends Control {

    private Map<String, String> floatButtomData;

    public Map<String, String> getFloatButtomData() {
        return floatButtomData;
    }

    public void setFloatButtomData(Map<String, String> floatButtomData) {
        this.floatButtomData = floatButtomData;
    }
}
