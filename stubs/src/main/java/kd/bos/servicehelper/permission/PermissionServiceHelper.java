// Stand-in for the host platform: see the class comment below.
package kd.bos.servicehelper.permission;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * Stand-in for the host platform's permission service: answers from the rows of "perm_useradminorg"
 * in the store (user, adminorg; a row with allorg true gives every org).
 */
public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /**
     * Ignores appId, entityNumber and permItemId, unlike the platform service, which answers per
     * permission item.
     */
    public static AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entityNumber, String permItemId) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        for (DynamicObject row : Store.query("perm_useradminorg", new QFilter("user", QCP.equals, userId).toArray())) {
            if (row.getBoolean("allorg")) {
                result.setHasAllOrgPerm(true);
            } else {
                result.getHasPermOrgs().add(row.getLong("adminorg"));
            }
        }
        return result;
    }
}
