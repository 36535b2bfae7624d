/*
 * Reads the place data behind the panels and the selector straight from the content that
 * AppStart.prepareContent sets up before each test, without starting the app. The tests query
 * POIItemsManager for region and time zone lists, read FodorRecord world guide entries by geo ID
 * and language, and call POISelector.selectPOI with parameters it refuses, checking that it
 * returns false and stays inactive.
 */
package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.widget.FrameLayout;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.ui.pois.POIItemsManager;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector.POISelectType;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.util.FodorImageRecord;
import com.galtebex.asxi.airshowlib.util.FodorRecord;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The place data the panels and the selector rest on, read from the content without a start. */
@RunWith(RobolectricTestRunner.class)
public class PoiRulesTest {
    @Before
    public void content() throws Exception {
        // Runs before every test, so each one reads the same content.
        AppStart.prepareContent();
    }

    @Test
    public void regionsAreThoseWithCitiesForThePurpose() {
        // Only regions holding a city for the purpose are listed: the Makkah selector offers a
        // single region, the RLI selector five.
        assertEquals(Arrays.asList("Middle East"), names(POIItemsManager.getRegionList(POISelectType.Makkah)));
        assertEquals(5, POIItemsManager.getRegionList(POISelectType.RLI).size());
    }

    @Test
    public void timeZoneCitiesAreThoseOfTheSameZone() {
        List<String> cities = new ArrayList<>();
        // The cities of 1001's zone come back in this order, London and then Manchester.
        for (POICityItem city : POIItemsManager.getTimezonePOIList(1001)) cities.add(city.getCityName());
        assertEquals(Arrays.asList("London", "Manchester"), cities);
        // The call above also fills the last region ids; key 2 maps to 0, and the -1 default would
        // show if the key were missing.
        assertEquals(0, POIItemsManager.getLastTimezonePOIListRegionIds().get(2, -1));
        // a city the content does not know is dropped from the time zone cities
        List<POIData> kept = POIItemsManager.validateTimezoneCityList(Arrays.asList(new POIData(9999, 0, 0), new POIData(1005, 0, 0)));
        // Of 9999 and 1005, only 1005 is kept.
        assertEquals(1, kept.size());
        assertEquals(1005, kept.get(0).getGeoID());
    }

    @Test
    public void worldGuideRecordHoldsImagesAndTexts() {
        // Records are built from a geo ID and a language code, here "en".
        FodorRecord london = new FodorRecord(1001, "en");
        List<String> images = new ArrayList<>();
        for (FodorImageRecord image : london.GetFodorRecords()) images.add(image.GetFileName() + ":" + image.GetCaption());
        // Images keep their order, each read back with its file name and caption.
        assertEquals(Arrays.asList("wg_1001_1.png:The Thames at Westminster", "wg_1001_2.png:Tower Bridge"), images);
        assertEquals("Capital of the United Kingdom, on the River Thames.", london.GetOverView());
        assertEquals("Museums, parks and markets.", london.GetSights());
        // London has images and an overview but no features.
        assertFalse(london.HasFeatures());
        FodorRecord newYork = new FodorRecord(1002, "en");
        // New York, 1002, has neither images nor an overview.
        assertFalse(newYork.HasImages() || newYork.HasOverview());
    }

    @Test
    public void selectorRefusesParametersItDoesNotKnow() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Both callbacks are empty, since no call below is meant to get as far as a selection.
        POISelectClientInterface client = new POISelectClientInterface() {
            @Override
            public void onPOISelected(POICityItem poiCity, long id, boolean addPOI, Point pt) {}

            @Override
            public boolean isWorldClocksCitiesEditor() { return false; }
        };
        // Datum 3 for RLI, datum 1 for Makkah and no datum for the time zone are each refused with
        // false; CitySelectorTest opens RLI with 1 or 2, Makkah with no datum and the time zone
        // with a geo ID.
        assertFalse(POISelector.selectPOI(parent, client, POISelectType.RLI, new int[] { 3 }));
        assertFalse(POISelector.selectPOI(parent, client, POISelectType.Makkah, new int[] { 1 }));
        assertFalse(POISelector.selectPOI(parent, client, POISelectType.Timezone, null));
        // After three refusals no selector is left active.
        assertFalse(POISelector.isActive());
        // A geo ID the content does not know gives null rather than an empty list.
        assertNull(POIItemsManager.getTimezonePOIList(9999));
    }

    private static List<String> names(List<POIRegionItem> regions) {
        List<String> out = new ArrayList<>();
        for (POIRegionItem region : regions) out.add(region.getName());
        return out;
    }
}
