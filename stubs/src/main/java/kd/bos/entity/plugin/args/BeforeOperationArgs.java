// Stand-in for the host platform: see the class comment below.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in for the host platform: the data entities of an operation that passed validation, before its
 * transaction.
 */
public class BeforeOperationArgs extends BeginOperationTransactionArgs {

    private final List<ExtendedDataEntity> validExtDataEntities;

    public BeforeOperationArgs(DynamicObject[] dataEntities, List<ExtendedDataEntity> validExtDataEntities) {
        super(dataEntities);
        this.validExtDataEntities = validExtDataEntities;
    }

    public List<ExtendedDataEntity> getValidExtDataEntities() {
        return validExtDataEntities;
    }
}
