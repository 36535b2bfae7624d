/*
 * Shows a scrollable list of POI cities for one region and draws a movable highlight bitmap over
 * one row for key-driven navigation. setRegionId picks the row data and hands it to a
 * POIItemIndexedArrayAdapter, creating the adapter on first use. That data is a per-region list
 * from tzCities, the full list built by initWorldClockCityList with departure, destination and
 * other special rows prepended, or a POIItemsManager list. tabNavInputEvent turns Up and Down keys
 * into moveHighlight calls, with a Handler repeating the move at a growing step while the key is
 * held. dispatchDraw paints the highlight after the rows, and the static state and
 * lastSelectedRegionId let a new instance return to the previous region and scroll position.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List of POI cities for a region, with a highlight for tabbed navigation
 */
@SuppressLint("ViewConstructor")
public class POIItemListView extends ListView {
    private static final String TAG = "WorldClockCityListView";

    /*
    * Class data
    */
    public static Parcelable state = null;
    /**
     * Region last passed to setRegionId; together with the saved state it is reused when the
     * constructor is called with bDefaultRegion false.
     */
    public static int lastSelectedRegionId;
    private int nRegionId = -100;
    /**
     * Full list with prepended rows, filled only when tzCities is null.
     */
    private ArrayList<POICityItem> cities = null;
    /**
     * Per-region lists indexed by region id; when present they replace the POIItemsManager lookup.
     */
    private ArrayList<ArrayList<POICityItem>> tzCities = null;
    /**
     * Adapter position of the separator row; 0 means none.
     */
    private int nImageRow = 0;
    /**
     * Count of rows inserted at the top of the full list, separator included.
     */
    private int nPrependCount = 0;
    private int nCurrGeoRefId = -5;
    /**
     * A float so that fractional steps from the accelerating key repeat build up; it is truncated
     * to an int wherever a row is needed.
     */
    private float fHighlightedRow = 0;
    private POISelector.POISelectType poiType;
    /**
     * Passed on to the adapter to decide which rows get the highlight image and stay clickable.
     */
    ArrayList<Integer> excludedItems = null;

    /*
    * Pointer to the current Cities to display
    */
    private ArrayList<POICityItem> currCities = null;

    /*
    * Tabbed navigation
    */
    private boolean bDisplayHighlight = false;
    /**
     * Drawn stretched over the highlighted row; if it can't be loaded, no highlight appears.
     */
    private Bitmap mHighlightBitmap = null;

    /*
    * Private class data
    */
    private Handler m_pScrollWaitHandler = null;
    /**
     * Hold flags for Up and Down; a new repeat starts only when neither is set.
     */
    private boolean m_bDownPressed = false;
    private boolean m_bUpPressed = false;
    /**
     * Rows moved per step; reset to 1 on each new press and grown by 0.05 on each repeat.
     */
    private float m_fMoveIncrement = 1f;

