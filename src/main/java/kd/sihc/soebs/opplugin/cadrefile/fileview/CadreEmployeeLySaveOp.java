/*
 * Copies a cadre's birthday, age, speciality and service start date from the current form onto its
 * cadre file record, then records the result as a new history version. beginOperationTransaction
 * reads the target entity and file id from operation variables, loads the file, and stamps bsed,
 * modifier and modify time on it. It then hands the record to invokeHisModelService, which clones
 * it under a fresh id and submits the clone to the history model service inside a transaction that
 * is rolled back on any failure. The loaded record is not saved here; its new values reach storage
 * only through that clone.
 */
package kd.sihc.soebs.opplugin.cadrefile.fileview;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

public final class CadreEmployeeLySaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(CadreEmployeeLySaveOp.class);

    /**
     * 事务开启时处理
     *
     * @param e 事件参数
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 获取当前单据数据包
        DynamicObject dynamicObject = e.getDataEntities()[0];
        String entity = getEntity();
        Long fileId = getFileId();
        // This returns early only when both variables are missing. An entity other than
        // soebs_cadrefile also leads to no change, because the branch below is skipped.
        if (fileId == 0 && HRStringUtils.isEmpty(entity)) { return; }
        // 干部档案
        if (HRStringUtils.equals(entity, "soebs_cadrefile")) {
            HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entity);
            // A null result, for an id with no file, is skipped and no version is created.
            DynamicObject cadreFileDO = serviceHelper.loadSingle(fileId);
            if (cadreFileDO != null) {
                cadreFileDO.set("birthday", dynamicObject.get("cadrebirthday"));
                cadreFileDO.set("age", dynamicObject.get("cadreage"));
                cadreFileDO.set("speciality", dynamicObject.get("cadrespeciality"));
                cadreFileDO.set("beginservicedate", dynamicObject.get("cadrebeginservicedate"));
                // The same timestamp goes to bsed and modifytime, so both fields agree on when
                // this version starts.
                long currUserId = RequestContext.get().getCurrUserId();
                Date now = new Date();
                cadreFileDO.set("bsed", now);
                cadreFileDO.set("modifier", currUserId);
                cadreFileDO.set("modifytime", now);
                // The flag is set on the loaded record before cloning, so the clone submitted as a
                // version carries it too.
                cadreFileDO.set("iscurrentversion", "0");
                // 干部档案数据历史化
                invokeHisModelService(cadreFileDO);
            }
        }
    }

    /**
     * 获取历史化需要的克隆数据
     *
     * @param dynamicObject 源数据
     * @return 克隆数据
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        String entityName = dynamicObject.getDataEntityType().getName();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject cloneDynamicObject = helper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, cloneDynamicObject, true);
        // A fresh id from the ORM makes the clone a new row, keeping it apart from the loaded
        // file's id.
        cloneDynamicObject.set("id", ORM.create().genLongId(entityName));
        return cloneDynamicObject;
    }

    /**
     * 植入人员信息历史化影响数据版本
     */
    private void invokeHisModelService(DynamicObject dynamicObject) {
        HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
        hisCreateVersionParam.setEntityNumber("soebs_cadrefile");
        hisCreateVersionParam.setDataList(Lists.newArrayList(getCloneDataForHisModel(dynamicObject)));
        try (TXHandle txHandle = TX.required("invokeHisModelService")) {
            try {
                HrApiResponse<HisCreateVersionReturnData> response = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
                // A null response throws NullPointerException, which the catch below logs and
                // turns into a rollback like any other failure.
                Objects.requireNonNull(response);
                // Any code other than the success code becomes a KDBizException carrying the
                // service's error message.
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                }
            } catch (Exception e) {
                LOG.error("CadreEmployeeLySaveOp.invokeHisModelService error: ", e);
                // Marking rollback before rethrowing keeps the transaction from committing after a
                // failed version call, while the exception still reaches the caller.
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * 获取关联的档案id
     *
     * @return 档案id
     */
    private Long getFileId() {
        OperateOption option = getOption();
        // A missing variable defaults to an empty string, which maps to 0 below.
        String fileIdStr = option.getVariableValue("fileId", "");
        if (HRStringUtils.isEmpty(fileIdStr)) {
            return 0L;
        }
        // For example "1024" gives 1024L; a non-numeric value throws NumberFormatException out of
        // the save.
        return Long.parseLong(fileIdStr);
    }

    /**
     * 获取当前操作的实体编码
     *
     * @return 实体编码
     */
    private String getEntity() {
        OperateOption option = getOption();
        // Returns an empty string when the variable is not set, which the caller treats as no
        // entity.
        return option.getVariableValue("entity", "");
    }

}
