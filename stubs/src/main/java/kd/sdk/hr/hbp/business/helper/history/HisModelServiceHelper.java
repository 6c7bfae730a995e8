// Stand-in for the host platform: see the class comment below.
package kd.sdk.hr.hbp.business.helper.history;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;

/**
 * Stand-in for the host platform's history service: stores the given rows as versions of the entity
 * and answers success with their ids.
 */
public final class HisModelServiceHelper {

    private HisModelServiceHelper() {
    }

    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntityNumber());
        List<Object> ids = new ArrayList<>();
        for (DynamicObject version : param.getDataList()) {
            ids.add(helper.save(version));
        }
        return HrApiResponse.success(new HisCreateVersionReturnData(ids));
    }
}
