/*
 * Stand-in for the report platform: the org structure, read from seeded rows of
 * bos_org_structure (org, view).
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /**
     * The ids of the orgs that the view holds.
     */
    public static List<Long> getAllOrg(String viewNumber) {
        List<Long> orgIds = new ArrayList<>();
        for (Row row : QueryServiceHelper.queryDataSet(OrgUnitServiceHelper.class.getName(), "bos_org_structure",
            "org", new QFilter("view", QCP.equals, viewNumber).toArray(), null)) {
            orgIds.add(row.getLong("org"));
        }
        return orgIds;
    }
}
