/*
 * Marks backup cadre to-do entries as ignored. Every to-do field is loaded first; then, inside the
 * transaction, the selected entries and the reason parsed from the "reason" option are passed to
 * the to-do domain service.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * 后备干部待办忽略
 */
public final class BakCadreTodoIgnoreOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_bakcadretodolist"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        OperateOption option = this.getOption();

        //获取原因
        String reason = option.getVariableValue("reason");
        // Unlike the expiry operation, an empty parsed reason is passed on as-is rather than
        // replaced with null.
        JSONObject reasonObj = JSONObject.parseObject(reason);

        BakCadreTodoListDomainService.getInstance().ignoreTodo(e.getDataEntities(), reasonObj);
    }
}
