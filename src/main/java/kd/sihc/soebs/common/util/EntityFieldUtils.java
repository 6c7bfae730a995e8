/*
 * Looks up an entity's fields by name in the platform's entity metadata cache.
 */
package kd.sihc.soebs.common.util;

import java.util.List;

import kd.bos.entity.EntityMetadataCache;

/**
 * 实体字段工具
 */
public final class EntityFieldUtils {

    private EntityFieldUtils() {
    }

    /**
     * The names of all fields of an entity, from the host's entity metadata.
     */
    public static List<String> getAllFields(String entityName) {
        // The entity name must exist in the metadata cache. The list is returned as the cache
        // provides it.
        return EntityMetadataCache.getDataEntityType(entityName).getProperties();
    }
}
