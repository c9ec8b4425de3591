/*
 * Stand-in for the report platform: the rows of a report list.
 */
package kd.bos.mvc.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.IReportListModel;

public class ReportListModel implements IReportListModel {

    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public void setRowData(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    /**
     * The row at the index, or null where there is none.
     */
    public DynamicObject getRowData(int rowIndex) {
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    public DynamicObjectCollection getRowData(int start, int count) {
        DynamicObjectCollection page = new DynamicObjectCollection();
        page.addAll(rows.subList(start, Math.min(start + count, rows.size())));
        return page;
    }
}
