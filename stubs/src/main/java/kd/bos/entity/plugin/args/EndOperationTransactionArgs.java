// Stand-in for the host platform: see the class comment below.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: the data entities of an operation, at the end of its transaction.
 */
public class EndOperationTransactionArgs extends BeginOperationTransactionArgs {

    public EndOperationTransactionArgs(DynamicObject[] dataEntities) {
        super(dataEntities);
    }
}
