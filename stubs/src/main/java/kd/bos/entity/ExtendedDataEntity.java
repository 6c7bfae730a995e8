// Stand-in for the host platform: see the class comment below.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: a data entity of an operation as validators see it, with its row.
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    private final int dataEntityIndex;

    private String billNo;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }
}
