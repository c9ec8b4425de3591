package kd.pmgt.pmbs.common.utils;

import java.util.List;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 项目权限帮助类
 */
public class ProjectPermissionHelper {

    /**
     * The ids of the orgs where the user holds the permission item on the app's form, as the
     * platform's permission service grants them.
     */
    public static List<Long> getAllPermOrgs(String userId, String appId, String formId, String permItem) {
        return PermissionServiceHelper.getPermOrgs(Long.parseLong(userId), appId, formId, permItem);
    }
}
