/*
 * Parameters for creating a new-file to-do, carried together as one serializable object. It holds
 * the employee id and the platform DynamicObjects for the employee, the appointment/removal
 * relation, the manage org and the org. Every setter stores its argument as given, and fields that
 * were never set stay at their defaults.
 */
package kd.sihc.soebs.common.constants.dto.request;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 新建档案待办参数
 */
public class NewCreateFileTodoBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is a primitive long, so an id that was never set reads 0, not null. The DynamicObject
     * fields below default to null instead.
     */
    private long employeeId;

    private DynamicObject employeeDO;

    private DynamicObject appRemRelDO;

    private DynamicObject manageOrgDO;

    private DynamicObject orgDO;

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public DynamicObject getEmployeeDO() {
        return employeeDO;
    }

    public void setEmployeeDO(DynamicObject employeeDO) {
        this.employeeDO = employeeDO;
    }

    public DynamicObject getAppRemRelDO() {
        return appRemRelDO;
    }

    public void setAppRemRelDO(DynamicObject appRemRelDO) {
        this.appRemRelDO = appRemRelDO;
    }

    public DynamicObject getManageOrgDO() {
        return manageOrgDO;
    }

    public void setManageOrgDO(DynamicObject manageOrgDO) {
        this.manageOrgDO = manageOrgDO;
    }

    public DynamicObject getOrgDO() {
        return orgDO;
    }

    public void setOrgDO(DynamicObject orgDO) {
        this.orgDO = orgDO;
    }
}
