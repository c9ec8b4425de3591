/*
 * Stand-in for the report platform: the start. It seeds a little data (two orgs, a super user and
 * a user with rights on one org, projects with approvals and budgets), then drives both reports
 * through ReportHost as a user would, and prints what the user sees.
 */
package kd.bos.report.plugin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

/**
 * seed() has to run before any ReportHost is built, because it clears and refills the static
 * DataStore that the reports read. The current user is set in RequestContext before each report is
 * created. The USER runs therefore get only org 1001, from its perm_grant rows for both report
 * forms. The ADMIN runs are a super user's, so getPermOrgs returns every bos_org row, 1001 and
 * 1002.
 */
public class ReportLauncher {

    public static final int YEAR = LocalDate.now().getYear();

    public static final long ADMIN = 1L;

    public static final long USER = 2L;

    public static void main(String[] args) throws Exception {
        seed();
        RequestContext.get().setCurrUserId(USER);
        System.out.println("== Project budget summary, user " + USER);
        ReportHost summary = new ReportHost("pmba_proallbudgetallrpt", Map.of());
        summary.operate("refresh");
        System.out.println("refresh before a search: " + summary.getView().getTips());
        summaryHostSearch(summary);
        printSummaryRows(summary);
        for (String field : List.of("projectname", "projcetbugamt", "inbudgetamt", "outbudgetamt", "sumbudamt", "toquery")) {
            summary.click(field, 0);
        }
        summary.click("inbudgetamt", 1);
        summary.getView().getShownForms().forEach(form -> System.out.println("opened in " + form.getOpenStyle().getShowType() + ": " + describe(form)));
        summary.operate("refresh");
        System.out.println("after refresh: " + summary.getRows().size() + " rows");

        System.out.println("== Yearly project budget, user " + USER);
        ReportHost yearly = new ReportHost("pmba_proyearbudgetrpt", Map.of());
        System.out.println("tree report list: " + yearly.isTreeReportList());
        printFilter(yearly);
        yearlySearch(yearly, 101L, YEAR, null);
        printYearly(yearly);
        System.out.println("-- fast filter: budget name like Work");
        yearlySearch(yearly, 101L, YEAR, new FilterParameter(List.of(new QFilter("budgetname", "like", "Work"))));
        printYearly(yearly);
        System.out.println("-- last year: no yearly detail, so the project's OUT budget items");
        yearlySearch(yearly, 101L, YEAR - 1, null);
        printYearly(yearly);
        System.out.println("-- project 104, which has no approval");
        yearlySearch(yearly, 104L, YEAR, null);
        printYearly(yearly);
        System.out.println("-- organisation filter cleared");
        yearly.search(Map.of("customfilter", List.of(ReportHost.filterValue("orgfilter.id", "in"),
            ReportHost.filterValue("projectfilter.id", "=", 101L))), List.of(), null);
        printFilter(yearly);

        RequestContext.get().setCurrUserId(ADMIN);
        System.out.println("== Yearly project budget, super user, opened for project 102");
        ReportHost opened = new ReportHost("pmba_proyearbudgetrpt", Map.of("proId", 102L));
        printFilter(opened);
        yearlySearch(opened, 102L, YEAR, null);
        printFilter(opened);
        System.out.println("== Project budget summary, super user");
        ReportHost all = new ReportHost("pmba_proallbudgetallrpt", Map.of());
        summaryHostSearch(all);
        printSummaryRows(all);
    }

    /**
     * A search of the summary report: applied this year, in either org.
     */
    public static void summaryHostSearch(ReportHost summary) {
        List<QFilter> conditions = List.of(new QFilter("projectapplydate", ">=", date(YEAR, 1, 1)),
            new QFilter("org.id", "in", List.of(1001L, 1002L)));
        summary.search(Map.of("schemefilter", List.of(ReportHost.filterValue("org.id", "in", 1001L, 1002L))),
            conditions, null);
    }

    /**
     * A search of the yearly report in org 1001, for the project and year, with the fast filter.
     */
    public static void yearlySearch(ReportHost yearly, long projectId, int year, FilterParameter fastFilter) {
        yearly.search(Map.of("customfilter", List.of(ReportHost.filterValue("orgfilter.id", "in", 1001L),
            ReportHost.filterValue("projectfilter.id", "=", projectId),
            ReportHost.filterValue("yearfilter", "=", String.valueOf(year)))), List.of(), fastFilter);
    }

