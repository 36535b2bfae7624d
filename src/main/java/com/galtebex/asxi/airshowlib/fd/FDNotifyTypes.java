package com.galtebex.asxi.airshowlib.fd;

/** Flight Data Notification Types. */
public enum FDNotifyTypes {
    /**
     * Unknown type
     */
    Unknown(0),

    /**
     * Update type
     */
    Periodic(1),

    /**
     * Departed type
     */
    Dept(2),

    /**
     * Destination changed type
     */
    Dest(3),

    /**
     * Flight state changed type
     */
    FltState(4),

    /**
     * Waypoint changed type
     */
    WayPts(5),

    /**
     * Flight number changed type
     */
    FltNum(6),

    /**
     * Destination temperature changed type
     */
    DestTemp(7),

    /**
     * Destination Wx changed type
     */
    DestWx(8),

    /**
     * ACARS Phase ID changed type
     */
    AcarsPhaseId(9),

    /**
     * End of Flight data type
     */
    EOF(10),

    /**
     * Profile mode changed type
     */
    ProfileMode(11),

    /**
     * Flight data unavailable type
     */
    FltDataUnavailable(12),

    /**
     * Add past point type
     */
    PastPointAdded(13),

    /**
     * Route POIs changed type
     */
    RoutePOIsChanged(21),

    /**
     * All notification type
     */
    All(22),

    /**
     * Max type
     */
    Max(23)
    ;

    /**
     * This is the numeric value used on the wire. Values 14 to 20 are not assigned, so ordinal()
     * no longer matches it from RoutePOIsChanged onward.
     */
    private final int _index;

    FDNotifyTypes(int index) {
        this._index = index;
    }

    /**
     * Returns the notify type integer.
     * @return int
     */
    public int getValue() {
        return _index;
    }

    /**
     * Returns the notify type for an integer.
     * @param i int
     * @return FDNotifyTypes
     */
    public static FDNotifyTypes fromInteger(int i) {
        // Linear search over all constants. Any number without a matching constant, including 14
        // to 20 and negatives, maps to Unknown rather than null.
        for (FDNotifyTypes b : FDNotifyTypes.values()) {
            if ((b.getValue() == i))
                return b;
        }

        return FDNotifyTypes.Unknown;
    }
}
