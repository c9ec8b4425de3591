/*
 * Stand-in for the report platform: the filter of a report query.
 */
package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final List<QFilter> qFilters;

    private final List<FilterItemInfo> filterItems;

    private final FilterParameter fastFilter;

    public FilterInfo(List<QFilter> qFilters, List<FilterItemInfo> filterItems, FilterParameter fastFilter) {
        this.qFilters = qFilters;
        this.filterItems = filterItems;
        this.fastFilter = fastFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public FilterParameter getFastFilter() {
        return fastFilter;
    }
}
