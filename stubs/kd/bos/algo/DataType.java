/*
 * Stand-in for the report platform: the type of a DataSet column.
 */
package kd.bos.algo;

public enum DataType {
    BooleanType
}
