/*
 * Supplies the rows of a list of POI cities: each position becomes a single-line text row, except
 * one optional position that shows a shared separator image. Row size, font and indent come from
 * static fields that setCellInfo must fill before any row is built, so every instance shares them.
 * Each text row's background and enabled or clickable state depends on whether its geo ref id
 * equals the current one or appears in the excluded list. newList swaps in another data set and
 * separator position while keeping the same adapter.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.ArrayList;

/**
 * POI city array adapter, displays the city rows, a separator row and the selected / excluded row highlights
 */

public class POIItemIndexedArrayAdapter extends ArrayAdapter<POICityItem> {
    private static String TAG = "CityListIndexedArrayAdapter";
	/*
	* Static layout data
	*/
    private static FontRecordInfo finfoCityRow;
    private static Rectangle rectCityRow, rectCitySeparator;
    /**
     * Width of the indent rectangle, applied as padding on the reading side of each text row.
     */
    private static int nTextIndent;
    /**
     * One separator view, created on first use and returned for every separator row.
     */
    private ImageView ivHorizSeparator;
    private static boolean bRightToLeftText;

	/*
	 * Class data
	 */
    private ArrayList<POICityItem> cities = null;
    /**
     * Geo ref ids of rows drawn with the highlight image; null means no row counts as excluded.
     */
    ArrayList<Integer> excludedItems = null;
    /**
     * Position of the separator row; values of zero or below mean the list has none.
     */
    private int nImageRow = -1;
    /**
     * Geo ref id of the row drawn with the selected background.
     */
    private int nCurrGeoRefId = -5;
    private Drawable mSelectedDrawable = null;
    private String sSelImagePath = null;
    /**
     * Highlight image for excluded rows, loaded from sSelImagePath the first time an excluded row
     * is shown.
     */
    private Drawable selDrawable = null;
    /**
     * constructor
     *
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public POIItemIndexedArrayAdapter(Context context, int textViewResourceId,
                                      ArrayList<POICityItem> objects, int nImageRow, ArrayList<Integer> excludedItems, int nCurrGeoRefId) {
        super(context, textViewResourceId, objects);
        cities = objects;
        this.nImageRow = nImageRow;
        this.excludedItems = excludedItems;
        // Stored in a static field, so the latest instance decides the padding side for all
        // instances.
        bRightToLeftText = LanguageUtilities.isRightToLeft();
        this.nCurrGeoRefId = nCurrGeoRefId;
		/*
		* Initialize state
		*/
        String sSelDrawable = NativeInterface.getResource(POISelectionByRegionView.getCitySelectorResourcePath() + "select_city.png", true);
        if (sSelDrawable != null) {
            mSelectedDrawable = Drawable.createFromPath(sSelDrawable);
        }
        // Only the path is kept here, and the drawable is built lazily in getView; the file name
        // depends on text direction.
        sSelImagePath = NativeInterface.getResource(POISelectionByRegionView.getCitySelectorResourcePath() +
                (LanguageUtilities.isRightToLeft() ? "hilight_row_rtl.png" : "hilight_row.png"), true);
    }

    /**
     * newList
     * <p/>
     * Sets a new data set to the adapter. Clears the existing data, sets the the new data, refreshes the adapter
     * contents.
     *
     * @param newdata
     */
    public void newList(ArrayList<POICityItem> newdata, int nNewImageRow) {
        // nImageRow and cities are replaced between clear and addAll, so rows rebuilt afterwards
        // read the new separator position and list.
        clear();
        nImageRow = nNewImageRow;
        cities = newdata;
        addAll(cities);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean bImageRow = isSeparatorRow(position);
        View rowView = null;

        // Holds the text view of a row
        final class ViewHolder {
            /**
             * Declared inside getView, so holders are created only by this method and read back
             * from a recycled row's tag.
             */
            TextView vw;
        }
        if (convertView == null) {

            if (bImageRow) {
				/*
				 * Create the hortizontal separator only once for all rows
				 */
                rowView = createHorizSeparator();
            } else {
                rowView = createTextView(position);

                // Instance a ViewHolder - local scope only
                ViewHolder holder = new ViewHolder();
                holder.vw = (TextView)rowView;
                rowView.setTag(holder);
            }
        } else if (bImageRow) {
			/*
			 * Separator row
			 */
            rowView = createHorizSeparator();

        } else {
			/*
			 * Item rows
			 */
            if (!(convertView instanceof  TextView)) {
				/*
				 * Recycled view is not a text row
				 */
                rowView = createTextView(position);
                // A recycled view that is not a TextView, such as the separator image, can't hold
                // city text, so a fresh text row is built instead.
                ViewHolder holder = new ViewHolder();
                holder.vw = (TextView)rowView;
                rowView.setTag(holder);
            }else{
                // A recycled text row only needs its text replaced; its background and state are
                // reset by the block below.
                rowView = convertView;
                ViewHolder holder = (ViewHolder)rowView.getTag();
                if(holder != null)
                    holder.vw.setText(cities.get(position).toString());
            }
        }
        /*
         * Set up selected state
         */
        if (rowView instanceof TextView){
            // Rows fall into three cases, checked in order. The current geo ref id, when a
            // selected image exists, gets that image and is clickable. An excluded id gets the
            // highlight image and is clickable. Every other row has no background and is neither
            // enabled nor clickable. Example: with nCurrGeoRefId 42 and excluded [7], a row with
            // id 7 gets the highlight image.
            if ((isSelected(position)) && (null != mSelectedDrawable)) {

                rowView.setBackground(mSelectedDrawable);
                ((TextView)rowView).setTextColor(finfoCityRow.getFontColor());
                rowView.setEnabled(true);
                rowView.setClickable(true);
            }else if(isExcluded(position)){
                rowView.setEnabled(true);
                rowView.setClickable(true);
                // The highlight drawable is created once and then shared by every excluded row.
                if(selDrawable == null)
                    selDrawable = Drawable.createFromPath(sSelImagePath);
                rowView.setBackground(selDrawable);
            }else{
                rowView.setBackground(null);
                ((TextView)rowView).setTextColor(finfoCityRow.getFontColor());
                rowView.setEnabled(false);
                rowView.setClickable(false);
            }
        }
        return rowView;
    }

    /**
     * Builds a fresh row for the given position from the static row rectangle and font set by
     * setCellInfo.
     */
    private TextView createTextView(final int position) {
        TextView tvCity = Utilities.createTextView(
                getContext(), cities.get(position).toString(),
                finfoCityRow, rectCityRow);

        // AbsListView params are the type a ListView child expects; the size comes from the static
        // row rectangle.
        AbsListView.LayoutParams vwParams = new AbsListView.LayoutParams(rectCityRow.getWidth(),
                rectCityRow.getHeight());
        tvCity.setLayoutParams(vwParams);

        /*
         * Set single line, vertically centered, with the text indent on the reading side
         */
        tvCity.setX(0);
        tvCity.setGravity(android.view.Gravity.CENTER_VERTICAL);
        tvCity.setSingleLine();
        tvCity.setEllipsize(TextUtils.TruncateAt.END);
        // Example: with an indent of 20 px, left-to-right text gets left padding 20 and right
        // padding 0; right-to-left text gets the reverse.
        tvCity.setPadding(bRightToLeftText ? 0 : nTextIndent, 0, bRightToLeftText ? nTextIndent : 0, 0);
        return tvCity;
    }

    private boolean isExcluded(int position) {
        if(excludedItems == null)
            return false;
        // indexOf compares boxed Integers with equals, so the match is by value.
        Integer id = cities.get(position).getGeoRefId();
        int nOffset = excludedItems.indexOf(id);
        return (-1 != nOffset);
    }

    private boolean isSelected(int position) {
        Integer id = cities.get(position).getGeoRefId();
        return (nCurrGeoRefId == id);
    }

    /**
     * Create and size horizontal separator
     *
     * @return
     */
    private View createHorizSeparator() {
        // The separator is built on the first call only; when the bitmap can't be loaded nothing
        // is cached, and the next call tries again.
        if (null == ivHorizSeparator) {

			/*
			 * Separator image
			 */
            String strPath = NativeInterface.getResource(POISelectionByRegionView.getCitySelectorResourcePath()
                    + "city_selector_delineator.png", true);
            Bitmap bSep = Utilities.getBitmapFile(getContext(), strPath);
                if (null != bSep) {
                    ivHorizSeparator = Utilities.createImageView(getContext(), bSep, rectCitySeparator);
                }
                else {
                    Log.e(TAG, "Could not find bitmap file %s", strPath);
                }

            if (null != ivHorizSeparator) {
				/*
				 * Set layout params - constrain row to ListView
				 */
                AbsListView.LayoutParams vwParams = new AbsListView.LayoutParams(
                        rectCitySeparator.getWidth(), rectCitySeparator.getHeight());
                ivHorizSeparator.setLayoutParams(vwParams);
                // Only the left edge of the separator rectangle is used, as an inset; its top is
                // not applied.
                ivHorizSeparator.setPadding(rectCitySeparator.GetLeft(), 0, 0, 0);
            }
        }

        return ivHorizSeparator;
    }

    /**
     * True if the index is a separator row else false
     *
     * @param position
     * @return
     */
    private boolean isSeparatorRow(final int position) {
        // Because nImageRow must be above zero, position 0 is never a separator, and the -1
        // default or 0 mean no separator row.
        return ((nImageRow > 0) && (position == nImageRow));
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows can't be selected or clicked in the list; every other position can.
        return !isSeparatorRow(position);
    }

    /**
     * Save row info used to populate row views
     *
     * @param rectCityRowIn
     * @param finfoCityRowIn
     * @param rectTextIndent
     * @param rectCitySeparatorIn
     */
    public static void setCellInfo(Rectangle rectCityRowIn, FontRecordInfo finfoCityRowIn,
                                   Rectangle rectTextIndent, Rectangle rectCitySeparatorIn) {

		/*
		 * Save state
		 */
        rectCityRow = rectCityRowIn;
        finfoCityRow = finfoCityRowIn;
        // Only the indent rectangle's width is kept; createTextView turns it into text padding.
        nTextIndent = rectTextIndent.getWidth();
        rectCitySeparator = rectCitySeparatorIn;
    }
}
