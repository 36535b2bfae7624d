/*
 * Opens the hidden settings at the discovery info scene and checks that the Diagnostics tab is
 * selected. It then reads the discovery table cell by cell, opens the scene a second time and runs
 * five seconds to check that the table is updated in place.
 */
package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The discovery info scene shows the engine's discovery table on the diagnostics page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class DiscoveryInfoTest {
    /**
     * Returns the text of one cell, with row and column counted from zero; it assumes each child
     * is a TableRow whose cells are TextViews.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void showsTheEnginesDiscoveryRows() throws Exception {
        AppStart.start(null);
        HiddenSettingsLayout hidden = Hidden.open(Scenes.DiscoveryInfo);
        AppStart.run(1000);
        assertTrue(hidden.isShown());
        assertTrue(shown(hidden, RadioButton.class, "Diagnostics").isChecked());
        shown(hidden, TextView.class, "Discovery info");

        TableLayout table = AppStart.find(AppStart.find(hidden, DiagnosticsLayout.class), TableLayout.class);
        // Three rows: row 0 is not read for text, while rows 1 and 2 hold the server and the
        // flight data source, each as label then value.
        assertEquals(3, table.getChildCount());
        assertEquals("Server", cell(table, 1, 0));
        assertEquals("none (standalone)", cell(table, 1, 1));
        // the flight data source that asxiconfig.xml names
        assertEquals("Flight data", cell(table, 2, 0));
        assertEquals("127.0.0.1:50066 on lo", cell(table, 2, 1));

        // chosen again and refreshed, the unchanged rows stay as they are
        TableRow first = (TableRow) table.getChildAt(0);
        Hidden.open(Scenes.DiscoveryInfo);
        AppStart.run(5000);
        assertEquals(3, table.getChildCount());
        // assertSame checks identity, so the first row must be the very same object, not an equal
        // row built anew.
        assertSame(first, table.getChildAt(0));
        assertTrue(table.isShown());
    }
}
