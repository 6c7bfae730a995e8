// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity.entity;

import java.io.Serializable;

/**
 * Stand-in for the host platform: whether a data entity was read from the store.
 */
public class DataEntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
