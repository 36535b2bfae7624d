package com.galtebex.asxi.airshowlib.ui.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Shown;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ticker: the engine's ticker items from the flight data, three at a time, each group on
 * screen for the ticker interval and its values kept live; the time to arrival beside them; and
 * the ad of the ad config when its period has come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class TickerTest {
    /** The texts of the fact group on screen, "AD" for an ad, "" for none. */
    static String shown(TickerView ticker) {
        for (int i = 0; i < ticker.getChildCount(); i++) {
            View v = ticker.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v instanceof TickerAdView) return "AD";
            if (v.getVisibility() == View.VISIBLE && v instanceof TickerItemGroupView) return Shown.texts(v);
        }
        return "";
    }

    @Test
    public void showsTheFlightFactsInTurnKeepsThemLiveAndShowsTheAd() throws Exception {
        AppStart.start(null);
        TickerView ticker = AppStart.find(MainApp.getMainView(), TickerView.class);
        FlightInfoView progress = AppStart.find(ticker, FlightInfoView.class);

        // the engine's ticker items are 0,3,6,1,10,11: two groups of three; every half second for 14 s
        Map<String, Set<String>> groups = new LinkedHashMap<>();
        Map<String, Integer> halfSeconds = new LinkedHashMap<>();
        for (int i = 0; i < 28; i++) {
            String s = shown(ticker);
            String labels = s.replaceAll("\\|[^|]*\\|[^|]*\\|", ";");
            if (!s.isEmpty()) {
                groups.computeIfAbsent(labels, k -> new HashSet<>()).add(s);
                halfSeconds.merge(labels, 1, Integer::sum);
            }
            AppStart.run(500);
        }
        String speedAltitude = "Ground speed;Altitude;Time to destination;";
        String distanceAir = "Distance to destination;Outside air temperature;Time (GMT);";
        assertEquals(halfSeconds.toString(), 2, groups.size());
        // each group stays on screen for (most of) its interval, not a second
        assertTrue(halfSeconds.toString(), halfSeconds.get(speedAltitude) >= 8 && halfSeconds.get(distanceAir) >= 8);
        // the climbing aircraft's speed and altitude change while their group is on screen
        assertTrue(groups.get(speedAltitude).toString(), groups.get(speedAltitude).size() >= 4);

        // beside them the time to arrival, as the engine has it
        String before = NativeInterface.getInfoItemsDef(new int[] { 6 })[0].split(";")[1];
        String arrival = Shown.texts(progress).replace("|", "");
        String after = NativeInterface.getInfoItemsDef(new int[] { 6 })[0].split(";")[1];
        assertTrue(arrival, arrival.equals(before + " to arrival") || arrival.equals(after + " to arrival"));

        // the ad config's ad (every minute, 10 s): its image, then the facts again
        int waited = 0;
        while (!shown(ticker).equals("AD") && waited < 80000) {
            AppStart.run(500);
            waited += 500;
        }
        assertEquals("AD", shown(ticker));
        ImageView image = null;
        for (int i = 0; i < ticker.getChildCount(); i++)
            if (ticker.getChildAt(i) instanceof TickerAdView && ticker.getChildAt(i).getVisibility() == View.VISIBLE)
                image = (ImageView) ((ViewGroup) ticker.getChildAt(i)).getChildAt(0);
        // the config names ad_sample.png with no English one (ad_sample_en.png): the plain one is shown
        Bitmap ad = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(NativeInterface.getResource("/asxig/customer_content/1280x800/ad_sample.png", false));
        assertNotNull(file);
        assertEquals(file.getWidth(), ad.getWidth());
        assertEquals(file.getHeight(), ad.getHeight());
        AppStart.run(9000);
        assertEquals("AD", shown(ticker));
        // at the end of a round of facts the ad stays until the next tick
        for (waited = 0; shown(ticker).equals("AD") && waited < 8000; waited += 500)
            AppStart.run(500);
        AppStart.run(1000);
        assertFalse(shown(ticker), shown(ticker).equals("AD") || shown(ticker).isEmpty());
    }
}
