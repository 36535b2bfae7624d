package com.galtebex.asxi.airshowlib.diag.networktest;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The network test table is built from the app's own row layout: inflated as is by the activity
 * it is the header with the column titles, filled in by the adapter it is a result row.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTestActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.nbtr_parent).getBackground()).getColor();
    }

    @Test
    public void tableShowsTitlesAreasAndTotals() {
        // created only: resuming would start the test thread, which drives the engine
        NetworkTestActivity activity = Robolectric.buildActivity(NetworkTestActivity.class).create().get();
        ListView list = activity.getListView();

        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(1, wrapped.getHeadersCount());
        View header = wrapped.getView(0, null, list);
        assertEquals("Area", text(header, R.id.nbtr_area));
        assertEquals("Files", text(header, R.id.nbtr_files));

        // 20 areas and the totals row; rows are numbered from 1 and alternate grey and white
        ListAdapter adapter = activity.getListAdapter();
        assertEquals(21, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("1", text(first, R.id.nbtr_num));
        assertEquals("Los Angeles", text(first, R.id.nbtr_area));
        assertEquals(0xFFE0E0E0, background(first));
        assertEquals(0xFFFFFFFF, background(adapter.getView(1, null, list)));
        // an area not yet tested shows no results, not the titles the layout carries
        assertEquals("", text(first, R.id.nbtr_files));

        View totals = adapter.getView(20, null, list);
        assertEquals("TOT", text(totals, R.id.nbtr_num));
        assertEquals("", text(totals, R.id.nbtr_area));
        assertEquals(0xFFCAE1FF, background(totals));

        // a row's warnings are its own: a clean row drawn into a recycled red row shows none
        ((TestResultModel) adapter.getItem(0)).setResults(3, 1000, 100, 1, 0);
        ((TestResultModel) adapter.getItem(1)).setResults(3, 1000, 100, 0, 0);
        View row = adapter.getView(0, null, list);
        assertEquals(0xFFFF3333, ((ColorDrawable) row.findViewById(R.id.nbtr_fails).getBackground()).getColor());
        row = adapter.getView(1, row, list);
        assertEquals(0, ((ColorDrawable) row.findViewById(R.id.nbtr_fails).getBackground()).getColor());
    }
}
