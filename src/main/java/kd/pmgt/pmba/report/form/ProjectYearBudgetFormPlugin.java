/*
 * Builds a tree-shaped yearly budget report for one project. The filter panel offers the current
 * year and the five years before it, plus the projects the user may see. A search stores the
 * chosen year and organisations in the page cache. After the report query runs, the selected
 * project's approval, total budget and yearly budget figures are written to header fields. The
 * report rows are then copied into a tree entry grid, with budget and usage amounts rolled up from
 * children to parents. The page cache keys for year, organisations and project IDs are the state
 * shared between the search handler, the filter setup and the after-query step.
 */
package kd.pmgt.pmba.report.form;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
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
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmba.report.base.AbstractPmbaReportFormPlugin;
import kd.pmgt.pmbs.business.helper.ProjectInitiationHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectF7FilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectPermFilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectTeamPermissionHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.BuildCommonFilterList;
import kd.pmgt.pmbs.common.utils.CurrencyFormatUtil;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

import org.jetbrains.annotations.NotNull;

public class ProjectYearBudgetFormPlugin extends AbstractPmbaReportFormPlugin {

    /**
     * Field name of the project filter column; the query filter item for it arrives as
     * projectfilter.id.
     */
    protected static final String PROJECT_FIELD_NAME = "projectfilter";
    /**
     * Page-cache key for the organisation IDs picked in the last search, stored as a list's
     * toString form such as [11, 22].
     */
    protected static final String ORG_ID = "orgid";
    /**
     * Page-cache key read as the fallback organisation list when no organisation was picked.
     */
    protected static final String ALL_ORG_ID = "allorgid";
    /**
     * Page-cache key where the IDs of the projects offered in the project filter are stored as a
     * set's toString form.
     */
    protected static final String ALLPROJECTID = "allprojectid";
    protected static final String ORG_FIELD_NAME = "orgfilter.id";
    /**
     * Page-cache key for the year picked in the last search; while it is absent, the current year
     * is used everywhere it is read.
     */
    private static final String PAGECACHE_YEAR = "pagecache_year";

    private static final String TREEENTRYENTITY_ID = "treeentryentity";

