/*
 * Stand-in for the report platform: the base of a report's query plug-in, which returns the
 * report's rows.
 */
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    public abstract DataSet query(ReportQueryParam reportQueryParam, Object selectedObj) throws Throwable;
}
