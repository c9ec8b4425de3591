package kd.pmgt.pmbs.business.helper.project;

import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * @Description 项目F7过滤帮助类
 */
public class ProjectF7FilterHelper {

    /**
     * The ids of the projects in the orgs that no project approval points at: projects that
     * another cloud started.
     */
    public static Set<Long> getOtherCloudProjectIdList(List<Long> orgs) {
        Set<Long> projectIds = ProjectTeamPermissionHelper.queryIds("bd_project", "id", new QFilter("org", QCP.in, orgs));
        projectIds.removeAll(ProjectTeamPermissionHelper.queryIds("pmas_pro_approval", "pro"));
        return projectIds;
    }
}
