/*
 * Returns the approved project approval records from pmas_pro_approval, limited to projects the
 * current user may see. It first works out the permitted organizations. Super users get the list
 * from OrgUnitServiceHelper, and other users get the organizations allowed for app pmba and the
 * form id passed in the custom parameters. For super users, a helper fills the project id set from
 * those organizations. For other users, loadHasPermProjectList builds the set. Both paths use the
 * condition from getProjectQFilter. The queried rows are then filtered in memory on their pro
 * field against that id set.
 */
package kd.pmgt.pmba.report.query;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectF7FilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectPermFilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectTeamPermissionHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

public class ProjectAllBudgetQueryPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {

        FilterInfo filterInfo = reportQueryParam.getFilter();
        List<QFilter> qFilters = filterInfo.getQFilters();

        Map<String, Object> customParam = reportQueryParam.getCustomParam();

        String appid = "pmba";
        // Map.get gives null when the caller sent no formid, and that null goes straight into the
        // permission lookup.
        String formid = (String) customParam.get("formid");
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        List<Long> permOrgList;
        if(superUser){
            permOrgList = OrgUnitServiceHelper.getAllOrg("15");
        }else{
            permOrgList = ProjectPermissionHelper.getAllPermOrgs(RequestContext.get().getUserId(), appid, formid, "reportquery");
        }
        Set<Long> projectIds = new HashSet<>();
        if(superUser){
            // The empty set is handed to the helper together with the shared project condition and
            // the organizations, and this same set is matched against in the row filter below.
            ProjectTeamPermissionHelper.loadProjectBySuper(projectIds, getProjectQFilter(), permOrgList);
        }else{
            // The set is replaced by the one the method returns, so projectIds is reassigned and
            // cannot be captured directly by the anonymous filter below.
            projectIds = loadHasPermProjectList(permOrgList);
        }
        // Appends an approved-status condition to the report's own filter list, which then becomes
        // the whole query condition.
        qFilters.add(new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue()));

        String selectField = "id,org,pro,billno,billname,prostatus,kind,expincomeamount,proleader,leaderconttype,"
                + "projcetbugamt,projectapplydate,proinbudgetsumamt,currencyfield";
        // Rows come back ordered by org.
        DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "pmas_pro_approval", selectField, qFilters.toArray(new QFilter[0]), "org");

        // The anonymous class can only capture an effectively final local, and projectIds is
        // assigned twice.
        Set<Long> finalProjectIds = projectIds;
        rows = rows.filter(new FilterFunction() {
            @Override
            public boolean test(Row row) {
                // Keeps only rows whose pro id is in the permitted set, so an empty set yields an
                // empty report.
                return finalProjectIds.contains(row.getLong("pro"));
            }
        });

        return rows;
    }

    /**
     * Collects the project ids the current user may see under the given organizations. It unions
     * the team-permission projects with the project ids that ProjectF7FilterHelper returns for the
     * same organizations.
     */
    public static Set<Long> loadHasPermProjectList(List<Long> orgList){

        long userId = RequestContext.get().getCurrUserId();
        String appId = "pmba";
        String billFormId = "pmba_proallbudgetallrpt";
        QFilter filter = getProjectQFilter();
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        Set<Long> projectTeamProList = ProjectTeamPermissionHelper.loadHasPermProjects(filter, isTeamPerm, Boolean.TRUE, userId, orgList, appId, billFormId);

        // 获取其他云有权限的项目
        Set<Long> otherCloudProjectIdList = ProjectF7FilterHelper.getOtherCloudProjectIdList(orgList);

        // The union goes into the set the helper returned, and ids found by both lookups are kept
        // once.
        projectTeamProList.addAll(otherCloudProjectIdList);

        return projectTeamProList;
    }

    /**
     * Condition for approved and enabled projects, shared by both permission paths.
     */
    public static QFilter getProjectQFilter(){
        QFilter filter = new QFilter("status", "=", StatusEnum.CHECKED.getValue());
        filter.and("enable","=", EnableEnum.ENABLE.getValue());
        return filter ;
    }
}
