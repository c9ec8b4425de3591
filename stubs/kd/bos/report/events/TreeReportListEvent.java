/*
 * Stand-in for the report platform: asks whether the report list shows its rows as a tree.
 */
package kd.bos.report.events;

public class TreeReportListEvent {

    private boolean treeReportList;

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }
}
