/*
 * Before the appointment-or-removal operation runs, loads every to-do list field, listing
 * operatestatus explicitly as well, so the later step can read the entries' employees.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * 功能描述：待办任免前预加载
 */
public final class BakCadreTodoRemovePreOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        e.getFieldKeys().add("operatestatus");
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_bakcadretodolist"));
    }
}
