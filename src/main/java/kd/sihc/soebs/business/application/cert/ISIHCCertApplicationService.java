package kd.sihc.soebs.business.application.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 许可（证书）应用服务
 */
public interface ISIHCCertApplicationService {

    /**
     * 校验许可剩余数量是否足够
     *
     * @param groupNo    许可分组编码
     * @param entityName 占用许可的实体
     * @param count      本次占用数量
     * @return 校验结果
     */
    CertResDTO<String> verifyCertCount(String groupNo, String entityName, int count);

    /**
     * 占用许可
     *
     * @param groupNo         许可分组编码
     * @param entityName      占用许可的实体
     * @param globalPersonIds 占用许可的全球人员id
     * @return 占用结果
     */
    CertResDTO<String> updateUsedCertCount(String groupNo, String entityName, List<Long> globalPersonIds);
}
