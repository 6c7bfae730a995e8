package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;

/**
 * 干部档案领域服务
 */
public interface CadreFileDomainService {

    /**
     * 更新干部档案中取自人员信息的字段（出生日期、年龄、专业、参加工作时间）
     *
     * @param globalPersonIds 全球人员id
     */
    void updateCadreAloneField(List<Long> globalPersonIds);
}
