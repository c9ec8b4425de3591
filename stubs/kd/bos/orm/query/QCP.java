/*
 * Stand-in for the report platform: the compare operators of a QFilter.
 */
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";

    public static final String in = "in";
}
