/*
 * Carries one training target's file validity in months and its reminder lead in days, as a
 * serializable value.
 */
package kd.sihc.soebs.business.domain.config.bo;

import java.io.Serializable;

/**
 * 后备干部配置：一个培养目标的档案有效期（月）与到期提醒（提前天数）。
 * The reserve configuration page sends the changed rows as a base64-serialized list of these.
 */
public class BakCadreFileConfigBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All three fields are set only by the constructor and have no setters. Any of them may be
     * null, since they are boxed types.
     */
    private Long trainTargetId;

    private Integer validMonths;

    private Integer tipDays;

    public BakCadreFileConfigBO(Long trainTargetId, Integer validMonths, Integer tipDays) {
        this.trainTargetId = trainTargetId;
        this.validMonths = validMonths;
        this.tipDays = tipDays;
    }

    public Long getTrainTargetId() {
        return trainTargetId;
    }

    public Integer getValidMonths() {
        return validMonths;
    }

    public Integer getTipDays() {
        return tipDays;
    }
}