    public static void seed() {
        DataStore.clear();
        DynamicObject orgA = DataStore.insert("bos_org", "id", 1001L, "name", "East");
        DynamicObject orgB = DataStore.insert("bos_org", "id", 1002L, "name", "South");
        DataStore.insert("bos_org_structure", "org", orgA, "view", "15");
        DataStore.insert("bos_org_structure", "org", orgB, "view", "15");
        DynamicObject admin = DataStore.insert("bos_user", "id", ADMIN, "name", "admin", "issuperuser", true);
        DynamicObject user = DataStore.insert("bos_user", "id", USER, "name", "zhang", "issuperuser", false);
        for (String form : List.of("pmba_proallbudgetallrpt", "pmba_proyearbudgetrpt")) {
            DataStore.insert("perm_grant", "user", user, "org", orgA, "app", "pmba", "form", form, "permitem", "reportquery");
        }
        DataStore.insert("bos_sysparam", "number", "isteamperm", "value", true);
        DynamicObject cny = DataStore.insert("bd_currency", "id", 1L, "name", "CNY", "sign", "¥", "amtprecision", 2);
        DynamicObject p101 = project(101L, "Smart park", orgA, "C");
        DynamicObject p102 = project(102L, "Office refit", orgA, "C");
        DynamicObject p103 = project(103L, "Logistics hub", orgB, "C");
        project(104L, "Data platform", orgA, "C");
        DynamicObject p105 = project(105L, "Old depot", orgA, "A");
        DataStore.insert("pmas_projectteam", "project", p101, "user", user);
        DataStore.insert("pmas_projectteam", "project", p103, "user", user);
        approval(201L, orgA, p101, cny, 1000000, date(YEAR, 3, 1));
        approval(202L, orgA, p101, cny, 800000, date(YEAR - 1, 5, 1));
        approval(203L, orgA, p102, cny, 500000, date(YEAR, 2, 1));
        approval(204L, orgB, p103, cny, 300000, date(YEAR, 4, 1));
        DataStore.insert("pmas_pro_approval", "id", 205L, "billno", "LX-205", "org", orgA, "pro", p105, "billstatus", "A");
        DataStore.insert("pmas_totalbudgetctrl", "id", 301L, "tbudgettype", "OUT", "tproject", p101,
            "proappamt", amount(1000000), "tbudgetamt", amount(900000), "tsumbudamt", amount(600000),
            "toccupyamt", amount(300000), "tusageamt", amount(250000), "tpreoccupyamt", amount(100000),
            "tpreoccupyusageamt", amount(50000), "tcurrency", cny);
        DataStore.insert("pmas_totalbudgetctrl", "id", 302L, "tbudgettype", "IN", "tproject", p103, "tbudgetamt", amount(1));
        DataStore.insert("pmas_inbudget", "id", 401L, "isvalid", true, "sourcetype", "IN", "project", p101, "totalamount", amount(100000));
        DataStore.insert("pmas_totalbudget", "id", 501L, "isvalid", true, "sourcetype", "TOTAL", "project", p101, "totalamount", amount(900000));
        DataStore.insert("pmas_totalbudget", "id", 502L, "isvalid", true, "sourcetype", "OUT", "project", p101, "totalamount", amount(600000));
        DynamicObject equipment = budget(601L, p101, "Equipment", null, 0, 0);
        DynamicObject servers = budget(602L, p101, "Servers", equipment, 400000, 150000);
        DynamicObject network = budget(603L, p101, "Network", equipment, 200000, 50000);
        DynamicObject works = budget(604L, p101, "Works", null, 300000, 100000);
        DynamicObject civil = budget(611L, p103, "Civil", null, 0, 0);
        budget(612L, p103, "Structure", civil, 200000, 80000);
        detail(701L, p101, equipment, 0, 0);
        detail(702L, p101, servers, 250000, 100000);
        detail(703L, p101, network, 120000, 30000);
        detail(704L, p101, works, 150000, 60000);
        DataStore.insert("pmas_ybudgetctrl", "id", 801L, "yproject", p101, "yyear", date(YEAR, 1, 1), "ybudgettype", "OUT",
            "ybudgetamt", amount(520000), "yusageamt", amount(190000));
    }

    private static DynamicObject project(long id, String name, DynamicObject org, String status) {
        return DataStore.insert("bd_project", "id", id, "number", "PRO-" + id, "name", name, "org", org,
            "status", status, "enable", "1");
    }

