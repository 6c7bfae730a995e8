/*
 * Before the ignore operation runs, loads every to-do list field, listing operatestatus explicitly
 * as well, so the selected entries arrive fully populated.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * 功能描述：预加载忽略
 */
public final class BakCadreTodoIgnorePreOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        e.getFieldKeys().add("operatestatus");
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_bakcadretodolist"));
    }
}
