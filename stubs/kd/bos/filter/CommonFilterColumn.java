/*
 * Stand-in for the report platform: a column of the filter panel's common (quick) filter.
 */
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }
}
