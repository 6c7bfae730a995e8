/*
 * Delete operation that asks for the manageorg field to be loaded with each entity it processes.
 */
package kd.sihc.soebs.opplugin.web.manageorg;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

/**
 * Description: 删除操作，预加载管理组织字段
 *
 */
public final class ManageDelOp extends HRCoreBaseBillOp {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The base class fields are added first, and this key is then appended to them.
        e.getFieldKeys().add("manageorg");
    }

}
