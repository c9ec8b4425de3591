/*
 * Stand-in for the report platform: a column of the filter panel's saved schemes.
 */
package kd.bos.filter;

public class SchemeFilterColumn extends FilterColumn {

    public SchemeFilterColumn(String fieldName) {
        super(fieldName);
    }
}
