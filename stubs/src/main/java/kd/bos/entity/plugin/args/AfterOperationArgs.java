// Stand-in for the host platform: see the class comment below.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: the data entities of an operation, after its transaction.
 */
public class AfterOperationArgs extends BeginOperationTransactionArgs {

    public AfterOperationArgs(DynamicObject[] dataEntities) {
        super(dataEntities);
    }
}
