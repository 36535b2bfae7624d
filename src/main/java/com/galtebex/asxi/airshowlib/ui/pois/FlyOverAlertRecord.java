/*
 * Plain data for one fly-over alert, queued and displayed by FlyOverAlert.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

public class FlyOverAlertRecord {
    public int geoRefId;
    public FlyOverAlert.FlyOverAlertDirection direction;
    public double distance;
    public double timeTo;
    public int numClustered;
}
