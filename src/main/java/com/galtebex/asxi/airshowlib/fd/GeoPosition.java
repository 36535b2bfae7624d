package com.galtebex.asxi.airshowlib.fd;

/** Geographical position provider. */
public class GeoPosition {
    public final static float LL_PER_DEG = 3600;
    private float lat;
    private float lon;

    GeoPosition() {
        this.lat = 0;
        this.lon = 0;
    }

    GeoPosition(final float lat, final float lon) {
        this.lat = lat;
        this.lon = lon;
    }

    GeoPosition(final int lat, final int lon) {
        // Raw units are 1/3600 degree, so 162000 gives 45.0.
        this.lat = (float)lat / LL_PER_DEG;
        this.lon = (float)lon / LL_PER_DEG;
    }

    /**
     * Returns true if the position is valid; otherwise false is returned.
     * @return boolean
     */
    public boolean isValid() {
        // Exactly 0 in either coordinate counts as invalid, as does a latitude of 91 or more or a
        // longitude of 181 or more.
        return (this.lat != 0)
            && (this.lon != 0)
            && (this.lat < 91)
            && (this.lon < 181);
    }

    /**
     * Returns the latitude of the position.
     * @return float
     */
    public float latitude() {
        return this.lat;
    }

    /**
     * Returns the longitude of the position.
     * @return float
     */
    public float longitude() {
        return this.lon;
    }
}