    /**
     * Marks the report list as a tree, so rows are shown under their parents via their pid links.
     */
    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        event.setTreeReportList(true);
    }

    /**
     * Adds no checks of its own; the base class decides whether the query may run.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return super.verifyQuery(queryParam);
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);

        // 查询年
        String yearCache = this.getView().getPageCache().get(PAGECACHE_YEAR);
        // Falls back to the current year when no search has cached one yet; a cached value comes
        // from the year combo, whose values are plain year strings.
        String defaultYear = String.valueOf(LocalDate.now().getYear());
        String year = Optional.ofNullable(yearCache).orElse(defaultYear);
        int queryYear = Integer.parseInt(year);

        Long projectPK = null;
        FilterInfo filterInfo = queryParam.getFilter();
        List<FilterItemInfo> filterItemInfoList = filterInfo.getFilterItems();
        // If several project items appear, the last Long value wins; a value of another type
        // leaves projectPK null and skips every header field.
        for (FilterItemInfo item : filterItemInfoList) {
            String propName = item.getPropName();
            Object value = item.getValue();

            // 项目筛选器
            if ("projectfilter.id".equals(propName) && (value instanceof Long)) {
                projectPK = (Long) item.getValue();
            }
        }

        // Without a selected project, the header fields keep their previous values and only the
        // tree grid below is rebuilt.
        if (projectPK != null) {
            QFilter approvalFilter = new QFilter("pro", "=", projectPK);
            DynamicObject approval =
                BusinessDataServiceHelper.loadSingle("pmas_pro_approval", new QFilter[] {approvalFilter});
            // A project with no approval record keeps the project fields of the header as they were;
            // the amounts below and the tree grid are still rebuilt.
            DynamicObject pro = approval == null ? null : approval.getDynamicObject("pro");
            if (pro != null) {

                this.getModel().setValue("projectnum", pro.get("number"));
                this.getModel().setValue("projectname", pro.get("name"));
                this.getModel().setValue("budgetyear", String.valueOf(queryYear));

                this.getModel().setValue("projectcurrency", approval.get("currencyfield"));
                this.getModel().setValue("approvaamt", approval.get("projcetbugamt"));

                // Parses January 1 of the query year in the default time zone; that date is what
                // obtainLastApprovalAmt uses to pick the approved amount for the year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date yearDate = simpleDateFormat.parse(queryYear + "-01-01");
                    BigDecimal approvalYearAmt =
                        new ProjectInitiationHelper().obtainLastApprovalAmt(yearDate, pro, approval);
                    this.getModel().setValue("approvalyearamt", approvalYearAmt);
                } catch (ParseException e) {
                    throw new KDBizException(ResManager.loadKDString("日期转换错误", "ProjectYearBudgetFormPlugin_1",
                        "pmgt-pmba-report"));
                }
            }

            // The return value of and is discarded, and isvalidFilter is then used as the combined
            // valid-and-project condition.
            QFilter isvalidFilter = new QFilter("isvalid", "=", true);

            QFilter totalFilter = new QFilter("project", "=", projectPK);
            isvalidFilter.and(totalFilter);

            // 项目总预算
            boolean exists = QueryServiceHelper.exists("pmas_totalbudget", new QFilter[] {isvalidFilter});
            if (exists) {
                DynamicObject totalBudget = BusinessDataServiceHelper.loadSingle("pmas_totalbudget", "totalamount",
                    new QFilter[] {isvalidFilter});
                this.getModel().setValue("totalbudgetamt", totalBudget.get("totalamount"));
            }

            QFilter proFilter = new QFilter("yproject", "=", projectPK);
            QFilter budgetTypeFilter = new QFilter("ybudgettype", "=", BudgetSourceTypeEnum.OUT.getValue());
            // YEAR(yyear) compares only the year part of the control record's date with the query
            // year, and only the outgoing budget type is matched.
            QFilter timeFilter = new QFilter("YEAR(yyear)", "=", queryYear);
            proFilter.and(timeFilter).and(budgetTypeFilter);

            exists = QueryServiceHelper.exists("pmas_ybudgetctrl", new QFilter[] {proFilter});

            if (exists) {
                DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",
                    String.join(",", "ybudgetamt", "yusageamt"), proFilter.toArray());
                this.getModel().setValue("ybudgetamt", yearBudgetCtrl.get("ybudgetamt"));
                this.getModel().setValue("yuseamt", yearBudgetCtrl.get("yusageamt"));
                // Available amount is budget minus usage, e.g. 1000 budget and 350 used give 650.
                this.getModel().setValue("yuseableamount", yearBudgetCtrl.getBigDecimal("ybudgetamt")
                    .subtract(yearBudgetCtrl.getBigDecimal("yusageamt")));
            } else {
                // 查询预算项，读取【类型】=【预算】单据
                QFilter outBudgetItemFilter =
                    new QFilter("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue());
                // Without a yearly control record, totals fall back to all outgoing-type budget
                // items of the project, not limited to the query year.
                proFilter = new QFilter("project", "=", projectPK);
                exists = QueryServiceHelper.exists("pmas_projectbudget", new QFilter[] {proFilter});

                if (exists) {
                    // The existence check above tests only the project, so when items exist but
                    // none is outgoing, the loop adds nothing and zeros are written.
                    DynamicObject[] outBudgetObj =
                        BusinessDataServiceHelper.load("pmas_projectbudget",
                            "budgetamount,performamt,remainamt,project",
                            new QFilter[] {outBudgetItemFilter, proFilter});
                    BigDecimal budgetamount = BigDecimal.ZERO;
                    BigDecimal performamt = BigDecimal.ZERO;
                    // 对所查询出来的数据进行遍历
                    for (DynamicObject obj : outBudgetObj) {
                        budgetamount = budgetamount.add(obj.getBigDecimal("budgetamount"));
                        performamt = performamt.add(obj.getBigDecimal("performamt"));
                    }
                    this.getModel().setValue("ybudgetamt", budgetamount);
                    this.getModel().setValue("yuseamt", performamt);
                    this.getModel().setValue("yuseableamount", budgetamount.subtract(performamt));

                }

            }

        }

        // Reads every row of the report list model in one call, from row 0 up to its row count.
        ReportList reportList = this.getControl("reportlistap");
        IReportListModel reportModel = reportList.getReportModel();
        // 获取报表数据
        DynamicObjectCollection rowData =
            ((ReportListModel)reportModel).getRowData(0, reportModel.getRowCount());

        // 将父子关系临时存储，以便快速查询父项目的所有子项目
        Map<Long, List<DynamicObject>> idToChildrenMap = new HashMap<>();
        // Groups rows by parent id; top-level rows with pid 0 end up under key 0, which is where
        // the roll-up starts.
        for (DynamicObject row : rowData) {
            long pid = row.getLong("pid");
            List<DynamicObject> childrenList = idToChildrenMap.getOrDefault(pid, new ArrayList<>());
            childrenList.add(row);
            idToChildrenMap.put(pid, childrenList);
        }

        // 预算金额缓存
        Map<Long, BigDecimal> budgetAmountCache = new HashMap<>();
        Map<Long, BigDecimal> usageAmountCache = new HashMap<>();
        // Two separate passes with separate maps, one per amount field. Example: row 1 under root
        // with children row 2 = 100 and row 3 = 50 gives 2→100, 3→50, 1→150, 0→150.
        accumulateBudgetAmounts(idToChildrenMap, budgetAmountCache, null, 0L, "budgetamt");
        accumulateBudgetAmounts(idToChildrenMap, usageAmountCache, null, 0L, "usageamt");

        if (budgetAmountCache.isEmpty() || usageAmountCache.isEmpty()) {
            return;
        }
        // 合计行
        BigDecimal budgetAmountSum = budgetAmountCache.get(0L);
        BigDecimal usageAmountSum = usageAmountCache.get(0L);

        // 最后一步将数据依次setValue进去
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY_ID);
        // Clearing first makes each query replace the grid rows instead of appending to them.
        entryEntity.clear();
        for (DynamicObject row : rowData) {
            DynamicObject newEntry = entryEntity.addNew();

            // Entry ids reuse the report rowids, so the copied pid values still point at parent
            // entries inside the grid.
            newEntry.set("id", row.get("rowid"));
            newEntry.set("pid", row.getLong("pid"));
            newEntry.set("entrybudgetitem", row.getDynamicObject("budget"));
            // Amounts come from the roll-up maps, so a parent shows the sum of its descendants and
            // a leaf shows its own amount.
            newEntry.set("entrybudgetamt", budgetAmountCache.get(row.getLong("rowid")));
            newEntry.set("entryusageamt", usageAmountCache.get(row.getLong("rowid")));
            newEntry.set("entryyearuseableamt", budgetAmountCache.get(row.getLong("rowid")).subtract(usageAmountCache.get(row.getLong("rowid"))));
            newEntry.set("entryisleaf", row.getBoolean("isleaf"));

        }
        // The entry cache is refreshed before the grid view is updated, so the redraw sees the
        // rebuilt rows.
        this.getModel().updateEntryCache(entryEntity);
        this.getView().updateView(TREEENTRYENTITY_ID);
        // 添加一行合计
        updateSumGridRow(budgetAmountSum, usageAmountSum);

    }

    /**
     * 添加一行合计
     */
    protected void updateSumGridRow(BigDecimal budgetAmountSum, BigDecimal usageAmountSum) {
        // Formats the totals with the project currency that afterQuery placed in the header; the
        // formatting itself is done by CurrencyFormatUtil.
        Map<String, String> floatButtomData = new HashMap<>(1);
        DynamicObject currency = (DynamicObject)this.getModel().getValue("projectcurrency");
        floatButtomData.put("entrybudgetamt", CurrencyFormatUtil.getAfterFormatString(currency, budgetAmountSum));
        floatButtomData.put("entryusageamt", CurrencyFormatUtil.getAfterFormatString(currency, usageAmountSum));
        floatButtomData.put("entryyearuseableamt", CurrencyFormatUtil.getAfterFormatString(currency, budgetAmountSum.subtract(usageAmountSum)));
        EntryGrid grid = this.getControl(TREEENTRYENTITY_ID);
        // The totals go into a floating bottom row of the grid, separate from the entry rows
        // themselves.
        grid.setFloatButtomData(floatButtomData);
    }

    @Override
    protected void filterContainerInit(FilterContainerInitEvent contInitEvent, ReportQueryParam queryParam) {
        super.filterContainerInit(contInitEvent, queryParam);

        List<ComboItem> projectCombos = null;

        // Common columns are the quick filters and scheme columns are the saved-scheme filters;
        // both get the same year and project lists.
        List<FilterColumn> commonFilterColumns = contInitEvent.getCommonFilterColumns();
        List<FilterColumn> schemeFilterColumns = contInitEvent.getSchemeFilterColumns();

        for (FilterColumn commonFilterColumn : commonFilterColumns) {

            String fieldName = commonFilterColumn.getFieldName();

            if (StringUtils.equals(fieldName, "yearfilter")) {
                List<ComboItem> combos = this.getYearComboItems();

                ((CommonFilterColumn)commonFilterColumn).setComboItems(combos);

                // Uses the same year resolution as afterQuery, so the default shown in the filter
                // matches the year that is queried.
                String yearCache = this.getView().getPageCache().get(PAGECACHE_YEAR);
                String defaultYear = String.valueOf(LocalDate.now().getYear());
                String year = Optional.ofNullable(yearCache).orElse(defaultYear);
                // 当前年度及前五年
                if (combos.stream().map(ComboItem::getValue)
                    .noneMatch(it -> StringUtils.equals(it, year))) {
                    // A cached year outside the six offered years is rejected, e.g. when the page
                    // stays open into a new year and the oldest cached year drops off the list.
                    throw new KDBizException(ResManager.loadKDString("只支持当前年度及前五年的投资项目完成情况明细查询。", "ProjectYearBudgetFormPlugin_0",
                        "pmgt-pmba-report"));
                }

                // year always has at least the current-year fallback, so the first combo value is
                // used only if year is empty.
                String defValue = combos.get(0).getValue();
                if (StringUtils.isNotEmpty(year)) {
                    defValue = year;
                }

                commonFilterColumn.setDefaultValue(defValue);

            } else if (StringUtils.equals(PROJECT_FIELD_NAME, fieldName)) {
                CommonFilterColumn projectFilterColumn = (CommonFilterColumn)commonFilterColumn;
                // The project list built here is kept so the scheme project column below can reuse
                // it.
                projectCombos = setProjectComboItems(projectFilterColumn);
            }

        }

        // Scheme columns get the same year list, but no default value, and get project items only
        // if a common project column was found.
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            // 查询年
            if (StringUtils.equals(schemeFilterColumn.getFieldName(), "yearfilter")) {
                List<ComboItem> combos = this.getYearComboItems();
                ((SchemeFilterColumn)schemeFilterColumn).setComboItems(combos);
            } else if (StringUtils.equals(PROJECT_FIELD_NAME, schemeFilterColumn.getFieldName())
                && projectCombos != null) {
                ((SchemeFilterColumn)schemeFilterColumn).setComboItems(projectCombos);
            }
        }

    }

    /**
     * 设置项目下拉框数据
     * 
     * @param projectFilterColumn 项目过滤器
     */
    protected List<ComboItem> setProjectComboItems(CommonFilterColumn projectFilterColumn) {

        // Superusers keep the column's preset items; everyone else gets a list rebuilt from their
        // project permissions.
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());

        List<ComboItem> projectComboItems = projectFilterColumn.getComboItems();

        ReportShowParameter parameter = (ReportShowParameter)getView().getFormShowParameter();
        // proId is an optional project id passed in by the opener of the report, used to add and
        // preselect that project.
        Object proId = parameter.getCustomParam("proId");

        Set<Long> projectIds;
        if (superUser && !projectComboItems.isEmpty()) {
            // 保存所有项目ID
            projectIds = projectComboItems.stream().map(o -> Long.parseLong(o.getValue()))
                .collect(Collectors.toSet());
            if (!StringUtils.isBlank(proId)) {
                QFilter qFilter = new QFilter("id", "=", Long.parseLong(proId.toString()));
                // The caller-supplied project is appended to the preset items after their ids were
                // collected, so it is not part of projectIds.
                List<ComboItem> comboItems = BuildCommonFilterList.buildComboItem("bd_project", qFilter);
                projectComboItems.addAll(comboItems);
            }
        } else {
            // A superuser with an empty preset list also takes this permission-based path.
            projectIds = loadProjectPerm();
            QFilter qFilter = new QFilter("id", "in", projectIds);
            projectComboItems = BuildCommonFilterList.buildComboItem("bd_project", qFilter);
        }

        projectFilterColumn.setComboItems(projectComboItems);
        // Stored as the set's toString form, e.g. [101, 102].
        this.getPageCache().put(ALLPROJECTID, projectIds.toString());

        // A proId from the show parameter becomes the default; otherwise the first item is, or
        // nothing when the list is empty.
        if (!StringUtils.isBlank(proId)) {
            String projectPKStr = ((Long)proId).toString();
            projectFilterColumn.setDefaultValue(projectPKStr);
        } else {
            if (!projectComboItems.isEmpty()) {
                String projectPKStr = projectComboItems.get(0).getValue();
                projectFilterColumn.setDefaultValue(projectPKStr);
            } else {
                projectFilterColumn.setDefaultValue(null);
            }
        }

        return projectComboItems;
    }

    /**
     * 根据权限加载项目
     *
     * @return 项目列表
     */
    protected Set<Long> loadProjectPerm() {
        // The form and app ids scope which organisations count as permitted for report queries.
        String billFormId = this.getView().getFormShowParameter().getFormId();
        String appId = this.getView().getFormShowParameter().getAppId();
        String orgIds = getPageCache().get(ORG_ID);
        List<Long> orgIdList = getOrgsByCacheString(orgIds);

        Set<Long> projectIds;
        // When no organisation was picked (cache missing or "[]"), projects come from every org
        // the user may query. Team projects outside those orgs are also included. Otherwise only
        // the picked orgs are used.
        if (StringUtils.isBlank(orgIds) || StringUtils.equals("[]", orgIds)) {
            List<Long> permOrgList = ProjectPermissionHelper.getAllPermOrgs(RequestContext.get().getUserId(), appId,
                billFormId, "reportquery");

            projectIds = loadHasPermProjectList(permOrgList, true);
        } else {
            projectIds = loadHasPermProjectList(orgIdList, false);
        }

        return projectIds;

    }

    /**
     * 加载含权限的项目
     *
     * @param orgList                    权限组织
     * @param isLoadNoPermOrgTeamProject 是否加载无权限的团队项目
     * @return 项目id集合
     */
    public static Set<Long> loadHasPermProjectList(List<Long> orgList, boolean isLoadNoPermOrgTeamProject) {
        // Starts from audited, enabled projects; the team-permission helper then filters them by
        // user, orgs and the team-permission system setting. Project ids from other clouds for the
        // same orgs are added to the result.
        QFilter filter = getProjectQFilter();
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        Set<Long> projectTeamProList = ProjectTeamPermissionHelper.loadHasPermProjects(filter, isTeamPerm,
            isLoadNoPermOrgTeamProject, RequestContext.get().getCurrUserId(), orgList, "pmba",
            "pmba_proyearbudgetrpt");
        Set<Long> otherCloudProjectIdList = ProjectF7FilterHelper.getOtherCloudProjectIdList(orgList);
        projectTeamProList.addAll(otherCloudProjectIdList);
        return projectTeamProList;
    }

    /**
     * 获取根据项目权限查询项目数据的过滤条件
     *
     * @return Qfilter
     */
    public static QFilter getProjectQFilter() {
        // Only projects in the checked status that are also enabled are candidates.
        QFilter filter = new QFilter("status", "=", StatusEnum.CHECKED.getValue());
        filter.and("enable", "=", EnableEnum.ENABLE.getValue());
        return filter;
    }

    /**
     * Parses the list toString form written by putOrgValuesInCache. Example: "[11, 22]" becomes
     * the substring "11, 22", which is split and trimmed to 11 and 22.
     */
    protected List<Long> getOrgsByCacheString(String orgIds) {
        // 获取权限组织
        String allOrgs = getPageCache().get(ALL_ORG_ID);
        // 组织未选择，无需过滤
        if (orgIds == null) {
            // 无组织权限的用户
            orgIds = allOrgs == null ? "" : allOrgs;
        }
        // Stripping quotes lets a list of quoted values such as ["11", "22"] parse like plain
        // numbers.
        if (orgIds.contains("\"")) {
            orgIds = orgIds.replace("\"", "");
        }
        List<Long> orgList = new ArrayList<>();
        // 组织为空时，有权限的组织
        if (StringUtils.equals("[]", orgIds) && allOrgs != null) {
            orgIds = getPageCache().get(ALL_ORG_ID);
        }

        // Anything of length two or less, such as "[]" or "", yields an empty list.
        if (orgIds != null && orgIds.length() > 2) {
            String substring = orgIds.substring(1, orgIds.length() - 1);
            String[] orgs = substring.split(",");
            for (String org : orgs) {
                // Each entry must be a number once trimmed; otherwise Long.valueOf throws
                // NumberFormatException.
                orgList.add(Long.valueOf(org.trim()));
            }
        }
        return orgList;
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // The organisations are cached before the project column is rebuilt, because the rebuild
        // reads ORG_ID through loadProjectPerm.
        super.filterContainerSearchClick(args);
        // 执行查询按钮点击事件
        // 将组织列表存入缓存
        putOrgValuesInCache(args);
        // 重置项目字段
        rebuildProjectFilterColumn();

        // 缓存年
        String queryYear = (String)args.getFilterValue("yearfilter");
        // An empty year leaves the previously cached year in place, so afterQuery keeps using it.
        if (StringUtils.isNotEmpty(queryYear)) {
            this.getView().getPageCache().put(PAGECACHE_YEAR, queryYear);
        }
    }

    /**
     * 组织列表加入缓存
     * 
     * @param args Args
     */
    protected void putOrgValuesInCache(FilterContainerSearchClickArgs args) {
        // Scans the custom filters for the first one on orgfilter.id that has values, stores those
        // values and stops.
        Map<String, List<Map<String, List<Object>>>> filterValues =
            args.getSearchClickEvent().getFilterValues();
        List<Map<String, List<Object>>> customFiterList = filterValues.get("customfilter");
        // When there are no custom filters, or no org filter has values, no ORG_ID value stays in
        // the cache, so the projects of every permitted org are offered.
        getPageCache().remove(ORG_ID);
        if (customFiterList == null) {
            return;
        }
        for (int i = 0; i < customFiterList.size(); i++) {
            Map<String, List<Object>> customFiter = customFiterList.get(i);
            List<Object> fieldNames = customFiter.get("FieldName");

            if (fieldNames == null || fieldNames.isEmpty()
                || !StringUtils.equals(ORG_FIELD_NAME, (String)fieldNames.get(0))) {
                continue;
            }

            List<Object> orgIds = customFiter.get("Value");
            if (orgIds == null || orgIds.isEmpty()) {
                continue;
            }
            getPageCache().put(ORG_ID, orgIds.toString());
            return;
        }
    }

    /**
     * 重置项目筛选器下拉列表
     */
    protected void rebuildProjectFilterColumn() {

        FilterContainer filterContainer = this.getControl("filtercontainerap");
        // Expects the first item of the filter container to be the grid view and every grid item
        // to be a CommonFilterColumn; any other control would fail the cast.
        FilterGridView filterGridView = (FilterGridView)filterContainer.getItems().get(0);
        List<Control> items = filterGridView.getItems();

        for (Control item : items) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)item;
            String fieldName = commonFilterColumn.getFieldName();

            if (StringUtils.equals(fieldName, PROJECT_FIELD_NAME)) {
                // Only the project column is refreshed, so its items follow the organisations just
                // cached.
                setProjectComboItems(commonFilterColumn);
            }
        }
    }

    @NotNull
    private List<ComboItem> getYearComboItems() {
        // Produces six items from the current year down to five years earlier, with id, caption
        // and value all set to the year string.
        int currentYear = LocalDate.now().getYear();
        List<ComboItem> combos = IntStream.range(0, 6).boxed()
            .map(it -> (currentYear - it)).map(it -> {
                ComboItem item = new ComboItem();
                item.setId(it.toString());
                item.setCaption(new LocaleString(it.toString()));
                item.setValue(it.toString());
                return item;
            }).collect(Collectors.toList());
        return combos;
    }

    /**
     * 递归的方法，用于累加每个项目的预算金额型字段
     *
     * @param idToChildrenMap 每个项目ID对应的所有子项目
     * @param currID 当前节点，从父项目开始
     */
    public static BigDecimal accumulateBudgetAmounts(Map<Long, List<DynamicObject>> idToChildrenMap,
        Map<Long, BigDecimal> resultMap, DynamicObject currNode, Long currID, String amountField) {
        // A leaf returns its own amount without caching it; the caller stores it under the child
        // id. Id 0 is never treated as a leaf, so an empty report still records 0→0.
        List<DynamicObject> childrentList = idToChildrenMap.get(currID);
        // 第1个判定条件：非根节点且无子节点，直接取当前节点金额
        if (currID != 0L && (childrentList == null || childrentList.size() == 0)) {
            return (currNode != null) ? currNode.getBigDecimal(amountField) : BigDecimal.ZERO;
        }
        // 第2个判定条件：如果节点已经处理过了，就直接读缓存给出结果
        if (resultMap.containsKey(currID)) {
            return resultMap.get(currID);
        }
        // 必要条件：当前是根节点 or 分组节点，缓存map中没有产生数据
        // 初始化当前金额和 sum = 0;
        BigDecimal sum = BigDecimal.ZERO;
        // 当前集合不为空才回去 遍历集合和递归
        if (childrentList != null) {
            // 遍历所有子项目，并递归计算累加的预算金额
            for (DynamicObject child : childrentList) {
                Long childId = child.getLong("rowid");
                BigDecimal mt = accumulateBudgetAmounts(idToChildrenMap, resultMap, child, childId, amountField);
                sum = sum.add(mt);
                // Every child's result, leaf or group, is cached so afterQuery can look up each
                // row by its rowid.
                resultMap.put(childId, mt);
            }
        }
        // 缓存当前节点计算结果，并给出结果
        resultMap.put(currID, sum);
        return sum;
    }

}
