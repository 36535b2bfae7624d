/*
 * Wraps an LRU cache that maps block specs to raw block bytes, so that all access goes through one
 * lock. Each public method is synchronized on this instance except getImmediately, which just
 * calls the synchronized get. put rejects null keys and values and logs a warning when it replaces
 * an existing entry.
 */
package org.mapsforge.map.reader;

import java.util.logging.Logger;

public class MapBlockCache {
    private static final Logger LOGGER = Logger.getLogger(MapBlockCache.class.getName());
    private MapBlockLRUCache lruCache;

    public MapBlockCache(int capacity) {
        lruCache = new MapBlockLRUCache(capacity);
    }

    public synchronized boolean containsKey(MapBlockSpec key) {
        return lruCache.containsKey(key);
    }

    /**
     * Empties the cache through purge; the instance can still be used afterwards.
     */
    public synchronized void destroy() {
        purge();
    }

    public synchronized byte[] get(MapBlockSpec key) {
        return lruCache.get(key);
    }

    public synchronized int getCapacity() {
        return lruCache.capacity;
    }

    public byte[] getImmediately(MapBlockSpec key) {
        return get(key);
    }

    public synchronized void purge() {
        lruCache.clear();
    }

    public synchronized void put(MapBlockSpec key, byte[] value) {
        if (key == null)
            throw new IllegalArgumentException(
                    "key must not be null");

        if (value == null)
            throw new IllegalArgumentException(
                    "data must not be null");

        // A non-null previous value means the key was already cached; the new bytes replace it and
        // the overwrite is only logged.
        if (lruCache.put(key, value) != null)
            LOGGER.warning(
                    "overwriting cached entry: " + key);
    }
}
