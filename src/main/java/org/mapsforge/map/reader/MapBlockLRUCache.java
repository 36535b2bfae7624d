/*
 * Fixes the generic LRU cache to block-spec keys and byte-array values.
 */
package org.mapsforge.map.reader;

import org.mapsforge.core.util.LRUCache;

class MapBlockLRUCache extends LRUCache <MapBlockSpec, byte[]> {
    public MapBlockLRUCache(int capacity) {
        super(capacity);
    }
}
