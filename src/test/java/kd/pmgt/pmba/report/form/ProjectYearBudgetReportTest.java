/*
 * Drives the yearly project budget report through a ReportHost opened as USER on seeded data, and
 * checks its filter columns, page cache entries, tree rows, header fields and sum row. column
 * reads a common filter column, values reads its combo values, and entries reads one field of
 * every treeentryentity entry. Two tests call the plugin directly: the static
 * accumulateBudgetAmounts on a hand-built tree, and getOrgsByCacheString on cached org strings.
 */
package kd.pmgt.pmba.report.form;

import static kd.bos.report.plugin.ReportLauncher.ADMIN;
import static kd.bos.report.plugin.ReportLauncher.USER;
import static kd.bos.report.plugin.ReportLauncher.YEAR;
import static kd.bos.report.plugin.ReportLauncher.yearlySearch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.ReportHost;
import kd.bos.report.plugin.ReportLauncher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProjectYearBudgetReportTest {

    private ReportHost yearly;

    @BeforeEach
    void open() throws Exception {
        ReportLauncher.seed();
        RequestContext.get().setCurrUserId(USER);
        yearly = new ReportHost("pmba_proyearbudgetrpt", Map.of());
    }

    private static List<String> values(FilterColumn column) {
        return column.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    private FilterColumn column(int index) {
        return yearly.getFilterEvent().getCommonFilterColumns().get(index);
    }

    private List<Object> entries(String field) {
        return yearly.getView().getModel().getEntryEntity("treeentryentity").stream().map(entry -> entry.get(field))
            .collect(Collectors.toList());
    }

    @Test
    void filterPanelOffersSixYearsAndTheUsersProjects() {
        // The six years run from YEAR back to YEAR - 5, newest first, with YEAR preselected.
        List<String> years = List.of(YEAR, YEAR - 1, YEAR - 2, YEAR - 3, YEAR - 4, YEAR - 5).stream()
            .map(String::valueOf).collect(Collectors.toList());
        assertEquals(years, values(column(0)));
        assertEquals(String.valueOf(YEAR), column(0).getDefaultValue());
        assertEquals(years, values(yearly.getFilterEvent().getSchemeFilterColumns().get(0)));
        // USER's choices are the ids PmbsHelperTest gets with team permission and other-org teams
        // (101, 103), plus the other-cloud project 104; 101, the first, is the default.
        assertEquals(List.of("101", "103", "104"), values(column(1)));
        assertEquals("101", column(1).getDefaultValue());
        assertEquals(values(column(1)), values(yearly.getFilterEvent().getSchemeFilterColumns().get(1)));
    }

    @Test
    void superUserKeepsThePresetProjectsAndGetsTheOpenersProject() throws Exception {
        RequestContext.get().setCurrUserId(ADMIN);
        // The opener passes proId 102, which becomes the default project even for ADMIN.
        yearly = new ReportHost("pmba_proyearbudgetrpt", Map.of("proId", 102L));
        assertEquals("102", column(1).getDefaultValue());
        List<String> preset = values(column(1));
        yearlySearch(yearly, 102L, YEAR, null);
        // Searching project 102 appends it once, at the end of the preset choices.
        assertEquals(preset.size() + 1, values(column(1)).size());
        assertEquals("102", values(column(1)).get(preset.size()));
    }

    @Test
    void aCachedYearOutsideTheSixIsRefused() {
        // YEAR - 6 is one year past the six offered, so rebuilding the filter refuses it with a
        // tip.
        yearly.getView().getPageCache().put("pagecache_year", String.valueOf(YEAR - 6));
        yearly.initFilter();
        assertEquals(List.of("只支持当前年度及前五年的投资项目完成情况明细查询。"), yearly.getView().getTips());
    }

    @Test
    void searchCachesOrgsAndYearAndRebuildsTheProjects() {
        // Searching project 101 in YEAR - 1 stores the org ids as "[1001]" and the year in the
        // page cache.
        yearlySearch(yearly, 101L, YEAR - 1, null);
        assertEquals("[1001]", yearly.getView().getPageCache().get("orgid"));
        assertEquals(String.valueOf(YEAR - 1), yearly.getView().getPageCache().get("pagecache_year"));
        // The project choices are rebuilt from org 1001 only, so 103, which comes through a team
        // in another org, drops out.
        assertEquals(List.of("101", "104"), values(column(1)));
        // With the org filter left empty, the choices go back to all of USER's projects.
        yearly.search(Map.of("customfilter", List.of(ReportHost.filterValue("orgfilter.id", "in"),
            ReportHost.filterValue("projectfilter.id", "=", 101L))), List.of(), null);
        assertEquals(List.of("101", "103", "104"), values(column(1)));
    }

    @Test
    void rowsComeFromTheYearDetailAsATree() {
        assertTrue(yearly.isTreeReportList());
        yearlySearch(yearly, 101L, YEAR, null);
        DynamicObjectCollection rows = yearly.getRows();
        // Rows come back in rowid order, and only the first one is a group node.
        assertEquals(List.of(601L, 602L, 603L, 604L), rows.stream().map(row -> row.get("rowid")).collect(Collectors.toList()));
        assertEquals(List.of(true, false, false, false), rows.stream().map(row -> row.get("isgroupnode")).collect(Collectors.toList()));
        // A budgetname like "Work" keeps only 604; group row 601 is not kept with it.
        yearlySearch(yearly, 101L, YEAR, new FilterParameter(List.of(new QFilter("budgetname", "like", "Work"))));
        assertEquals(List.of(604L), yearly.getRows().stream().map(row -> row.get("rowid")).collect(Collectors.toList()));
    }

    @Test
    void withoutYearDetailRowsComeFromTheOutBudgetItems() {
        // YEAR - 1 has no year detail, so the entries are built from the out-budget items.
        yearlySearch(yearly, 101L, YEAR - 1, null);
        // Equipment's 600000 is the sum of Servers' 400000 and Network's 200000.
        assertEquals(List.of(new BigDecimal(600000), new BigDecimal(400000), new BigDecimal(200000), new BigDecimal(300000)),
            entries("entrybudgetamt"));
        assertEquals(List.of("Equipment", "Servers", "Network", "Works"), entries("entrybudgetitem").stream()
            .map(item -> ((DynamicObject)item).get("name")).collect(Collectors.toList()));
        // 900000 is Equipment's 600000 plus Works' 300000, and 800000 is the approved amount for
        // YEAR - 1, the same figure PmbsHelperTest expects.
        assertEquals(new BigDecimal(900000), yearly.getView().getModel().getValue("ybudgetamt"));
        assertEquals(new BigDecimal(800000), yearly.getView().getModel().getValue("approvalyearamt"));
    }

    @Test
    void afterQueryFillsTheHeaderTheTreeAndTheSumRow() {
        yearlySearch(yearly, 101L, YEAR, null);
        Map<String, Object> header = new HashMap<>();
        for (String field : List.of("projectnum", "budgetyear", "approvalyearamt", "totalbudgetamt", "yuseableamount")) {
            header.put(field, yearly.getView().getModel().getValue(field));
        }
        // The figures add up as a tree: Servers 150000 plus Network 90000 gives Equipment's
        // 240000, and Equipment plus Works' 90000 gives the header's 330000.
        assertEquals(Map.of("projectnum", "PRO-101", "budgetyear", String.valueOf(YEAR), "approvalyearamt",
            new BigDecimal(1000000), "totalbudgetamt", new BigDecimal(900000), "yuseableamount", new BigDecimal(330000)), header);
        assertEquals(List.of(new BigDecimal(240000), new BigDecimal(150000), new BigDecimal(90000), new BigDecimal(90000)),
            entries("entryyearuseableamt"));
        assertEquals(List.of("Equipment", "Servers", "Network", "Works"), entries("entrybudgetitem").stream()
            .map(item -> ((DynamicObject)item).get("name")).collect(Collectors.toList()));
        EntryGrid grid = yearly.getView().getControl("treeentryentity");
        // The sum row is text with the sign ¥, thousands separators and two decimals.
        assertEquals("¥520,000.00", grid.getFloatButtomData().get("entrybudgetamt"));
        yearlySearch(yearly, 104L, YEAR, null);
        // Project 104 has no entries for YEAR, yet the sum row still shows a formatted zero with
        // the sign.
        assertEquals(List.of(), entries("id"));
        assertEquals("¥0.00", grid.getFloatButtomData().get("entrybudgetamt"));
    }

    @Test
    void amountsRollUpFromLeavesThroughGroups() {
        // The lists of children are keyed by parent rowid: 0 holds 1; 1 holds 2 and leaf 3, worth
        // 5; 2 holds leaves 4 and 5, worth 7 and 11; group rows have no amount of their own.
        Map<Long, List<DynamicObject>> children = new HashMap<>();
        children.put(0L, List.of(row(1, 0, null)));
        children.put(1L, List.of(row(2, 1, null), row(3, 1, 5)));
        children.put(2L, List.of(row(4, 2, 7), row(5, 2, 11)));
        Map<Long, BigDecimal> sums = new HashMap<>();
        ProjectYearBudgetFormPlugin.accumulateBudgetAmounts(children, sums, null, 0L, "budgetamt");
        // Sums roll up from the leaves: 2 gets 7 + 11 = 18, 1 gets 18 + 5 = 23, and root 0 also
        // gets 23.
        assertEquals(Map.of(0L, new BigDecimal(23), 1L, new BigDecimal(23), 2L, new BigDecimal(18), 3L,
            new BigDecimal(5), 4L, new BigDecimal(7), 5L, new BigDecimal(11)), sums);
    }

    @Test
    void cachedOrgsParseWithOrWithoutQuotes() {
        ProjectYearBudgetFormPlugin plugin = (ProjectYearBudgetFormPlugin)yearly.getFormPlugin();
        // Quoted and bare ids both parse to longs, and a missing cache string gives an empty list.
        assertEquals(List.of(11L, 22L), plugin.getOrgsByCacheString("[\"11\", \"22\"]"));
        assertEquals(List.of(11L), plugin.getOrgsByCacheString("[11]"));
        assertEquals(List.of(), plugin.getOrgsByCacheString(null));
    }

    private static DynamicObject row(long id, long pid, Integer amount) {
        // A tree row whose budgetamt stays null when no amount is given, as for a group row.
        DynamicObject row = new DynamicObject();
        row.set("rowid", id);
        row.set("pid", pid);
        row.set("budgetamt", amount == null ? null : new BigDecimal(amount));
        return row;
    }
}
