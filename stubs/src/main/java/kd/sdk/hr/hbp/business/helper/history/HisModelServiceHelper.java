// Stand-in for the host platform: see the class comment below.
package kd.sdk.hr.hbp.business.helper.history;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;

/**
 * Stand-in for the host platform's history service: stores the given rows as versions of the entity,
 * brings the current version (the row whose id is a version's boid, with iscurrentversion "1") up to that
 * version's data, keeping its own id, boid and iscurrentversion, and answers success.
 */
public final class HisModelServiceHelper {

    private static final List<String> KEPT = Arrays.asList("id", "boid", "iscurrentversion");

    private HisModelServiceHelper() {
    }

    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntityNumber());
        for (DynamicObject version : param.getDataList()) {
            helper.save(version);
            DynamicObject current = helper.loadSingle(version.get("boid"));
            if (current != null && current.getBoolean("iscurrentversion")) {
                version.getValues().forEach((key, value) -> {
                    if (!KEPT.contains(key)) {
                        current.getValues().put(key, value);
                    }
                });
                helper.save(current);
            }
        }
        return HrApiResponse.success();
    }
}
