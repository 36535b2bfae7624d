/*
 * Keeps one process-wide tile server status and a list of listeners in static fields; instances
 * only give access to them. setServerStatus calls every registered callback when the status
 * changes, and all access locks on the class object.
 */
package org.mapsforge.map.reader;

import java.util.ArrayList;
import java.util.List;

public class TileServerStatus {

    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_UP = 0;
    public static final int STATUS_DOWN = 1;

    private static List<TileServerStatusCallback> callbacks = new ArrayList<>();
    private static int serverStatus = STATUS_UNKNOWN;

    public TileServerStatus() {
    }

    public synchronized int getServerStatus() {
        synchronized (TileServerStatus.class) {
            return (serverStatus);
        }
    }

    public void registerCallback(TileServerStatusCallback callback) {
        synchronized (TileServerStatus.class) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(TileServerStatusCallback callback) {
        synchronized (TileServerStatus.class) {
            callbacks.remove(callback);
        }
    }

    /**
     * Callbacks run while the class lock is held and are called before the new value is stored.
     */
    public static synchronized void setServerStatus(int status) {
        if (status != serverStatus) {
            for (TileServerStatusCallback cb : callbacks) {
                cb.statusChanged(status);
            }
        }
        serverStatus = status;
    }

}
