/*
 * Drives the all-budget project report through a ReportHost opened on seeded data, and checks its
 * page cache, rows, tips and opened forms. Before each test the data is seeded, the shared user is
 * reset to USER and a fresh host is built, so a switch to ADMIN lasts for one test only. billNos
 * reads the listed bill numbers in order. search sends a scheme filter on org.id together with
 * custom QFilter conditions.
 */
package kd.pmgt.pmba.report.form;

import static kd.bos.report.plugin.ReportLauncher.ADMIN;
import static kd.bos.report.plugin.ReportLauncher.USER;
import static kd.bos.report.plugin.ReportLauncher.summaryHostSearch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.ReportHost;
import kd.bos.report.plugin.ReportLauncher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProjectAllBudgetReportTest {

    private ReportHost summary;

    @BeforeEach
    void open() throws Exception {
        ReportLauncher.seed();
        // RequestContext is one static instance, so this reset undoes an ADMIN switch made by an
        // earlier test.
        RequestContext.get().setCurrUserId(USER);
        summary = new ReportHost("pmba_proallbudgetallrpt", Map.of());
    }

    private List<Object> billNos() {
        return summary.getRows().stream().map(row -> row.get("billno")).collect(Collectors.toList());
    }

    private void search(List<Object> schemeFilter, QFilter... conditions) {
        // An empty org list sends an empty schemefilter list rather than a filter with no values.
        summary.search(Map.of("schemefilter", schemeFilter.isEmpty() ? List.of()
            : List.of(ReportHost.filterValue("org.id", "in", schemeFilter.toArray()))), List.of(conditions), null);
    }

    @Test
    void searchCachesTheConditionsAndListsTheUsersApprovedRows() {
        summaryHostSearch(summary);
        Map<String, String> cache = summary.getView().getPageCache();
        // The default search stores both the apply-date condition and the org condition in the
        // page cache.
        assertTrue(cache.get("applyDateStrCache").contains("projectapplydate"));
        assertTrue(cache.get("qFilterCache").contains("org.id"));
        assertEquals("true", cache.get("search"));
        // 203 is outside the user's team, 205 is not approved, 202 was applied last year
        assertEquals(List.of("LX-201", "LX-204"), billNos());
    }

    @Test
    void superUserSeesTheApprovedProjectsOfAllOrgs() {
        RequestContext.get().setCurrUserId(ADMIN);
        summaryHostSearch(summary);
        // ADMIN adds LX-203, the row outside USER's team; LX-202 and LX-205 stay out, so the year
        // and approval checks still apply to ADMIN.
        assertEquals(List.of("LX-201", "LX-203", "LX-204"), billNos());
    }

    @Test
    void verifyQueryRefusesAnEmptySchemeFilterOrNoConditionAndDropsOldOnes() {
        // Conditions without a scheme filter are refused: the search flag turns "false" and
        // nothing is listed.
        search(List.of(), new QFilter("org.id", "in", List.of(1001L)));
        assertEquals("false", summary.getView().getPageCache().get("search"));
        assertEquals(List.of(), billNos());
        // A scheme filter with no condition is refused as well.
        search(List.of(1001L));
        assertEquals(List.of(), billNos());
        // Rows are filled first so the next search shows that they are replaced: LX-204, from org
        // 1002, is gone, and LX-202 returns because no apply-date condition is sent.
        summaryHostSearch(summary);
        search(List.of(1001L), new QFilter("org.id", "in", List.of(1001L)));
        assertEquals(List.of("LX-201", "LX-202"), billNos());
    }

    @Test
    void rowsGetTheFiguresOfTheirOutBudget() {
        summaryHostSearch(summary);
        var row = summary.getRows().get(0);
        assertEquals(new BigDecimal(900000), row.get("outbudgetamt"));
        assertEquals(new BigDecimal(600000), row.get("sumbudamt"));
        assertEquals(new BigDecimal(500000), row.get("resoccupyamt"));
        assertEquals(new BigDecimal(600000), row.get("resusageamt"));
        assertEquals(1L, row.get("currency_id"));
        assertEquals("联查>>", row.get("toquery"));
        // Only the first row, LX-201, gets the link text; the second, LX-204, has none.
        assertNull(summary.getRows().get(1).get("toquery"));
    }

    @Test
    void refreshNeedsACachedConditionAndThenQueriesAgain() {
        // Before any search no condition is cached, so refresh only shows a tip.
        summary.operate("refresh");
        assertEquals(List.of("请选择过滤条件。"), summary.getView().getTips());
        search(List.of(), new QFilter("org.id", "in", List.of(1002L)));
        assertEquals(List.of(), billNos());
        // The refused search above still left its org 1002 condition for refresh, which now lists
        // LX-204.
        summary.operate("refresh");
        assertEquals(List.of("LX-204"), billNos());
    }

    @Test
    void linksOpenTheirFormsWithFallbacks() {
        summaryHostSearch(summary);
        for (String field : List.of("projectname", "projcetbugamt", "inbudgetamt", "outbudgetamt", "sumbudamt", "toquery")) {
            // Each click opens one form, so index i of forms belongs to the i-th click.
            summary.click(field, 0);
        }
        summary.click("sumbudamt", 1);
        List<FormShowParameter> forms = summary.getView().getShownForms();
        assertEquals(201L, forms.get(0).getCustomParam("proAppId"));
        assertEquals("pmba_projectkanban", forms.get(0).getFormId());
        assertEquals("201", forms.get(1).getPkId());
        assertEquals(List.of("pmas_inbudget 401", "pmas_totalbudget 501", "pmas_outbudget 502", "pmas_pro_approval 204"),
            forms.stream().skip(2).filter(form -> ((ListShowParameter)form).getLinkQueryPkIdCollection() != null)
                .map(form -> ((ListShowParameter)form).getBillFormId() + " "
                    + ((ListShowParameter)form).getLinkQueryPkIdCollection().get(0).getPkValue())
                .collect(Collectors.toList()));
        // Index 5 is the toquery click; its form gets project 101 as the projectId parameter.
        assertEquals(101L, forms.get(5).getCustomParam("projectId"));
        // With pro cleared, clicking projectname opens no form, so the count stays at 7, and it
        // shows a tip about the missing project data.
        summary.getRows().get(0).set("pro", null);
        summary.click("projectname", 0);
        assertEquals(7, forms.size());
        assertEquals(List.of("项目数据为空，请检查项目立项对应的项目数据。"), summary.getView().getTips());
    }
}
