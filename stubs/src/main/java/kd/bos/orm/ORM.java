// Stand-in for the host platform: see the class comment below.
package kd.bos.orm;

import host.Store;

/**
 * Stand-in for the host platform: the ORM, here only for new ids.
 */
public final class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.nextId();
    }
}
