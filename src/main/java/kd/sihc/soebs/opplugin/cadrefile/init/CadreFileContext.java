/*
 * Holds the lookups prepared for a batch of cadre file initialisation rows, so the save operation
 * and its validator can share them. Every field is public and stays null until a setter or a
 * direct assignment fills it. The class implements Serializable, so the stored lists and maps
 * travel with it.
 */
package kd.sihc.soebs.opplugin.cadrefile.init;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CadreFileContext implements Serializable {

    /**
     * This is the fixed version id for serialized instances; changing it makes earlier serialized
     * forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 人员id集合
     */
    public List<Long> employeeIdList;
    /**
     * 人员对应雇员关系分配
     */
    public Map<String, DynamicObject> empEntRelMap;
    /**
     * 全球信息id集合
     */
    public List<Long> globalPersonList;

    /**
     * 人员对应人员任职记录
     */
    public Map<Long, DynamicObject> empJobRelMap;

    /**
     * 人员对应任免关系信息
     */
    public Map<Long, DynamicObject> appRemRelMap;

    /**
     * 人员对应任职关系信息
     */
    public Map<Long, DynamicObject> empPosOrgRelMap;

    /**
     * 档案管理组织对应关系
     */
    public Map<Long, List<DynamicObject>> cadreFileObjMap;
    /**
     * 干部档案管理组织映射值
     */
    public Map<String, Long> manageOrgMap;

    public List<Long> getEmployeeIdList() {
        // The held list itself is returned, so changes made through it are seen by every holder of
        // this context.
        return employeeIdList;
    }

    public void setEmployeeIdList(List<Long> employeeIdList) {
        this.employeeIdList = employeeIdList;
    }

    public Map<String, DynamicObject> getEmpEntRelMap() {
        // Keyed by cadre file number: CadreFileInitSaveOp looks up each row's number here and
        // reads that row's employee, labor relation status and labor relation type from the entry.
        return empEntRelMap;
    }

    public void setEmpEntRelMap(Map<String, DynamicObject> empEntRelMap) {
        this.empEntRelMap = empEntRelMap;
    }

    public List<Long> getGlobalPersonList() {
        return globalPersonList;
    }

    public void setGlobalPersonList(List<Long> globalPersonList) {
        this.globalPersonList = globalPersonList;
    }

    public Map<Long, DynamicObject> getEmpJobRelMap() {
        // Keyed by employee id. A missing entry yields null, which CadreFileInitSaveOp treats as
        // job level and job grade 0.
        return empJobRelMap;
    }

    public void setEmpJobRelMap(Map<Long, DynamicObject> empJobRelMap) {
        this.empJobRelMap = empJobRelMap;
    }

    public Map<Long, DynamicObject> getAppRemRelMap() {
        return appRemRelMap;
    }

    public void setAppRemRelMap(Map<Long, DynamicObject> appRemRelMap) {
        this.appRemRelMap = appRemRelMap;
    }

    public Map<Long, DynamicObject> getEmpPosOrgRelMap() {
        return empPosOrgRelMap;
    }

    public void setEmpPosOrgRelMap(Map<Long, DynamicObject> empPosOrgRelMap) {
        this.empPosOrgRelMap = empPosOrgRelMap;
    }

    public Map<Long, List<DynamicObject>> getCadreFileObjMap() {
        return cadreFileObjMap;
    }

    public void setCadreFileObjMap(Map<Long, List<DynamicObject>> cadreFileObjMap) {
        this.cadreFileObjMap = cadreFileObjMap;
    }

    /**
     * Gets manage org map.
     *
     * @return the manage org map
     */
    public Map<String, Long> getManageOrgMap() {
        return manageOrgMap;
    }

    /**
     * Sets manage org map.
     *
     * @param manageOrgMap the manage org map
     */
    public void setManageOrgMap(Map<String, Long> manageOrgMap) {
        this.manageOrgMap = manageOrgMap;
    }
}
