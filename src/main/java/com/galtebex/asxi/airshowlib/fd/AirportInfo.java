package com.galtebex.asxi.airshowlib.fd;

/** Airport information provider. */
public class AirportInfo {
    private GeoPosition pos;
    private int geoRefId;
    private String iata;
    private String icao;

    /**
     * Only the fd package creates instances. This one has a null position, so isValid() returns
     * false.
     */
    AirportInfo() {
        this.pos = null;
        this.geoRefId = -1;
        this.iata = null;
        this.icao = null;
    }

    AirportInfo(final GeoPosition pos, final int geoRefId, final String iata, final String icao) {
        this.pos = pos;
        this.geoRefId = geoRefId;
        this.iata = iata;
        this.icao = icao;
    }

    /**
     * Returns true if this is a valid airport; otherwise false is returned.
     * @return boolean
     */
    public boolean isValid() {
        // Validity depends on the position alone. The IATA and ICAO codes may still be null or
        // empty for a valid airport.
        return (pos != null) && pos.isValid();
    }

    /**
     * Returns the airport position.
     * @return GeoPosition
     */
    public GeoPosition getPosition() {
        return pos;
    }

    /**
     * Returns the airport geographical reference id.
     * @return int
     */
    public int getGeoRefId() {
        return geoRefId;
    }

    /**
     * Returns the airport International Air Transport Association code.
     * @return String
     */
    public String getIATA() {
        return iata;
    }

    /**
     * Returns the airport International Civil Aviation Organization code.
     * @return String
     */
    public String getICAO() {
        return icao;
    }
}
