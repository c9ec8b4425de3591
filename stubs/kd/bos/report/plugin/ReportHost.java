/*
 * Stand-in for the report platform: the host that runs a report as the platform would. It opens
 * the report from its layout (report/<formId>.properties among the main resources), makes the
 * page with its controls and both plug-ins, and fires the plug-ins' events for a search, an
 * operation and a click on a cell. A KDBizException is shown to the user as a tip.
 */
package kd.bos.report.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ReportHost {

    private final Properties layout = new Properties();

    private final ReportList reportList = new ReportList();

    private final ReportView view;

    private final AbstractReportFormPlugin formPlugin;

    private final AbstractReportListDataPlugin queryPlugin;

    private final FilterContainerInitEvent filterEvent;

    private final boolean treeReportList;

    private List<QFilter> qFilters = new ArrayList<>();

    private List<FilterItemInfo> filterItems = new ArrayList<>();

    private FilterParameter fastFilter;

    /**
     * Opens the report, with the custom parameters its opener hands on.
     */
    public ReportHost(String formId, Map<String, Object> customParams)
        throws IOException, ReflectiveOperationException {
        try (InputStream in = ReportHost.class.getResourceAsStream("/report/" + formId + ".properties")) {
            layout.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(layout.getProperty("appId"));
        customParams.forEach(parameter::setCustomParam);
        List<FilterColumn> commonColumns = new ArrayList<>();
        List<FilterColumn> schemeColumns = new ArrayList<>();
        for (String fieldName : names("filterColumns")) {
            commonColumns.add(new CommonFilterColumn(fieldName));
            schemeColumns.add(new SchemeFilterColumn(fieldName));
        }
        Map<String, Control> controls = new HashMap<>();
        for (String entry : names("entries")) {
            controls.put(entry, new EntryGrid());
        }
        controls.put("reportlistap", reportList);
        controls.put("filtercontainerap", new FilterContainer(List.of(new FilterGridView(new ArrayList<>(commonColumns)))));
        view = new ReportView(parameter, controls);
        formPlugin = (AbstractReportFormPlugin)Class.forName(layout.getProperty("formPlugin")).getConstructor().newInstance();
        formPlugin.setView(view);
        queryPlugin = (AbstractReportListDataPlugin)Class.forName(layout.getProperty("queryPlugin")).getConstructor().newInstance();
        formPlugin.registerListener(new EventObject(view));
        TreeReportListEvent treeEvent = new TreeReportListEvent();
        formPlugin.setTreeReportList(treeEvent);
        treeReportList = treeEvent.isTreeReportList();
        filterEvent = new FilterContainerInitEvent(commonColumns, schemeColumns);
        initFilter();
    }

    /**
     * One entry of the filter values: the field, its compare operator and its values.
     */
    public static Map<String, List<Object>> filterValue(String fieldName, String compare, Object... values) {
        return Map.of("FieldName", List.of(fieldName), "Compare", List.of(compare), "Value", Arrays.asList(values));
    }

    /**
     * Sets up the filter panel's columns, as when the page loads.
     */
    public void initFilter() {
        show(() -> formPlugin.filterContainerInit(filterEvent,
            new ReportQueryParam(new FilterInfo(new ArrayList<>(), new ArrayList<>(), null))));
    }

    /**
     * A click on the filter panel's search button, then the query. The conditions are those the
     * panel built; each "customfilter" entry of the values becomes a filter item of the query.
     */
    public void search(Map<String, List<Map<String, List<Object>>>> filterValues, List<QFilter> conditions,
        FilterParameter fastFilterParameter) {
        show(() -> {
            FilterContainerSearchClickArgs args =
                new FilterContainerSearchClickArgs(new FilterParameter(conditions), filterValues);
            formPlugin.filterContainerSearchClick(args);
            qFilters = conditions;
            fastFilter = fastFilterParameter;
            filterItems = new ArrayList<>();
            for (Map<String, List<Object>> entry : filterValues.getOrDefault("customfilter", List.of())) {
                String fieldName = (String)entry.get("FieldName").get(0);
                filterItems.add(new FilterItemInfo(fieldName, args.getFilterValue(fieldName), (String)entry.get("Compare").get(0)));
            }
            query();
        });
    }

    /**
     * An operation of the report page; refresh runs the query again.
     */
    public void operate(String operateKey) {
        show(() -> {
            formPlugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate(operateKey)));
            if ("refresh".equals(operateKey)) {
                query();
            }
        });
    }

    public void click(String fieldName, int rowIndex) {
        show(() -> reportList.click(fieldName, rowIndex));
    }

    public ReportView getView() {
        return view;
    }

    public AbstractReportFormPlugin getFormPlugin() {
        return formPlugin;
    }

    public FilterContainerInitEvent getFilterEvent() {
        return filterEvent;
    }

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public DynamicObjectCollection getRows() {
        ReportListModel reportModel = (ReportListModel)reportList.getReportModel();
        return reportModel.getRowData(0, reportModel.getRowCount());
    }

    private void query() {
        ReportQueryParam queryParam = new ReportQueryParam(new FilterInfo(new ArrayList<>(qFilters), filterItems, fastFilter));
        if (!formPlugin.verifyQuery(queryParam)) {
            return;
        }
        formPlugin.beforeQuery(queryParam);
        DataSet dataSet;
        try {
            dataSet = queryPlugin.query(queryParam, null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        // A base-data column of the layout holds the row it points at, as the platform loads it.
        List<String> fieldNames = dataSet.getRowMeta().getFieldNames();
        DynamicObjectCollection rowData = new DynamicObjectCollection();
        for (Row row : dataSet) {
            Object[] values = RowUtil.toArray(row);
            DynamicObject dyn = rowData.addNew();
            for (int i = 0; i < values.length; i++) {
                String baseData = layout.getProperty("basedata." + fieldNames.get(i));
                dyn.set(fieldNames.get(i), baseData == null ? values[i]
                    : BusinessDataServiceHelper.loadSingle(baseData, new QFilter("id", QCP.equals, values[i]).toArray()));
            }
        }
        formPlugin.processRowData("reportlistap", rowData, queryParam);
        ((ReportListModel)reportList.getReportModel()).setRowData(rowData);
        formPlugin.afterQuery(queryParam);
    }

    private List<String> names(String key) {
        String names = layout.getProperty(key, "");
        return names.isEmpty() ? List.of() : Arrays.asList(names.split(","));
    }

    private void show(Runnable action) {
        try {
            action.run();
        } catch (KDBizException e) {
            view.showTipNotification(e.getMessage());
        }
    }
}
