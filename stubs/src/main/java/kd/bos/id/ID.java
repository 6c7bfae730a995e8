// Stand-in for the host platform: see the class comment below.
package kd.bos.id;

import host.Store;

/**
 * Stand-in for the host platform: new ids, from the store's one rising sequence.
 */
public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return Store.nextId();
    }
}
