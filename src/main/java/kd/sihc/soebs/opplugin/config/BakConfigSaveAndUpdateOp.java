/*
 * Applies changes to the reserve-cadre inspection-material configuration when the form is saved or
 * updated. The edited rows do not come from the operation's data entities. They arrive as a Base64
 * string in the operation option variable "contrastData", are rebuilt into BakCadreFileConfigBO
 * objects, and are passed to the domain service inside the operation's transaction.
 */
package kd.sihc.soebs.opplugin.config;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.BakConfigDomainService;
import kd.sihc.soebs.business.domain.config.bo.BakCadreFileConfigBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 预备干部考察材料配置-保存和更新表单的操作插件
 *
 */
public final class BakConfigSaveAndUpdateOp extends HRDataBaseOp {
    /**
     * One service instance per plugin object, taken from ServiceFactory when the plugin is
     * created.
     */
    private final BakConfigDomainService bakConfigDomainService = ServiceFactory.getService(BakConfigDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        // 获取前端修改后的基础数据
        String contrastDataStr = this.getOption().getVariableValue("contrastData");
        // The string must have been serialized from a List of BakCadreFileConfigBO, or this
        // unchecked cast fails when elements are read.
        List<BakCadreFileConfigBO> contrastData = (List<BakCadreFileConfigBO>) SerializationUtils.deSerializeFromBase64(contrastDataStr);

        bakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateConfig(contrastData);
    }
}
