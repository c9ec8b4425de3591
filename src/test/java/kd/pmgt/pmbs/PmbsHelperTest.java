/*
 * Checks the pmbs helpers against seeded data: permitted orgs, permitted project sets, the latest
 * approved amount by year, and currency formatting. permitted calls loadHasPermProjects for USER
 * over org 1001, using ProjectAllBudgetQueryPlugin's project filter, with team permission and
 * other-org team projects switched on or off.
 */
package kd.pmgt.pmbs;

import static kd.bos.report.plugin.ReportLauncher.ADMIN;
import static kd.bos.report.plugin.ReportLauncher.USER;
import static kd.bos.report.plugin.ReportLauncher.YEAR;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.ReportLauncher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.pmgt.pmba.report.query.ProjectAllBudgetQueryPlugin;
import kd.pmgt.pmbs.business.helper.ProjectInitiationHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectF7FilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectTeamPermissionHelper;
import kd.pmgt.pmbs.common.utils.CurrencyFormatUtil;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PmbsHelperTest {

    @BeforeEach
    void seed() {
        ReportLauncher.seed();
    }

    private static Set<Long> permitted(boolean teamPerm, boolean otherOrgTeams) {
        return ProjectTeamPermissionHelper.loadHasPermProjects(ProjectAllBudgetQueryPlugin.getProjectQFilter(), teamPerm,
            otherOrgTeams, USER, List.of(1001L), "pmba", "pmba_proallbudgetallrpt");
    }

    @Test
    void permissionsFollowGrantsTeamsAndOtherClouds() {
        // USER holds reportquery only in org 1001; ADMIN holds it in 1001 and 1002, even on form
        // "any".
        assertEquals(List.of(1001L), ProjectPermissionHelper.getAllPermOrgs(String.valueOf(USER), "pmba", "pmba_proyearbudgetrpt", "reportquery"));
        assertEquals(List.of(1001L, 1002L), ProjectPermissionHelper.getAllPermOrgs(String.valueOf(ADMIN), "pmba", "any", "reportquery"));
        // With team permission on, only USER's team project in org 1001 remains: 101.
        assertEquals(Set.of(101L), permitted(true, false));
        // Adding other-org team projects brings in 103, held through USER's team outside org 1001.
        assertEquals(Set.of(101L, 103L), permitted(true, true));
        // Without team permission, every project of org 1001 that meets the filter is kept.
        assertEquals(Set.of(101L, 102L, 104L), permitted(false, false));
        Set<Long> all = new HashSet<>();
        // loadProjectBySuper adds into the given set; over both orgs it gathers all four projects.
        ProjectTeamPermissionHelper.loadProjectBySuper(all, ProjectAllBudgetQueryPlugin.getProjectQFilter(), List.of(1001L, 1002L));
        assertEquals(Set.of(101L, 102L, 103L, 104L), all);
        // Only 104 has no approval pointing at it, so it is the single other-cloud project.
        assertEquals(Set.of(104L), ProjectF7FilterHelper.getOtherCloudProjectIdList(List.of(1001L, 1002L)));
    }

    @Test
    void approvedAmountIsTheLatestApprovalAppliedByTheYear() {
        DynamicObject pro = BusinessDataServiceHelper.loadSingle("bd_project", new QFilter("id", "=", 101L).toArray());
        ProjectInitiationHelper helper = new ProjectInitiationHelper();
        // Up to YEAR + 1 the latest approval's amount is 1000000; up to YEAR - 1 it is 800000.
        assertEquals(new BigDecimal(1000000), helper.obtainLastApprovalAmt(firstDay(YEAR + 1), pro, null));
        assertEquals(new BigDecimal(800000), helper.obtainLastApprovalAmt(firstDay(YEAR - 1), pro, null));
        // No approval applied by YEAR - 2 leaves the starting zero.
        assertEquals(BigDecimal.ZERO, helper.obtainLastApprovalAmt(firstDay(YEAR - 2), pro, null));
    }

    @Test
    void currencyFormatShowsSignSeparatorsAndPrecision() {
        DynamicObject yen = DataStore.insert("bd_currency", "id", 2L, "sign", "JP¥", "amtprecision", 0);
        DynamicObject cny = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter("id", "=", 1L).toArray());
        // Currency 1 gives ¥ and two decimals, so 1234567.891 becomes 1,234,567.89.
        assertEquals("¥1,234,567.89", CurrencyFormatUtil.getAfterFormatString(cny, new BigDecimal("1234567.891")));
        // With precision 0, HALF_UP rounds 1234.5 up to 1,235.
        assertEquals("JP¥1,235", CurrencyFormatUtil.getAfterFormatString(yen, new BigDecimal("1234.5")));
        // With no currency there is no sign and two decimals; -12.345 rounds away from zero to
        // -12.35.
        assertEquals("-12.35", CurrencyFormatUtil.getAfterFormatString(null, new BigDecimal("-12.345")));
    }

    /**
     * Midnight of 1 January in the system zone, the zone obtainLastApprovalAmt uses to read the
     * year back, so the year does not shift.
     */
    private static Date firstDay(int year) {
        return Date.from(LocalDate.of(year, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
