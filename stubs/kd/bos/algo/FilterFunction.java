/*
 * Stand-in for the report platform: a test that keeps the rows of a DataSet.
 */
package kd.bos.algo;

public interface FilterFunction {

    boolean test(Row row);
}
