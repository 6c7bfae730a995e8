// Stand-in for the host platform: the admin orgs a user may use (all, or the listed ids).
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResult {

    private boolean hasAllOrgPerm;
    private List<Long> hasPermOrgs = new ArrayList<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    @Override
    public String toString() {
        return "AuthorizedOrgResult{hasAllOrgPerm=" + hasAllOrgPerm + ", hasPermOrgs=" + hasPermOrgs + "}";
    }
}