    private static void approval(long id, DynamicObject org, DynamicObject pro, DynamicObject currency, long amount, Date applyDate) {
        DataStore.insert("pmas_pro_approval", "id", id, "billno", "LX-" + id, "org", org, "pro", pro, "billstatus", "C",
            "projcetbugamt", amount(amount), "projectapplydate", applyDate, "currencyfield", currency);
    }

    private static DynamicObject budget(long id, DynamicObject pro, String name, DynamicObject parent, long amount, long performed) {
        return DataStore.insert("pmas_projectbudget", "id", id, "project", pro, "sourcetype", "OUT", "name", name,
            "parent", parent, "leaf", amount != 0, "budgetamount", amount(amount), "performamt", amount(performed));
    }

    private static void detail(long id, DynamicObject pro, DynamicObject budget, long amount, long used) {
        DataStore.insert("pmas_ybudgetctrldetail", "id", id, "project", pro, "year", date(YEAR, 1, 1), "budget", budget,
            "budgetamt", amount(amount), "usageamt", amount(used));
    }

    private static BigDecimal amount(long value) {
        return BigDecimal.valueOf(value);
    }

    private static Date date(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static void printSummaryRows(ReportHost summary) {
        for (DynamicObject row : summary.getRows()) {
            DynamicObject pro = row.getDynamicObject("pro");
            System.out.println("row " + row.get("billno") + " | " + (pro == null ? "-" : pro.get("name"))
                + " | approved " + row.get("projcetbugamt") + " | budget " + row.get("outbudgetamt") + " | sum "
                + row.get("sumbudamt") + " | occupied " + row.get("occupyamt") + " | used " + row.get("usageamt")
                + " | occupiable " + row.get("resoccupyamt") + " | usable " + row.get("resusageamt") + " | currency "
                + row.get("currency_id") + " | " + row.get("toquery"));
        }
    }

    private static String describe(FormShowParameter form) {
        if (form instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter)form;
            return "list " + list.getBillFormId() + (list.getLinkQueryPkIdCollection() == null ? ""
                : " of " + list.getLinkQueryPkIdCollection().stream().map(pk -> pk.getPkValue().toString())
                    .collect(Collectors.joining(",")))
                + (form.getCustomParam("projectId") == null ? "" : " projectId=" + form.getCustomParam("projectId"));
        }
        return "form " + form.getFormId() + (form.getPkId() == null ? "" : " pk " + form.getPkId() + " " + form.getStatus())
            + (form.getCustomParam("proAppId") == null ? "" : " proAppId=" + form.getCustomParam("proAppId"));
    }

    private static void printFilter(ReportHost yearly) {
        for (FilterColumn column : yearly.getFilterEvent().getCommonFilterColumns()) {
            System.out.println("filter " + column.getFieldName() + ": " + column.getComboItems().stream()
                .map(item -> item.getValue() + " " + item.getCaption()).collect(Collectors.joining(", "))
                + " (default " + column.getDefaultValue() + ")");
        }
        System.out.println("tips: " + yearly.getView().getTips());
    }

    private static void printYearly(ReportHost yearly) {
        System.out.println("rows:");
        for (DynamicObject row : yearly.getRows()) {
            System.out.println("  rowid " + row.get("rowid") + " pid " + row.get("pid") + " budget "
                + row.getDynamicObject("budget").get("name") + " amount " + row.get("budgetamt") + " used "
                + row.get("usageamt") + " group " + row.get("isgroupnode"));
        }
        System.out.println("header:");
        for (String field : List.of("projectnum", "projectname", "budgetyear", "approvaamt", "approvalyearamt",
            "totalbudgetamt", "ybudgetamt", "yuseamt", "yuseableamount")) {
            System.out.println("  " + field + " = " + yearly.getView().getModel().getValue(field));
        }
        System.out.println("tree entries:");
        for (DynamicObject entry : yearly.getView().getModel().getEntryEntity("treeentryentity")) {
            DynamicObject item = entry.getDynamicObject("entrybudgetitem");
            System.out.println("  " + entry.get("id") + " under " + entry.get("pid") + " " + (item == null ? "-" : item.get("name"))
                + " budget " + entry.get("entrybudgetamt") + " used " + entry.get("entryusageamt") + " usable "
                + entry.get("entryyearuseableamt") + " leaf " + entry.get("entryisleaf"));
        }
        EntryGrid grid = yearly.getView().getControl("treeentryentity");
        System.out.println("sum row: " + grid.getFloatButtomData());
    }
}
