// Stand-in for the host platform: see the class comment below.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * Stand-in for the host platform: entity metadata. An entity's fields are those its rows in the store show.
 */
public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName);
    }
}
