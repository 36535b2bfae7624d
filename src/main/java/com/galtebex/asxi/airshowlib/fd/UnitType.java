package com.galtebex.asxi.airshowlib.fd;

/** Unit types. */
public enum UnitType {
    /**
     * English units: miles/hours, feet, fahrenheit
     */
    ENGLISH,

    /**
     * Metric units: kilometers/hours, meters, celsius
     */
    METRIC,

    /**
     * Nautical units: knots, nautical miles
     */
    NAUTICAL
}
