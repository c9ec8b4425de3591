/*
 * Stand-in for the report platform: the base of a report's form plug-in. Its events do nothing
 * until a plug-in overrides them; ReportHost fires them.
 */
package kd.bos.report.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.events.TreeReportListEvent;

public abstract class AbstractReportFormPlugin {

    private ReportView view;

    public ReportView getView() {
        return view;
    }

    void setView(ReportView view) {
        this.view = view;
    }

    public DataModel getModel() {
        return view.getModel();
    }

    public Map<String, String> getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void setTreeReportList(TreeReportListEvent event) {
    }

    protected void filterContainerInit(FilterContainerInitEvent contInitEvent, ReportQueryParam queryParam) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }
}
