package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the regions for one selection type, or a flat city list when a time zone list is handed
 * in. Each row shows its selection as a background drawable. The tab-navigation highlight is a
 * bitmap drawn over a row in dispatchDraw.
 */
public class POIRegionListView extends ListView {

  static private final String TAG = "CitySelectionByRegionView";          // helpful constant for logging...

  /**
   * These layout statics are shared by every instance. setCellInfo must run before the first row
   * is built, because getView reads the width and height of rectRegionRow.
   */
  private static Rectangle rectRegionRow = null;
  private static FontRecordInfo finfoRegionRow = null;
  private static int nTextIndent = 0;
  /**
   * This is static and rewritten by every constructor, so all instances use the direction of the
   * language current at the last construction.
   */
  private static boolean bRightToLeftText = false;
  private ArrayList<POIRegionItem> arrRegions = null;                    // List of regions in display order
  private String sSelImagePath = null;                                   // Path to the selection image
  private POISelectClientInterface vwClient = null;                      // Who is using us
  private Drawable selDrawable = null;                                   // our selection image
  private boolean bInit = true;                                          // used to default to 0 selection
  private boolean bResetPanel = true;
  /**
   * This holds the id given to doSelection. ArrayAdapter ids equal positions, so this is a row
   * position.
   */
  private long nSelectedRegionIdx = -1;                                  // index of selected region
  private boolean bIsTZList = false;                                     // Some lists are just city lists, no regions

  // Tab Navigation data/methods
  private float fHighlightedRow = 0; // The highlighted list row
  private boolean bDisplayHighlight = false; // Should we draw the highlight
  private Bitmap mHighlightBitmap = null; // Bitmap for tab-navigation
  /**
   * This is static, so it outlives the view and lets a new list restore the last clicked row. -1
   * means no row was clicked, and it is cleared again whenever a panel is built with bResetPanel
   * set.
   */
  public static int lastSelectedRegionIdx = -1;
  private Handler m_pScrollWaitHandler = null; // For handling smooth scrolling
  private boolean m_bDownPressed = false;
  private boolean m_bUpPressed = false;


  // ----------------------------------------------------------------
  // -- Adapter class
  // ----------------------------------------------------------------
  private class RegionListAdapter extends ArrayAdapter<POIRegionItem> {


    RegionListAdapter(final Context context) {
      super(context, android.R.layout.simple_list_item_1, arrRegions);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

      View view = convertView;
      if (view == null) {

        // A new row gets its text once here. Recycled rows get their text through the holder
        // below.
        view = Utilities.createTextView(getContext(), arrRegions.get(position).getName(), finfoRegionRow, rectRegionRow);
        view.setLayoutParams(new AbsListView.LayoutParams(rectRegionRow.getWidth(), rectRegionRow.getHeight()));
        view.setX(0);

        final TextView vw = (TextView) view;
        vw.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(bRightToLeftText ? 0 : nTextIndent, 0, bRightToLeftText ? nTextIndent : 0, 0);

        final ViewHolder holder = new ViewHolder();
        holder.vw = vw;
        view.setTag(holder);

        // See if this is a special case and we want to select the first item immediately
        if (bInit && 0 == position && -1 == POIRegionListView.lastSelectedRegionIdx) {
          // Select the first item
          doSelection(view, 0L);
          // This is cleared so the automatic selection of row 0 happens at most once per instance.
          bInit = false;
        }
      } else {

        // Update the text of the view...
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.vw.setText(arrRegions.get(position).getName());

        // Recycled views show the selection drawable only at the selected row. A kept selection
        // from the last panel is applied once.
        if (position == POIRegionListView.lastSelectedRegionIdx && !bResetPanel && position != nSelectedRegionIdx) {
          doSelection(view, POIRegionListView.lastSelectedRegionIdx);
        } else {
          view.setBackgroundDrawable(position == nSelectedRegionIdx ? selDrawable : null);
        }
      }

      return view;
    }

    // ----------------------------------------------------------------
    // -- ViewHolder to make scrolling faster
    // ----------------------------------------------------------------
    final class ViewHolder {

      TextView vw;
    }
  }

