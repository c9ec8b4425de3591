/*
 * Stand-in for the report platform: the conditions of a filter panel.
 */
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter {

    private final List<QFilter> qFilters;

    public FilterParameter(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
