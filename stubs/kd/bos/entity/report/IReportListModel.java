/*
 * Stand-in for the report platform: the rows that a report list shows.
 */
package kd.bos.entity.report;

public interface IReportListModel {

    int getRowCount();
}
