package kd.pmgt.pmbs.business.helper.project;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 项目权限过滤帮助类
 */
public class ProjectPermFilterHelper {

    /**
     * Whether the system parameter "isteamperm" (project team permission) is on.
     */
    public static boolean getTeamPermSysParam() {
        return QueryServiceHelper.exists("bos_sysparam",
            new QFilter("number", QCP.equals, "isteamperm").and("value", QCP.equals, true).toArray());
    }
}
