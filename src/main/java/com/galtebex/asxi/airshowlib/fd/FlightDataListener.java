package com.galtebex.asxi.airshowlib.fd;

/** Flight data listener. */
public interface FlightDataListener {
    /**
     * Notification that new flight data is available.
     * @param fdNotifyType {@link FDNotifyTypes}
     * @param data {@link FlightData}
     */
    public void onFlightDataNotify(FDNotifyTypes fdNotifyType, FlightData data);
}
