// Stand-in for the host platform: see the class comment below.
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: what the history service is asked to store as new versions.
 */
public class HisCreateVersionParam {

    private String entityNumber;

    private List<DynamicObject> dataList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }
}
