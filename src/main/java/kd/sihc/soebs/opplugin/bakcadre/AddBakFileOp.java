/*
 * Creates a backup cadre file inside the operation transaction, using values the caller passes as
 * option variables. Only the first data entity is used: its id is taken from "backFileId", a child
 * entity is deserialized from Base64 and attachment data parsed from JSON. These are merged into a
 * period object and handed to the application service's pre-version hook. Only after that hook
 * returns is the file itself created.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;

/**
 * 创建后备库人员
 */
public final class AddBakFileOp extends HRDataBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs event) {

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        // Any further entities in the batch are ignored, so callers must submit exactly one file
        // per operation.
        DynamicObject dyn = event.getDataEntities()[0];
        // "backFileId" must be a numeric string, or Long.valueOf throws and the operation fails;
        // the same value is passed again as the file id parameter below.
        dyn.set("id", Long.valueOf(this.getOption().getVariableValue("backFileId")));
        // 基础信息参照子表的部分值（基础子表中没有）
        String childEntityStr = this.getOption().getVariableValue("childEntity");
        DynamicObject childEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(childEntityStr);
        // 基础信息的附件
        String attachmentStr = this.getOption().getVariableValue("attachmentData");
        Map<String, List<Map<String, Object>>> attachmentDatas = (Map<String, List<Map<String, Object>>>) SerializationUtils
            .fromJsonString(attachmentStr, Map.class);

        // 构造基础信息子表
        DynamicObject periodBo = BakCadrePeroidService.transfromDfModel2Model(dyn, childEntity);
        // 业务审批调用业务领域服务前处理
        Map<String, Object> params = new HashMap<>(4);
        params.put(BakCadreApplicationService.KEY_PEROID, periodBo);
        params.put(BakCadreApplicationService.KEY_PERSONID, dyn.getDynamicObject("employee"));
        params.put(BakCadreApplicationService.KEY_BAKCADREID, Long.valueOf(this.getOption().getVariableValue("backFileId")));
        params.put(BakCadreApplicationService.KEY_PEROID_ATTACHMENT, attachmentDatas);
        // Runs before createBakCadreFile, so the version preparation sees the period and
        // attachments while the file row is not yet written.
        BakCadreApplicationService.getInstance().beforeCreateBakCadreVersion(params);

        BakCadreFileService.createBakCadreFile(dyn);
    }

}
