/*
 * Stand-in for the report platform: the report's list control; a click on a cell goes to its
 * hyperlink listeners.
 */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.report.ReportListModel;

public class ReportList extends Control {

    private final ReportListModel reportModel = new ReportListModel();

    private final List<HyperLinkClickListener> listeners = new ArrayList<>();

    public IReportListModel getReportModel() {
        return reportModel;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public void click(String fieldName, int rowIndex) {
        listeners.forEach(listener -> listener.hyperLinkClick(new HyperLinkClickEvent(fieldName, rowIndex)));
    }
}
