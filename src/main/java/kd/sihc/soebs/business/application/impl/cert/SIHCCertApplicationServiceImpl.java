/*
 * Implements the licence check and licence use by calling the platform licence helper. Each helper
 * result is turned into a CertResDTO that carries the success flag and the message, so callers
 * never see the helper's own result type.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;

import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 许可（证书）应用服务：向平台许可服务校验、占用许可
 */
public class SIHCCertApplicationServiceImpl implements ISIHCCertApplicationService {

    @Override
    public CertResDTO<String> verifyCertCount(String groupNo, String entityName, int count) {
        return toCertRes(LicenseServiceHelper.checkCount(groupNo, entityName, count));
    }

    @Override
    public CertResDTO<String> updateUsedCertCount(String groupNo, String entityName, List<Long> globalPersonIds) {
        return toCertRes(LicenseServiceHelper.useCount(groupNo, entityName, globalPersonIds));
    }

    /**
     * Copies only isSuccess and getMessage. Anything else on the helper result is dropped.
     */
    private static CertResDTO<String> toCertRes(LicenseServiceHelper.Result result) {
        return new CertResDTO<>(result.isSuccess(), result.getMessage());
    }
}
