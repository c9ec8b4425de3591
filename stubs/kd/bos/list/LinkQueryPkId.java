/*
 * Stand-in for the report platform: the pk of a row that a linked list shows.
 */
package kd.bos.list;

public class LinkQueryPkId {

    private final Object pkValue;

    public LinkQueryPkId(Object pkValue) {
        this.pkValue = pkValue;
    }

    public Object getPkValue() {
        return pkValue;
    }
}
