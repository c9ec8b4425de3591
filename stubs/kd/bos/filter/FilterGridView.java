/*
 * Stand-in for the report platform: the grid of the filter panel's common filter columns.
 */
package kd.bos.filter;

import java.util.List;

import kd.bos.form.control.Control;

public class FilterGridView extends Control {

    private final List<Control> items;

    public FilterGridView(List<Control> items) {
        this.items = items;
    }

    public List<Control> getItems() {
        return items;
    }
}