  // ----------------------------------------------------------------
  // -- CitySelection list class
  // ----------------------------------------------------------------
  public POIRegionListView(final Context c, final POISelectClientInterface client, final POISelector.POISelectType eSelType, final ArrayList<POIRegionItem> arrCities, final boolean bResetPanel)
      throws Exception {

    super(c);
    vwClient = client;
    this.bResetPanel = bResetPanel;

    try {

      // Default RtoL from the current language
      bRightToLeftText = LanguageUtilities.isRightToLeft();

      /** Set single choice mode so colors... */
      setChoiceMode(ListView.CHOICE_MODE_SINGLE);

      /**
       * This makes the spacing look a little better between items in the
       * list.
       */
      setDivider(null);
      setDividerHeight(0);

      // If this is an RTL language, then use an RTL version of the image...
      sSelImagePath = NativeInterface.getResource(POISelectionByRegionView.getCitySelectorResourcePath() +
          (LanguageUtilities.isRightToLeft() ? "hilight_row_rtl.png" : "hilight_row.png"), true);

      // Transparent selector; the selection is drawn by doSelection and the
      // tab-navigation highlight bitmap
      setSelector(new ColorDrawable(0));

      // The highlight bitmap is optional. While it is null, dispatchDraw draws no tab-navigation
      // highlight.
      final String sTransparentPathTmp = NativeInterface.getResource(POISelectionByRegionView.getCitySelectorResourcePath() +
          "hilight_region_highlight.png", true);

      if (sTransparentPathTmp != null) {
        mHighlightBitmap = ImageCache.getBitmap(sTransparentPathTmp);
      }

      setVerticalScrollBarEnabled(true);
      setScrollbarFadingEnabled(false);

      // Fill list with regions or cities if this is a direct TZ list
      if (null != arrCities) {

        // The caller's cities become the rows in their given order, and positions are reported as
        // ids.
        arrRegions = arrCities;
        bIsTZList = true;
      } else {

        // An empty or missing region list aborts construction through the catch below.
        arrRegions = POIItemsManager.getRegionList(eSelType);
        if (null == arrRegions || 0 == arrRegions.size()) {
          throw new Exception("No regions found!");
        }

        // Prepend the "All" entry
        final int nAllID = AirshowEnum.InfoID.All.getId();
        final String sSpelling = NativeInterface.getInfoSpelling(nAllID);
        // "All" goes in at index 0 with region id -1, so every region row sits one position below
        // its index in the source list.
        arrRegions.add(0, new POIRegionItem(-1, sSpelling));
      }

      // The adapter wraps arrRegions, so the list must be complete before this call.
      setAdapter(new RegionListAdapter(c));

      setOnItemClickListener(new AdapterView.OnItemClickListener() {  // Called when user touches an item in the list

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
          // For ArrayAdapter, id and position are the same value here.
          doSelection(view, id);
          POIRegionListView.lastSelectedRegionIdx = position;
        }
      });

      // Restore the last selection unless the panel is being reset
      if (!this.bResetPanel) {
        // This restores the scroll position to the row clicked in the previous panel.
        setSelection(POIRegionListView.lastSelectedRegionIdx);
      } else {
        lastSelectedRegionIdx = -1;
      }
    } catch (Exception e) {

      Log.e(TAG, "ctr, Exception: %s", e.toString());
      // The exception is rethrown so the caller treats the panel as not created.
      throw e;
    }
  }

  @Override
  protected void dispatchDraw(final Canvas canvas) {
    super.dispatchDraw(canvas);
    Rect rHilight;
    View vChild;

    // If display Highlight, draw the highlight bitmap over the highlighted row
    if (bDisplayHighlight && (null != mHighlightBitmap) && (int) fHighlightedRow >= 0 && (int) fHighlightedRow < getAdapter().getCount()) {

      // Child views cover only the visible rows, so the position is shifted by the first visible
      // one. An off-screen row yields null and nothing is drawn.
      vChild = getChildAt((int) fHighlightedRow - getFirstVisiblePosition());

      if (null != vChild) {

        rHilight = new Rect(vChild.getLeft(), vChild.getTop(), vChild.getRight(), vChild.getBottom());
        canvas.drawBitmap(mHighlightBitmap, null, rHilight, null);
      }
    }
  }

  /**
   * Clears the other rows' backgrounds, marks v as selected and reports the choice. For region
   * lists the client gets the region id at that position, for example position 0 gives -1 ("All").
   * Time zone lists report the position itself.
   */
  private void doSelection(final View v, final long id) {
    Log.v(TAG, String.format(Locale.US, ":doSelection(T) %d,%d", id, nSelectedRegionIdx));

    // Clear the selection background from the other rows
    for (int i = 0; i < arrRegions.size(); i++) {

      if (i + getFirstVisiblePosition() != id) {

        final View iv = getChildAt(i);
        if (iv != null) {
          iv.setBackground(null);
        }
      }
    }

    // Now select the current item.
    if (selDrawable == null) {
      // The drawable is decoded once on first use and then shared by whichever row is selected.
      selDrawable = Drawable.createFromPath(sSelImagePath);
    }
    v.setBackgroundDrawable(selDrawable);
    nSelectedRegionIdx = id;
    if (vwClient != null) {

      // TZ lists are flat, so the index is reported as is instead of a region ID
      long cityId = bIsTZList ? nSelectedRegionIdx : arrRegions.get((int) nSelectedRegionIdx).getRegionId();
      Log.v(TAG, String.format(Locale.US, ":doSelection(1) %d", (int) cityId));
      vwClient.onPOISelected(null, cityId, true, null);
    }
  }

  /**
   * This applies to every instance. The padding width becomes the text indent on the reading-start
   * side, which is right for RTL and left otherwise.
   */
  public static void setCellInfo(final Rectangle rectRegionRow, final FontRecordInfo finfoRegionRow, final Rectangle rectPadding) {

    POIRegionListView.rectRegionRow = rectRegionRow;
    POIRegionListView.finfoRegionRow = finfoRegionRow;
    nTextIndent = rectPadding.getWidth();
  }

  // TAB NAV code
  boolean moveHighlight(final boolean bMoveUp) {
    float moveBy;

    moveBy = bMoveUp ? fHighlightedRow : (getAdapter().getCount() - fHighlightedRow - 1);
    moveBy = Math.min(1, moveBy);

    if (moveBy <= 0) {
      return false;
    }

    fHighlightedRow += bMoveUp ? -moveBy : moveBy;

    this.smoothScrollToPosition((int) fHighlightedRow);
    invalidate();

    return true;
  }

  /**
   * Up and Down act on press. Holding one repeats after 1 s and then every 200 ms until release.
   * Left, Right and Enter act on press on MPU hardware and on release otherwise. The method
   * returns false when Left, Right or Enter act, and true in every other case.
   */
  public boolean tabNavInputEvent(final KeyMap.Function event, final boolean bPressed) {
    View vHighlightedChild;
    boolean localOrCobhamKeys = bPressed;

    if (!HardwareCapabilities.isMPU()) // cobham keys act on release
    {
      localOrCobhamKeys = !bPressed;
    }

    switch (event) {
      case Up:
        if (bPressed) {

          // A second key is ignored while one is held, so only one repeat runnable is ever
          // pending.
          if (!m_bUpPressed && !m_bDownPressed) {

            m_bUpPressed = true;
            moveHighlight(true);

            // Handler() binds to the calling thread's looper, so the repeat runs on the thread
            // that delivered the key.
            m_pScrollWaitHandler = new Handler();
            m_pScrollWaitHandler.post(new Runnable() {

              boolean bFirstRun = true;

              @Override
              public void run() {

                if (bFirstRun) {

                  // Create a delay for one second before we start changing items...
                  bFirstRun = false;
                  // The first run only schedules the next run, which gives the 1 s hold delay
                  // before repeating starts.
                  m_pScrollWaitHandler.postDelayed(this, 1000);

                } else {

                  // Once release clears both flags, the runnable stops scheduling itself.
                  if (m_bDownPressed || m_bUpPressed) {

                    // The menu timer is reset on every repeat step while the key is held.
                    MainApp.resetMenuTimer(POISelector.getAirshowMenu());

                    moveHighlight(true);
                    m_pScrollWaitHandler.postDelayed(this, 200);
                  }
                }
              }
            });
          }
        } else {

          if (m_pScrollWaitHandler != null) {
            // This drops any pending repeat, so a release inside the 1 s delay moves the highlight
            // exactly once.
            m_pScrollWaitHandler.removeCallbacksAndMessages(null);
          }
          m_bUpPressed = false;
        }
        break;

      case Down:

        if (bPressed) {

          if (!m_bUpPressed && !m_bDownPressed) {

            m_bDownPressed = true;
            moveHighlight(false);

            m_pScrollWaitHandler = new Handler();
            m_pScrollWaitHandler.post(new Runnable() {

              boolean bFirstRun = true;

              @Override
              public void run() {

                if (bFirstRun) {

                  // Create a delay for one second before we start changing items...
                  bFirstRun = false;
                  m_pScrollWaitHandler.postDelayed(this, 1000);

                } else {

                  if (m_bDownPressed || m_bUpPressed) {

                    MainApp.resetMenuTimer(POISelector.getAirshowMenu());

                    moveHighlight(false);
                    m_pScrollWaitHandler.postDelayed(this, 200);
                  }
                }
              }
            });
          }
        } else {

          if (m_pScrollWaitHandler != null) {
            m_pScrollWaitHandler.removeCallbacksAndMessages(null);
          }
          m_bDownPressed = false;
        }
        break;

      case Left:
      case Right: {
        if (localOrCobhamKeys) {

          return false;
        }
      }
      break;

      case Enter:
        if (localOrCobhamKeys) {

          vHighlightedChild = getChildAt((int) fHighlightedRow - getFirstVisiblePosition());
          // Enter is treated as a click on the highlighted row, using the adapter id for that
          // position.
          performItemClick(vHighlightedChild, (int) fHighlightedRow, getAdapter().getItemId((int) fHighlightedRow));
          return false;
        }

        // Fall through
      default:
        break;
    }

    return true;
  }

  public void setHighlightToFirstItem() {
    fHighlightedRow = 0;

    this.smoothScrollToPosition((int) fHighlightedRow);
    invalidate();
  }

  public void setHighlightToLastItem() {
    // With an empty adapter this gives -1, which dispatchDraw's bounds check skips.
    fHighlightedRow = (getAdapter().getCount() - 1);

    this.smoothScrollToPosition((int) fHighlightedRow);
    invalidate();
  }

  public void clearTabNavHighlight() {
    bDisplayHighlight = false;
    invalidate();
  }

  public void restoreTabNavHighlight() {
    bDisplayHighlight = true;
    this.smoothScrollToPosition((int) fHighlightedRow);
    invalidate();
  }
}
