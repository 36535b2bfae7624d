package com.galtebex.asxi.airshowlib.fd;

import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Flight data notifier class. */
public class FlightDataNotifier {
    private final static String TAG = "FlightDataNotifier";
    private final static int INIT_ELEMENT_COUNT = 5;

    /**
     * The list is synchronized, but iterating it must still hold the list's own lock, as
     * Collections.synchronizedList requires; doNotify does this.
     */
    private static List<FlightDataListener> fdListeners =
        Collections.synchronizedList(new ArrayList<FlightDataListener>(INIT_ELEMENT_COUNT));

    private static AirshowMessageHandler msgHandler = null;

    /**
     * Sets the message handler.
     * @param handler AirshowMessageHandler
     */
    public static void setMessageHandler(final AirshowMessageHandler handler) {
        FlightDataNotifier.msgHandler = handler;
    }

    /**
     * FlightDataListener::onFlightDataNotify() registrar.
     * Adds a FlightDataListener instance to the list of notifiees
     * if it is not already in the list.
     * @param fdListener {@link FlightDataListener}
     */
    public static void register(final FlightDataListener fdListener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // notification.
        if ((fdListener != null) && !fdListeners.contains(fdListener)) {
            fdListeners.add(fdListener);
        }
    }

    /**
     * Removes the FlightDataListener instance from the notifiee list if it exists.
     * @param fdListener {@link FlightDataListener}
     */
    public static void unregister(final FlightDataListener fdListener) {
        if (fdListener != null) {
            fdListeners.remove(fdListener);
        }
    }

    /**
     * Removes all registered listeners.
     */
    public static void removeAll() {
        fdListeners.clear();
    }

    /** Passes a flight data notification message to the message handler, if one is set. */
    public static void flightDataReceived(final int notifyType) {
        // The message is dropped silently when no handler is set.
        AirshowMessage msg = new AirshowMessage(
            AirshowMessage.MessageType.FlightDataNotify,
            notifyType
        );
        if (msgHandler != null) {
            msgHandler.processMessage(msg);
        }
    }

    /**
     * Updates the FlightData with data read from NativeInterface and
     * notifies all FlightDataListeners.
     * @param notifyType int
     */
    public static void doNotify(final int notifyType) {
        // Listeners run while the list lock is held, so register and unregister calls from other
        // threads wait until every listener returns.
        synchronized (fdListeners) {
            // Get flight data
            final FlightData fd = new FlightData();
            // One snapshot is read per notification and shared by all listeners.
            fd.update();

            for (Iterator<FlightDataListener> i = new ArrayList<FlightDataListener>(fdListeners).iterator(); i.hasNext();) {
                // A listener that throws any Exception is removed and never notified again. The
                // remaining listeners are still called.
                FlightDataListener fdListener = i.next();
                try {
                    fdListener.onFlightDataNotify(FDNotifyTypes.fromInteger(notifyType), fd);
                }
                catch (Exception e) {
                    // Remove listener
                    fdListeners.remove(fdListener);
                    Log.e(TAG, "doNotify(%d) failed with exception: %s", notifyType, e.getMessage());
                }
            }
        }
    }
}
