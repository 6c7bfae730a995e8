/*
 * Supports a reserve cadre leaving the reserve. It finds files already held by an in-process leave
 * application and writes leave details onto files whose leave date lies ahead. It also clones
 * records for history, stamps audit fields, and asks the history model service to create versions
 * of soebs_bakcadrefile. The clone, stamp and version calls are separate, so a caller builds the
 * version array before createDataVersions.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * 后备干部退出：退出申请单校验、未来日期退出、档案历史版本。
 */
public class RemoveBakCadreFileService {

    /** 后备干部退出申请单，单据状态 B 为流程中 */
    private static final HRBaseServiceHelper REMOVEBAKAPP_HELPER = new HRBaseServiceHelper("soebs_removebakapp");

    /**
     * Status value compared against billstatus in batchValidateInWay.
     */
    private static final String BILL_STATUS_IN_WAY = "B";

    /**
     * 返回存在流程中退出申请单的档案id。
     */
    public static List<Long> batchValidateInWay(List<Long> bakCadreIds) {
        List<Long> inWayIds = new ArrayList<>(bakCadreIds.size());
        // An empty input returns an empty list at once, so no query runs with an empty in
        // condition.
        if (bakCadreIds.isEmpty()) {
            return inWayIds;
        }
        // Only the entry's bakcadre field is selected, which is all the loop below reads.
        DynamicObject[] apps = REMOVEBAKAPP_HELPER.query("entryentity.bakcadre", new QFilter[]{
            new QFilter("billstatus", "=", BILL_STATUS_IN_WAY),
            new QFilter("entryentity.bakcadre", "in", bakCadreIds)});
        for (DynamicObject app : apps) {
            for (DynamicObject entry : app.getDynamicObjectCollection("entryentity")) {
                long bakCadreId = entry.getLong("bakcadre");
                // An application can hold files that were not asked about, so entries are checked
                // against the input, and contains keeps each id once. Example: input [1, 2] and
                // one in-process application with entries 2 and 3 return [2].
                if (bakCadreIds.contains(bakCadreId) && !inWayIds.contains(bakCadreId)) {
                    inWayIds.add(bakCadreId);
                }
            }
        }
        return inWayIds;
    }

    /**
     * 退出日期在未来：档案保持生效至退出日期，并记下退出日期、退出类型、任免情况和退出申请单。
     */
    public static void futureDateHandle(List<Long> ids, Date bakExitDate, Long removeBakAppId, DynamicObject exitType,
                                        String appsituation) {
        HRBaseServiceHelper helper = BakCadreFileService.getHelper();
        // Files are loaded by primary key; ids with no stored file yield no element and are
        // skipped.
        DynamicObject[] files = helper.loadDynamicObjectArray(ids.toArray());
        for (DynamicObject file : files) {
            // Only leave fields are written; the file's periods and validity are not changed here.
            file.set("bakexitdate", bakExitDate);
            file.set("exittype", exitType);
            file.set("appsituation", appsituation);
            file.set("removebakapp", removeBakAppId);
        }
        helper.update(files);
    }

    /**
     * 历史化需要的克隆数据（新id）
     */
    public static DynamicObject cloneDataForHisModel(DynamicObject dynamicObject) {
        // The entity name is taken from the object's own type, so the clone belongs to the same
        // entity.
        return cloneData(dynamicObject, dynamicObject.getDataEntityType().getName());
    }

    static DynamicObject cloneData(DynamicObject dynamicObject, String entityName) {
        // Copies into a fresh object of the entity and then gives it a new id from ORM, so the
        // clone is saved as a new row and does not overwrite the source.
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    public static void setSystemProperties(DynamicObject dynamicObject) {
        // One user and one time are used for both creator and modifier so the four fields match.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        dynamicObject.set("creator", currUserId);
        dynamicObject.set("createtime", now);
        dynamicObject.set("modifier", currUserId);
        dynamicObject.set("modifytime", now);
    }

    /**
     * 后备干部档案数据版本
     */
    public static void createDataVersions(DynamicObject[] versions) {
        HisCreateVersionParam param = new HisCreateVersionParam();
        param.setEntityNumber("soebs_bakcadrefile");
        // The array is wrapped in a new ArrayList so the parameter holds a resizable list.
        param.setDataList(new ArrayList<>(Arrays.asList(versions)));
        HrApiResponse<HisCreateVersionReturnData> response = HisModelServiceHelper.createDataVersions(param);
        // A null response fails with NullPointerException; a code other than SUCCESS raises
        // KDBizException carrying the service's error message.
        Objects.requireNonNull(response);
        if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
            throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
        }
    }
}
