/*
 * Stand-in for the report platform: the filter panel; its first item is the FilterGridView.
 */
package kd.bos.filter;

import java.util.List;

import kd.bos.form.control.Control;

public class FilterContainer extends Control {

    private final List<Control> items;

    public FilterContainer(List<Control> items) {
        this.items = items;
    }

    public List<Control> getItems() {
        return items;
    }
}
