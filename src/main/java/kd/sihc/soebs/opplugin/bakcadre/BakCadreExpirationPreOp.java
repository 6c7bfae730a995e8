/*
 * Adds businessstatus, expdate and datastatus to the loaded fields, so the later steps of the
 * delay-expiry operation can read them.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 延迟到期前预加载字段
 **/
public final class BakCadreExpirationPreOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        e.getFieldKeys().add("businessstatus");
        e.getFieldKeys().add("expdate");
        e.getFieldKeys().add("datastatus");
    }
}
