/*
 * Holds the answer for one employee when a cadre-file to-do is created by hand: whether a highest
 * cadre identity is in effect, and whether a serving cadre file is in effect. The constructor sets
 * all three fields once, and they never change after that.
 */
package kd.sihc.soebs.common.constants.dto.request;

import java.io.Serializable;

/**
 * 手工新建档案待办：人员的干部身份及干部档案情况
 */
public class HandCreateCadreTodoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long employeeId;

    /**
     * 是否存在生效中的最高干部身份
     */
    private final Boolean haveEmpcadreEffect;

    /**
     * 是否存在生效中的在任干部档案
     */
    private final Boolean haveCadreEffect;

    public HandCreateCadreTodoDTO(Long employeeId, Boolean haveEmpcadreEffect, Boolean haveCadreEffect) {
        this.employeeId = employeeId;
        this.haveEmpcadreEffect = haveEmpcadreEffect;
        this.haveCadreEffect = haveCadreEffect;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    /**
     * Returns a Boolean, not a boolean, so a null given to the constructor comes back as null.
     * Using it directly in an if statement would unbox it and throw NullPointerException.
     */
    public Boolean isHaveEmpcadreEffect() {
        return haveEmpcadreEffect;
    }

    public Boolean isHaveCadreEffect() {
        return haveCadreEffect;
    }
}
