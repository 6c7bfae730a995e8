/*
 * Enable operation that runs ManageOrgValidator and has the group entries, their sub-entries and
 * the cadre filter fields loaded onto each entity it checks.
 */
package kd.sihc.soebs.opplugin.web.manageorg;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.common.constants.ManageOrgConstants;
import kd.sihc.soebs.opplugin.validator.manageorg.ManageOrgValidator;

/**
 * Description: 生效
 *
 */
public final class ManageEnableOp  extends HRCoreBaseBillOp implements ManageOrgConstants {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e){
        // The base validators are registered first, so this check runs in addition to them.
        super.onAddValidators(e);
        e.addValidator(new ManageOrgValidator());
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Operations of this kind load only the listed fields, so a field the validator reads but
        // that is missing here would not be populated.
        e.getFieldKeys().add("groupentity");
        e.getFieldKeys().add("subentryentity");
        e.getFieldKeys().add("groupname");
        e.getFieldKeys().add("cadsubentity");
        e.getFieldKeys().add("groupentity");
        e.getFieldKeys().add("admorg");
        e.getFieldKeys().add("includesub");
        // The no-limit flags sit beside the category, level and grade fields they pair with, so
        // both parts of each filter are loaded.
        e.getFieldKeys().add("nolimit");
        e.getFieldKeys().add("cadrecategory");
        e.getFieldKeys().add("levelnolimit");
        e.getFieldKeys().add("joblevel");
        e.getFieldKeys().add("gradenolimit");
        e.getFieldKeys().add("jobgrade");
    }
}
