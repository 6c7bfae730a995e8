/*
 * Static wrapper around the platform permission helper that returns the administrative
 * organizations a user may access, taking its arguments from a positional array.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 权限服务
 */
public final class AuthorityExternalService {

    private AuthorityExternalService() {
    }

    /**
     * 用户有权限的行政组织；params：用户id、应用编码、实体编码、权限项id（其后为字段标识与扩展参数）
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object[] params) {
        // Reads only the first four elements, cast to Long and then three Strings. Extra elements
        // are ignored. A shorter array throws an index exception, and wrong element types throw a
        // ClassCastException.
        return PermissionServiceHelper.getUserAdminOrgs((Long) params[0], (String) params[1], (String) params[2], (String) params[3]);
    }
}
