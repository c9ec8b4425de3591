/*
 * Stand-in for the report platform: permissions, read from seeded rows of bos_user (issuperuser)
 * and perm_grant (user, org, app, form, permitem). A super user holds every permission.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        return QueryServiceHelper.exists("bos_user",
            new QFilter("id", QCP.equals, userId).and("issuperuser", QCP.equals, true).toArray());
    }

    /**
     * The ids of the orgs where the user holds the permission item on the app's form.
     */
    public static List<Long> getPermOrgs(long userId, String appId, String formId, String permItem) {
        String key = PermissionServiceHelper.class.getName();
        QFilter grant = new QFilter("user", QCP.equals, userId).and("app", QCP.equals, appId)
            .and("form", QCP.equals, formId).and("permitem", QCP.equals, permItem);
        DataSet orgs = isSuperUser(userId) ? QueryServiceHelper.queryDataSet(key, "bos_org", "id as org", null, null)
            : QueryServiceHelper.queryDataSet(key, "perm_grant", "org", grant.toArray(), null);
        List<Long> orgIds = new ArrayList<>();
        for (Row row : orgs) {
            orgIds.add(row.getLong("org"));
        }
        return orgIds;
    }
}
