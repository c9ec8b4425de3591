/*
 * Runs a project budget summary report whose query is driven by filter conditions cached in the
 * page cache instead of those sent by the front end. When the filter panel's search button is
 * clicked, the conditions are split into the project apply date condition and all others, and each
 * part is stored under its own cache key. A "search" flag is stored as well. verifyQuery later
 * reads these keys and rebuilds the query filters from them, so a search click or a refresh must
 * populate the cache before the query runs. After the query, each row is given figures from
 * OUT-type records in pmas_totalbudgetctrl, and hyperlink clicks on report cells open the related
 * forms or lists.
 */
package kd.pmgt.pmba.report.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.LinkQueryPkId;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmba.report.base.AbstractPmbaReportFormPlugin;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 项目预算信息汇总表插件类
 */
public class ProjectAllBudgetFormPlugin extends AbstractPmbaReportFormPlugin implements HyperLinkClickListener {

    /**
     * @param e
     * @description 注册事件监听
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The report list control "reportlistap" is the same one hyperLinkClick reads rows from,
        // so registering here is what lets cell clicks reach that method.
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    /**
     * @param queryParam
     * @return
     * @description 列表查询前需要校验查询过滤条件，不能直接查询
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The parent's result is discarded, so whether the query runs depends only on the checks
        // below.
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        List<QFilter> qFilters = filterInfo.getQFilters();
        // 若未查询出列表界面，则后台不集成查询时间
        String search = this.getPageCache().get("search");
        // filterContainerSearchClick stores "false" when the scheme filter was empty, and that
        // blocks the query; a missing flag does not block it.
        if (StringUtils.equals("false", search)) {
            return false;
        }
        // 重新设置后台CFilter,替换原来获取前台的CFilter
        qFilters.clear();

        //把过滤条件重新加入filter
        String qFiltersCache = this.getPageCache().get("qFilterCache");
        String applyDateStrCache = this.getPageCache().get("applyDateStrCache");
        // The front-end conditions have just been cleared, so only the cached conditions take part
        // in the query: first the JSON list of non-date conditions, then the apply date condition.
        if (qFiltersCache != null) {
            List<QFilter> filters = SerializationUtils.fromJsonStringToList(qFiltersCache, QFilter.class);
            qFilters.addAll(filters);
        }
        if (applyDateStrCache != null) {
            QFilter qFilter = QFilter.fromSerializedString(applyDateStrCache);
            qFilters.add(qFilter);
        }
        // If neither cache entry is present, the list stays empty and the query is refused, for
        // example after a search that had no conditions.
        return !qFilters.isEmpty();
    }

    /**
     * @param queryParam
     * @description 列表界面查询之前
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // The capacity matches the two entries added below.
        Map<String, Object> customParam = new HashMap<>(2);
        customParam.put("appid", this.getView().getFormShowParameter().getAppId());
        customParam.put("formid", ((ReportView)this.getView()).getFormId());
        // Any custom parameter already set on the query parameter is replaced by this map of the
        // app id and the report form id.
        queryParam.setCustomParam(customParam);
    }

    /**
     * @param args
     * @description 过滤条件界面点击查询按钮
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        FilterParameter filterParameter = args.getFilterParameter();
        List<QFilter> qFilters = filterParameter.getQFilters();
        // Both cache entries are reset first, so a condition from an earlier search cannot survive
        // into a search that no longer has it.
        this.getPageCache().put("qFilterCache", null);
        this.getPageCache().put("applyDateStrCache", null);
        if (!qFilters.isEmpty()) {
            List<QFilter> otherFilters = new ArrayList<>();
            for (QFilter qFilter : qFilters) {
                String property = qFilter.getProperty();
                //将用户点击查询按钮时的项目立项日期筛选条件保存在缓存中
                if (StringUtils.equals("projectapplydate", property)) {
                    String applyDateStr = qFilter.toSerializedString();
                    this.getPageCache().put("applyDateStrCache", applyDateStr);
                } else {
                    otherFilters.add(qFilter);
                }
            }
            //将用户点击查询按钮时的除项目立项日期外其他的筛选条件保存在缓存中
            if (!otherFilters.isEmpty()) {
                // qFilterCache is written only when at least one non-date condition exists, so a
                // null value means there were none.
                String qFilterCache = SerializationUtils.toJsonString(otherFilters);
                this.getPageCache().put("qFilterCache", qFilterCache);
            }
        }

        Map<String, List<Map<String, List<Object>>>> filterValues = args.getFilterValues();
        List<Map<String, List<Object>>> schemeFilter = filterValues.get("schemefilter");
        // The search flag depends only on whether the "schemefilter" entry of the filter values
        // has content, not on the QFilters cached above.
        if (schemeFilter != null && !schemeFilter.isEmpty()) {
            this.getPageCache().put("search", "true");
        } else {
            this.getPageCache().put("search", "false");
        }
    }

    /**
     * @param args
     * @description 列表界面按钮事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the refresh operation is checked here; every other operation passes through
        // unchanged.
        if (StringUtils.equals(operateKey, "refresh")) {
            String qFiltersJson = this.getPageCache().get("qFilterCache");
            String applyDateStrCache = this.getPageCache().get("applyDateStrCache");
            // A refresh needs at least one cached condition. Without one, the exception stops the
            // operation and shows the message.
            if (qFiltersJson == null && applyDateStrCache == null) {
                throw new KDBizException(ResManager.loadKDString("请选择过滤条件。", "ProjectAllBudgetFormPlugin_4"
                        , "pmgt-pmba-report"));
            }
            // Forcing the flag to "true" lets verifyQuery proceed on refresh even if the last
            // search click stored "false".
            this.getPageCache().put("search", "true");
        }
    }

    /**
     * @param gridPK
     * @param rowData
     * @param queryParam
     * @description 查询后处理数据
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        // Rows that have no "pro" value are left out of the project id set and skipped in the fill
        // loop, so they keep whatever the query returned.
        super.processRowData(gridPK, rowData, queryParam);

        // 获取项目
        Set<Object> proIdSet = rowData.stream().filter(dyn -> dyn.getDynamicObject("pro") != null)
                .map(dyn -> dyn.getDynamicObject("pro").getPkValue()).collect(Collectors.toSet());

        // 获取外部总预算
        QFilter outTotalBudgetFilter = new QFilter("tbudgettype", QCP.equals, "OUT");
        // Only records whose tproject is one of the projects on the current page are fetched,
        // which limits the lookup to rows actually shown.
        outTotalBudgetFilter.and("tproject", QCP.in, proIdSet);
        DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmas_totalbudgetctrl",
                "proappamt,tbudgetamt,tproject,tsumbudamt,toccupyamt,tusageamt,tpreoccupyamt,tpreoccupyusageamt,tcurrency",
                new QFilter[]{outTotalBudgetFilter}, null);
        // Keys are Long values taken from tproject, so any lookup in this map must also use a
        // Long.
        Map<Object, Map<String, Object>> proToOutTotalBudgetMap = new HashMap<>(16);
        try {
            for (Row row : rows) {
                Long proId = row.getLong("tproject");
                // If a project has several OUT records, they share one map and the later record
                // overwrites every value, so the last row read wins.
                Map<String, Object> outTotalBudgetMap = proToOutTotalBudgetMap.get(proId);
                if (outTotalBudgetMap == null) {
                    outTotalBudgetMap = new HashMap<>(16);
                }
                outTotalBudgetMap.put("outbudgetamt", row.getBigDecimal("tbudgetamt"));
                outTotalBudgetMap.put("sumbudamt", row.getBigDecimal("tsumbudamt"));
                outTotalBudgetMap.put("occupyamt", row.getBigDecimal("toccupyamt"));
                outTotalBudgetMap.put("usageamt", row.getBigDecimal("tusageamt"));

                // Remaining occupiable amount = budget − occupied − pre-occupied, for example 100 − 30
                // − 10 = 60.
                BigDecimal resOccupyAmt = row.getBigDecimal("tbudgetamt").subtract(row.getBigDecimal("toccupyamt")).subtract(row.getBigDecimal("tpreoccupyamt"));
                // Remaining usable amount = budget − used − pre-occupied usage, for example 100 − 45 −
                // 5 = 50.
                BigDecimal resUsageAmt = row.getBigDecimal("tbudgetamt").subtract(row.getBigDecimal("tusageamt")).subtract(row.getBigDecimal("tpreoccupyusageamt"));
                outTotalBudgetMap.put("resoccupyamt", resOccupyAmt);
                outTotalBudgetMap.put("resusageamt", resUsageAmt);
                // The currency is stored as an id, and the fill loop writes it to currency_id.
                outTotalBudgetMap.put("currency", row.getLong("tcurrency"));
                proToOutTotalBudgetMap.put(proId, outTotalBudgetMap);
            }
        } finally {
            rows.close();
        }
        for (DynamicObject dyn : rowData) {
            DynamicObject pro = dyn.getDynamicObject("pro");
            if (pro == null) {
                continue;
            }
            // The primary key is converted through its string form into a long, which is boxed to
            // Long so it equals the keys built from getLong.
            long proPkValue = Long.parseLong(pro.getPkValue().toString());
            Map<String, Object> outTotalBudgetMap = proToOutTotalBudgetMap.get(proPkValue);
            // Rows of projects that have no OUT budget record keep their queried values and get no
            // link text.
            if (outTotalBudgetMap == null || outTotalBudgetMap.isEmpty()) {
                continue;
            }
            dyn.set("outbudgetamt", outTotalBudgetMap.get("outbudgetamt"));
            dyn.set("sumbudamt", outTotalBudgetMap.get("sumbudamt"));
            dyn.set("occupyamt", outTotalBudgetMap.get("occupyamt"));
            dyn.set("usageamt", outTotalBudgetMap.get("usageamt"));
            dyn.set("resoccupyamt", outTotalBudgetMap.get("resoccupyamt"));
            dyn.set("resusageamt", outTotalBudgetMap.get("resusageamt"));
            dyn.set("currency_id", outTotalBudgetMap.get("currency"));
            // The link label is set only on rows that received budget figures, so only those rows
            // show the text for the "toquery" link.
            dyn.set("toquery", ResManager.loadKDString("联查>>", "ProjectAllBudgetFormPlugin_2", "pmgt-pmba-report"));
        }
    }

    /**
     * @param args
     * @description 单元格超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String fieldName = args.getFieldName();
        int rowIndex = args.getRowIndex();
        ReportList list = this.getControl("reportlistap");
        ReportListModel reportModel = (ReportListModel) list.getReportModel();
        // rowIndex is the index of the clicked row in the report model; a null row ends the
        // handler silently.
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        if (rowData == null) {
            return;
        }

        DynamicObject entryProApp = rowData.getDynamicObject("pro");
        // Without a project there is nothing to link to, so the user gets a tip instead of a form.
        if (entryProApp == null) {
            this.getView().showTipNotification(ResManager.loadKDString("项目数据为空，请检查项目立项对应的项目数据。"
                    , "ProjectAllBudgetFormPlugin_3", "pmgt-pmba-report"));
            return;
        }
        // The approval record is found by its project and used as the target or the fallback in
        // the cases below.
        DynamicObject proAppObj = BusinessDataServiceHelper.loadSingle("pmas_pro_approval",
                new QFilter[]{new QFilter("pro", QCP.equals, entryProApp.getPkValue())});
        Object proPkValue = entryProApp.getPkValue();
        // The clicked column decides the target. Columns not listed fall to default and do
        // nothing.
        switch (fieldName) {
            //查询项目看板
            case "projectname":
                Map<Object, Object> customMap = new HashMap<>();
                // The board form receives the approval's primary key as the custom parameter
                // "proAppId".
                customMap.put("proAppId", proAppObj.getPkValue());
                Map<String, Object> map = new HashMap<>();
                map.put("formId", "pmba_projectkanban");
                map.put("customParams", customMap);
                FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(parameter);
                break;
            //查询立项费用预算
            case "projcetbugamt":
                Map<String, Object> proAppApproMap = new HashMap<>();
                proAppApproMap.put("formId", "pmas_pro_approval");
                // The approval bill is opened directly by its primary key, in view status so it
                // cannot be edited from here.
                proAppApproMap.put("pkId", proAppObj.getPkValue().toString());
                FormShowParameter showParameter = FormShowParameter.createFormShowParameter(proAppApproMap);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(showParameter);
                break;
            //查询内部预算
            case "inbudgetamt":
                // Only valid records with source type "IN" for this project are shown. If there
                // are none, the approval list is opened instead, restricted to this project's
                // approval.
                QFilter inBudgetFilter = new QFilter("isvalid", QCP.equals, DefaultEnum.YES.getValue());
                inBudgetFilter.and("sourcetype", QCP.equals, "IN");
                inBudgetFilter.and("project", QCP.equals, proPkValue);
                DynamicObject[] inBudgets = BusinessDataServiceHelper.load("pmas_inbudget", "totalamount", new QFilter[]{inBudgetFilter});
                if (inBudgets != null && inBudgets.length > 0) {
                    hyperlinkSearch("pmas_inbudget", inBudgets);
                } else {
                    hyperlinkSearch("pmas_pro_approval", new DynamicObject[]{proAppObj});
                }
                break;
            //查询总预算
            case "outbudgetamt":
                QFilter totalBudgetFilter = new QFilter("isvalid", QCP.equals, DefaultEnum.YES.getValue());
                // Same pattern as the internal budget case, but on pmas_totalbudget records with
                // the TOTAL source type.
                totalBudgetFilter.and("sourcetype", QCP.equals, BudgetSourceTypeEnum.TOTAL.getValue());
                totalBudgetFilter.and("project", QCP.equals, proPkValue);
                DynamicObject[] totalBudgets = BusinessDataServiceHelper.load("pmas_totalbudget", "totalamount", new QFilter[]{totalBudgetFilter});
                if (totalBudgets != null && totalBudgets.length > 0) {
                    hyperlinkSearch("pmas_totalbudget", totalBudgets);
                } else {
                    hyperlinkSearch("pmas_pro_approval", new DynamicObject[]{proAppObj});
                }
                break;
            //查询外部预算
            case "sumbudamt":
                // Valid pmas_totalbudget records with the OUT source type are matched here.
                QFilter outBudgetFilter = new QFilter("isvalid", QCP.equals, DefaultEnum.YES.getValue());
                outBudgetFilter.and("sourcetype", QCP.equals, BudgetSourceTypeEnum.OUT.getValue());
                outBudgetFilter.and("project", QCP.equals, proPkValue);
                DynamicObject[] outBudgets = BusinessDataServiceHelper.load("pmas_totalbudget", "totalamount",
                        new QFilter[]{outBudgetFilter});
                if (outBudgets != null && outBudgets.length > 0) {
                    // The primary keys of the matched pmas_totalbudget records are passed to the
                    // pmas_outbudget list.
                    hyperlinkSearch("pmas_outbudget", outBudgets);
                } else {
                    hyperlinkSearch("pmas_pro_approval", new DynamicObject[]{proAppObj});
                }
                break;
            //查询项目绩效
            case "toquery":
                // The performance list receives the project's primary key as the custom parameter
                // "projectId" rather than a set of linked primary keys.
                ListShowParameter showListForm = new ListShowParameter();
                showListForm.setBillFormId("pmas_projectbudgetperform");
                showListForm.setCustomParam("projectId", proPkValue);
                showListForm.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(showListForm);
                break;
            default:
                break;
        }

    }

    /**
     * @param formId
     * @param list
     * @description 跳转查询列表信息
     */
    protected void hyperlinkSearch(String formId, DynamicObject[] list) {
        // A null or empty array opens nothing, so callers need no check of their own.
        if (list == null || list.length <= 0) {
            return;
        }
        LinkQueryPkIdCollection pkIdCollection = new LinkQueryPkIdCollection();
        for (DynamicObject dynamicObject : list) {
            // Each record adds only its primary key, which is why the callers load just the
            // "totalamount" field.
            pkIdCollection.add(new LinkQueryPkId(dynamicObject.getPkValue()));
        }
        ListShowParameter showListForm = new ListShowParameter();
        showListForm.setBillFormId(formId);
        // The link query limits the opened list to exactly the collected primary keys.
        showListForm.setLinkQueryPkIdCollection(pkIdCollection);
        // Every list opens in a new tab of the main page, so the report stays open.
        showListForm.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showListForm);
    }
}
