/*
 * Stand-in for the report platform: a click on the filter panel's search button. The filter
 * values hold lists of entries by kind ("customfilter", "schemefilter"); an entry holds the lists
 * "FieldName", "Value" and "Compare".
 */
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;

public class FilterContainerSearchClickArgs {

    private final FilterParameter filterParameter;

    private final Map<String, List<Map<String, List<Object>>>> filterValues;

    public FilterContainerSearchClickArgs(FilterParameter filterParameter,
        Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.filterParameter = filterParameter;
        this.filterValues = filterValues;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    /**
     * The value of the common filter field: its one value, or the list of its values.
     */
    public Object getFilterValue(String fieldName) {
        for (Map<String, List<Object>> entry : filterValues.getOrDefault("customfilter", List.of())) {
            List<Object> values = entry.get("Value");
            if (fieldName.equals(entry.get("FieldName").get(0))) {
                return values.size() == 1 ? values.get(0) : values;
            }
        }
        return null;
    }

    /**
     * The search click event itself; the stand-in keeps its filter values here.
     */
    public FilterContainerSearchClickArgs getSearchClickEvent() {
        return this;
    }
}
