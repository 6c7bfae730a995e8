// Stand-in for the host platform: see the class comment below.
package kd.hr.hbp.common.model.history.param;

import java.util.List;

/**
 * Stand-in for the host platform: the ids of the versions the history service stored.
 */
public class HisCreateVersionReturnData {

    private final List<Object> versionIds;

    public HisCreateVersionReturnData(List<Object> versionIds) {
        this.versionIds = versionIds;
    }

    public List<Object> getVersionIds() {
        return versionIds;
    }
}
