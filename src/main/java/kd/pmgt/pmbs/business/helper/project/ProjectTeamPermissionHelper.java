package kd.pmgt.pmbs.business.helper.project;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 项目团队权限帮助类
 */
public class ProjectTeamPermissionHelper {

    /**
     * Adds the ids of the projects that meet the filter in the orgs.
     */
    public static void loadProjectBySuper(Set<Long> projectIds, QFilter filter, List<Long> orgs) {
        projectIds.addAll(queryIds("bd_project", "id", filter, new QFilter("org", QCP.in, orgs)));
    }

    /**
     * The ids of the projects that meet the filter in the orgs; with team permission on, only
     * those whose project team holds the user. When isLoadNoPermOrgTeamProject, the user's team
     * projects that meet the filter in other orgs are added.
     */
    public static Set<Long> loadHasPermProjects(QFilter filter, boolean isTeamPerm, boolean isLoadNoPermOrgTeamProject,
        long userId, List<Long> orgs, String appId, String billFormId) {
        Set<Long> projectIds = queryIds("bd_project", "id", filter, new QFilter("org", QCP.in, orgs));
        Set<Long> teamProjectIds = queryIds("pmas_projectteam", "project", new QFilter("user", QCP.equals, userId));
        if (isTeamPerm) {
            projectIds.retainAll(teamProjectIds);
        }
        if (isLoadNoPermOrgTeamProject) {
            projectIds.addAll(queryIds("bd_project", "id", filter, new QFilter("id", QCP.in, teamProjectIds)));
        }
        return projectIds;
    }

    /**
     * The values of one id field of the entity's rows that meet every filter.
     */
    static Set<Long> queryIds(String entityName, String field, QFilter... filters) {
        Set<Long> ids = new HashSet<>();
        for (Row row : QueryServiceHelper.queryDataSet(ProjectTeamPermissionHelper.class.getName(), entityName, field,
            filters, null)) {
            ids.add(row.getLong(field));
        }
        return ids;
    }
}