    public POIItemListView(Context context, int nRegionId, POISelector.POISelectType poiType,
                           ArrayList<ArrayList<POICityItem>> tzCities, ArrayList<Integer> excludedItems, boolean bDefaultRegion, int nCurrGeoRefId) {
        // Wrapping the context applies the app theme to the list.
        super(new ContextThemeWrapper(context, R.style.AppTheme));
        this.excludedItems = excludedItems;
        this.tzCities = tzCities;
        this.poiType = poiType;
        this.nCurrGeoRefId = nCurrGeoRefId;
        try {
		/*
		* ListView style parameters
	     */
            setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Rows touch, with no divider line between them.
            setDivider(null);
            setDividerHeight(0);

		/*
		* Enable scrollbar
	     */
            setVerticalScrollBarEnabled(true);
            // Keeps the scrollbar visible instead of letting it fade out.
            setScrollbarFadingEnabled(false);

		/*
		 * Load highlight bitmap
		 */
            String sPath = NativeInterface.getResource(POISelectionByRegionView.getCitySelectorResourcePath()
                    + "hilight_city_highlight.png", true);
            // Without a resource path the bitmap stays null, and dispatchDraw draws nothing.
            if (null != sPath)
                mHighlightBitmap = ImageCache.getBitmap(sPath);

		/*
		 * Initialize UI lists
		 */
            if (null == tzCities) {
                // The full list is needed only when there are no per-region lists.
                initWorldClockCityList();
            }

		/*
		 * Use the given region id, or the last selected region id when returning
		 */
            if (bDefaultRegion) {
                // Region 0 is the first per-region list; otherwise the caller's region id is used.
                // Because this.nRegionId is set first, setRegionId rebuilds here only because no
                // adapter exists yet.
                int nDefaultRegionId = tzCities != null ? 0 : nRegionId;
                this.nRegionId = nDefaultRegionId;
                setRegionId(nDefaultRegionId);
            } else {
                /*
                * This is returning to the previous page to a specific city
                 */
                setRegionId(lastSelectedRegionId);
                // Restores the saved scroll position after the adapter for the previous region is
                // in place.
                onRestoreInstanceState(state);
            }

        } catch (Exception ex) {
            // Any exception is only logged, so the view can be left without an adapter.
            Log.e(TAG, "ctr, Exception: %s", ex.toString());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the highlight bitmap lands over the row.
        super.dispatchDraw(canvas);
        if (bDisplayHighlight) {
		/*
		 * Pick the appropriate highlight image for tabbed navigation and draw
		 */
            if ((null != mHighlightBitmap)
                    && (((int) fHighlightedRow) >= 0)
                    && ((int) fHighlightedRow) < getAdapter().getCount()) {

			/*
			 * Always use the highlighted color
			 */
                int nListRow = ((int) fHighlightedRow) - getFirstVisiblePosition();
                // Adapter positions are turned into child indexes by subtracting the first visible
                // position; for example, row 12 with position 9 at the top is child 3. A row
                // scrolled out of view has no child, so nothing is drawn.
                View vwListRow = getChildAt(nListRow);
                if (null != vwListRow) {
                    Rect rectDst = new Rect(vwListRow.getLeft(), vwListRow.getTop(), vwListRow.getRight(),
                            vwListRow.getBottom());
                    // A null source rect scales the whole bitmap to the row's bounds.
                    canvas.drawBitmap(mHighlightBitmap, null, rectDst, null);
                }
            }
        }
    }

    /**
     * Fill in the list with the cities of a region
     *
     * @param nRegionId
     */
    public void setRegionId(int nRegionId) {

        Log.v(TAG, String.format(Locale.US, ":setRegionId(T) %d,%d", nRegionId, this.nRegionId));
        // Rebuilds only when the region changes or no adapter exists yet, so repeat calls for the
        // same region keep the scroll position.
        if ((nRegionId != this.nRegionId) || (null == getAdapter())) {
		/*
		* Fill in the list view with data
		 */
            POIItemIndexedArrayAdapter cityArrayAdapter = (POIItemIndexedArrayAdapter) getAdapter();
            this.nRegionId = nRegionId;
            lastSelectedRegionId = nRegionId;
            if (null != tzCities) {
                // Cloned so that the adapter clearing or refilling its backing list doesn't alter
                // the stored per-region list.
                currCities = (ArrayList<POICityItem>) tzCities.get(this.nRegionId).clone();
                nImageRow = 0;
            } else {
                Log.v(TAG, String.format(Locale.US, ":setRegionId(3) %d", this.nRegionId));
                // -1 selects the full list with the prepended rows.
                if (-1 == this.nRegionId) {
                    currCities = (null != cities) ? (ArrayList<POICityItem>) cities.clone() : null;
                } else {
                    currCities = POIItemsManager.getPOIList(this.nRegionId, poiType);
                }
                // Only the full list has a separator. Each prepended row is inserted at index 0,
                // so the separator ends up last of them, at nPrependCount - 1; with departure,
                // destination and separator that is position 2.
                nImageRow = 0;
                // The full list has the separator after the prepended rows
                if (this.nRegionId == -1)
                    nImageRow = nPrependCount - 1;
            }

            // Clear list
            if (null != cityArrayAdapter) {
                // Reusing the adapter keeps its selection and exclusion settings; the list is then
                // scrolled back to the top.
                cityArrayAdapter.newList(currCities, nImageRow);
                setSelection(0);
            } else {
                /*
                * No adapter yet, create one
                */
                setAdapter(new POIItemIndexedArrayAdapter(getContext(), android.R.layout.simple_list_item_1,
                        currCities, nImageRow, excludedItems, nCurrGeoRefId));
            }
        }
    }

    /**
     * Get info for current city item
     *
     * @param nInx
     * @return
     */
    public POICityItem getWorldClockCityItem(int nInx) {
        // Returns null when no list is loaded or the index is past the end.
        return null != currCities && nInx < currCities.size() ? currCities.get(nInx) : null;
    }


    /**
     * Initialize static data
     */
    private void initWorldClockCityList() {
        try {
            // Reset so that a second build doesn't add to an old count.
            nPrependCount = 0;

            cities = POIItemsManager.getPOIList(-1, poiType);

            if (poiType != POISelector.POISelectType.POI_City_Search) {
                // Rows are inserted at index 0, so each later insertion sits above the earlier
                // ones. The row with geo ref id 0 is the separator, which moveHighlight recognises
                // by that id.
                cities.add(0, new POICityItem(0, 0, "", ""));
                nPrependCount++;      //  Account for separator
                // The destination row is added only when flight data reports a destination.
                if (StateEngine.getFlightDataStatus() != StateChangeListener.FlightDataStatus.NoDestination) {
                    String sDestination = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DestinationCity.getId());
                    cities.add(0, new POICityItem(POISelectionByRegionView.GEOREF_DESTINATION, 0, sDestination, ""));
                    nPrependCount++;
                }
                String sDeparture = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DepartureCity.getId());
                cities.add(0, new POICityItem(POISelectionByRegionView.GEOREF_DEPARTURE, 0, sDeparture, ""));
                nPrependCount++;
            } else if (POIItemsManager.isDepartureCityAvailable && POIItemsManager.isDestinationCityAvailable) {
                // City search gets departure and destination rows only when both cities are
                // available, using their geo ref ids from freshly updated flight data instead of
                // the fixed constants.
                FlightData mFDData = new FlightData();
                mFDData.update();
                cities.add(0, new POICityItem(0, 0, "", ""));
                nPrependCount++;
                String sDestination = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DestinationCity.getId());
                cities.add(0, new POICityItem(mFDData.getDestinationInfo().getGeoRefId(), 0, sDestination, ""));
                nPrependCount++;
                String sDeparture = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DepartureCity.getId());
                cities.add(0, new POICityItem(mFDData.getDepartureInfo().getGeoRefId(), 0, sDeparture, ""));
                nPrependCount++;
            }
            // RLI and Makkah each add one more row above the departure row, which also counts
            // toward nPrependCount. Example: RLI with a destination gives closest, departure,
            // destination and separator, so the separator sits at position 3.
            if (poiType == POISelector.POISelectType.RLI) {
                String sClosestCity = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.ClosestCity.getId());
                cities.add(0, new POICityItem(POISelectionByRegionView.GEOREF_CLOSEST, 0, sClosestCity, ""));
                nPrependCount++;
            }
            if (poiType == POISelector.POISelectType.Makkah) {
                String sCurrentLocation = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MAKKAH_CurrentLocation.getId());
                cities.add(0, new POICityItem(POISelectionByRegionView.GEOREF_CURRENT_LOCATION, 0, sCurrentLocation, ""));
                nPrependCount++;
            }
            cities.trimToSize();
        } catch (Exception ex) {
            Log.e(TAG, "initWorldCities, Exception: %s", ex.toString());
        }
    }

    /**
     * Moves fHighlightedRow by up to m_fMoveIncrement rows without passing either end, scrolls it
     * into view and redraws. Returns false when it is already at the end in that direction.
     */
    boolean moveHighlight(boolean bMoveUp) {
		/*
		* Get the row we want to move the highlight to
		 */
        float fRowsToMove = Math.min(m_fMoveIncrement,
                bMoveUp ? fHighlightedRow : (((float) getAdapter().getCount()) - fHighlightedRow - 1f));
        // Example: with 10 rows, the highlight at 8.0 and an increment of 1.3 moving down, the
        // step is min(1.3, 1) = 1, so the highlight lands on row 9; at row 9 the step is 0 and
        // nothing moves.
        if (0 >= fRowsToMove)
            return false;
        // Fractional steps accumulate, and the row used is the truncated value: from row 0, steps
        // of 1.05 give 1.05 (row 1) and then 2.1 (row 2).
        fHighlightedRow = (bMoveUp ? (fHighlightedRow - fRowsToMove) : (fHighlightedRow + fRowsToMove));

        // Skip the separator row
        if (currCities.get((int) fHighlightedRow).getGeoRefId() == 0)
            fHighlightedRow += bMoveUp ? -1 : 1;

		/*
		 * List needs to scroll to this row, necessary before we do the highlight
		 */
        if ((int) fHighlightedRow < getFirstVisiblePosition()) {
            // Above the visible range: the row is placed where the first visible row now starts,
            // which scrolls the list up.
            View vwListRow = getChildAt(0);
            setSelectionFromTop((int) fHighlightedRow, vwListRow.getTop());
        } else if ((int) fHighlightedRow >= getLastVisiblePosition()) {
            // At or below the last visible row: the row is placed at the top of the second-to-last
            // visible child, so it lands near the bottom edge.
            View vwListRow = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition() - 1);
            setSelectionFromTop((int) fHighlightedRow, vwListRow.getTop());
        } else {
		/*
		 * Scroll to the highlighted row
		 */
            smoothScrollToPosition((int) fHighlightedRow);
        }

        // Forces dispatchDraw to repaint the highlight at the new row.
        invalidate();
        return true;
    }

    /**
     * tabNavInputEvent
     * <p/>
     * For implementing tabbed navigation inside the views
     *
     * @param eFnKey
     * @param bPressed
     * @return
     */
    public boolean tabNavInputEvent(KeyMap.Function eFnKey, boolean bPressed) {
		/*
		* MPU acts on pressed keys, other hardware on released keys
		 */
        boolean bContinueWithKey = HardwareCapabilities.isMPU() ? bPressed : bPressed ? false : true;

        // On MPU hardware keys act on press and elsewhere on release; bContinueWithKey is true
        // only for the event that applies.
        switch (eFnKey) {
            case Enter:
			/*
			 * Only rows that are not marked clickable are clicked
			 */
                View clickedRow = getAdapter().getView((int) fHighlightedRow, null, null);
                // The adapter builds a fresh row view for the highlighted position only so its
                // clickable flag can be read. Rows the adapter left non-clickable are passed to
                // performItemClick, and false is returned after the click.
                if (bContinueWithKey && !clickedRow.isClickable()) {
                    performItemClick(clickedRow, (int) fHighlightedRow, getAdapter().getItemId((int) fHighlightedRow));
                    return false;
                }
                break;

            case Left:
            case Right:
                // Left and Right return false on the acting event and true on the other one.
                if (bContinueWithKey)
                    return false;
                break;

            case Up:
                // Releasing Up removes every pending repeat from the handler and clears the flag,
                // which also stops a repeat that is already running.
                if (!bPressed) {
                    if (null != m_pScrollWaitHandler)
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    m_bUpPressed = false;
                } else if (!m_bUpPressed && !m_bDownPressed) {

                    // A press starts a repeat only when neither direction is held, so pressing
                    // Down while Up is held does nothing.
                    m_fMoveIncrement = 1f;

                    // Handler for accelerating key repeat
                    m_bUpPressed = true;
                    // The first move happens at once; the handler only adds the repeats.
                    moveHighlight(true);

                    m_pScrollWaitHandler = new Handler();
                    m_pScrollWaitHandler.post(new Runnable() {

                        boolean bFirstRun = true;

                        @Override
                        public void run() {

                            // The first run only schedules the next one a second later, so holding
                            // the key gives one move, a pause, and then a move every 40 ms.
                            if (bFirstRun) {
                                // Wait 1 sec before start
                                bFirstRun = false;
                                m_pScrollWaitHandler.postDelayed(this, 1000);
                            } else if (m_bDownPressed || m_bUpPressed) {
                                MainApp.resetMenuTimer(POISelector.getAirshowMenu());

                                // The step grows by 0.05 per repeat, so after 20 repeats it is
                                // about 2 and the highlight moves two rows at a time.
                                m_fMoveIncrement += 0.05f;
                                moveHighlight(true);

                                m_pScrollWaitHandler.postDelayed(this, 40);
                            }
                        }
                    });
                }
                break;

            case Down:
                // Down mirrors Up in the opposite direction; its repeat also resets the settings
                // menu timer.
                if (!bPressed) {
                    if (null != m_pScrollWaitHandler)
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    m_bDownPressed = false;
                } else if (!m_bDownPressed && !m_bUpPressed) {

                    m_fMoveIncrement = 1f;

                    // Handler for accelerating key repeat
                    m_bDownPressed = true;
                    moveHighlight(false);

                    m_pScrollWaitHandler = new Handler();
                    m_pScrollWaitHandler.post(new Runnable() {

                        boolean bFirstRun = true;

                        @Override
                        public void run() {

                            if (bFirstRun) {
                                // Wait 1 sec before start
                                bFirstRun = false;
                                m_pScrollWaitHandler.postDelayed(this, 1000);
                            } else if (m_bDownPressed || m_bUpPressed) {
                                MainApp.resetMenuTimer(POISelector.getAirshowMenu());
                                MainApp.resetMenuTimer(POISelector.getSettingsMenu());

                                m_fMoveIncrement += 0.05f;
                                moveHighlight(false);

                                m_pScrollWaitHandler.postDelayed(this, 40);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

		/*
		 * Normal path
		 */
        return (true);
    }

    /**
     * Highlight the first item
     */
    public void setHighlightToFirstItem() {
        // Moves the highlight and the list selection to position 0; the highlight is drawn only
        // while bDisplayHighlight is set.
        fHighlightedRow = 0;
        setSelection((int) fHighlightedRow);
        invalidate();
    }

    /**
     * Highlight the last item
     */
    public void setHighlightToLastItem() {
        // With an empty adapter this gives -1, which dispatchDraw's range check ignores.
        fHighlightedRow = getAdapter().getCount() - 1;
        setSelection((int) fHighlightedRow);
        invalidate();
    }

    /**
     * clearTabNavHighlight
     * <p/>
     * Cease high light display
     */
    public void clearTabNavHighlight() {
        // The row index is kept so that restoreTabNavHighlight can bring back the same row.
        bDisplayHighlight = false;
        invalidate();
    }

    /**
     * restoreTabNavHighlight
     * <p/>
     * Turn highlight display on again - keep the highlighted row or move to the last item
     */
    public void restoreTabNavHighlight() {
        bDisplayHighlight = true;
        // If the list has shrunk, the highlight moves to the last row; for example, row 15 with 10
        // rows becomes row 9.
        if (fHighlightedRow > getAdapter().getCount() - 1) {
            setHighlightToLastItem();
        } else {
            /*
            * Select the highlighted row
	         */
            setSelection((int) fHighlightedRow);
            invalidate();
        }
    }
}
