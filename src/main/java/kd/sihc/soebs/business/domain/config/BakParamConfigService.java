/*
 * Reads one flag from the system configuration row with a fixed id, to tell whether the party
 * committee meeting review step is on.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部参数配置
 */
public class BakParamConfigService {

    private static final HRBaseServiceHelper SYSTEMCONFIG_HELPER = new HRBaseServiceHelper("soecs_systemconfig");

    /** The cadre parameter row and flag that the parameter page (CadreParamConfigOp) keeps. */
    private static final Long SYSTEM_CONFIG_ID = 1010L;

    private static final String I_FEND_STATUS = "ifendstatus";

    /**
     * 党委会审核流程是否启用
     */
    public boolean getPartyCommitteeMeetingProcessStatus() {
        DynamicObject config = SYSTEMCONFIG_HELPER.queryOne(I_FEND_STATUS, SYSTEM_CONFIG_ID);
        // A missing row counts as off.
        return config != null && config.getBoolean(I_FEND_STATUS);
    }
}
