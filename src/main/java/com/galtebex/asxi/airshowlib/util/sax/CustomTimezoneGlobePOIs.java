/*
 * Holds the timezone clock cities as a list of POIData built from geo IDs, kept in the order they
 * are added.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.POIData;

import java.util.ArrayList;
import java.util.List;

/**
 * Container object for Timezone clock cities
 *
 */
public class CustomTimezoneGlobePOIs {

    List<POIData> poiList = new ArrayList<POIData>(24);

    public List<POIData> getTimezoneCityList() {
        return poiList;
    }

    public void addTimezoneCity(int geoId) {
        // Only the geo ID is passed in, so both coordinate floats are set to zero.
        POIData poi = new POIData(geoId, 0.0f, 0.0f);
        poiList.add(poi);
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Timezone Cities: ");
        for (POIData poi : poiList) {
            b.append(Integer.toString(poi.getGeoID()));
            b.append(" ");
        }

        return b.toString();
    }

}
