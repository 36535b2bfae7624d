package org.mapsforge.map.reader;

/**
 * Told by TileServerStatus when the street-map server status changes: STATUS_UNKNOWN, STATUS_UP or
 * STATUS_DOWN.
 */
public interface TileServerStatusCallback {
    void statusChanged(int status);
}
