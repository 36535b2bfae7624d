/*
 * Builds a flight-info row in which the label, value and unit each sit in their own CSS box over a
 * backplate image. Boxes, fonts and the image path are static and set by initCSS for one language,
 * so they are shared by all rows and must be loaded before a row is constructed. setItems fills
 * all three texts, and setValue updates only the value. Both hide the row when the value is null
 * or empty.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class FlightInfoRow_33 extends FlightInfoRowBase {


    // Constants and Member Variables //////////////////////////////////////////
    private static String TAG = "FlightInfoRow";
    private static Rectangle rectBackplate = null;
    private static ArrayList<FontRecordInfo> finfoItems = null;
    /**
     * Per-item boxes in the order Label, Value, Unit, index-aligned with finfoItems.
     */
    private static ArrayList<Rectangle> rectItems = null;
    private TextView   tvLabel = null;
    private TextView   tvValue = null;
    private TextView   tvUnit = null;
    private static String sImagePath = null;
    //----------------------------------------------------------------------


    // Lifecycle Methods /////////////////////////////////////////////////////
    protected FlightInfoRow_33(Context context) {
        super(context);
        commonCtor();
    }
    //----------------------------------------------------------------------


    // Private Methods /////////////////////////////////////////////////////
    private void commonCtor() {
        // Without a successful initCSS the row is left empty and unsized.
        if (rectBackplate == null)
            return;
        setLayoutParams(new RelativeLayout.LayoutParams(rectBackplate.getWidth(), rectBackplate.getHeight()));
        addViews();
    }


    private void addViews() {
        removeAllViews();

        Context context = getContext();

        if(sImagePath != null) {
            ImageView imageView = new ImageView(getContext());
            // The image is loaded from a URI parsed from the resource path, not through
            // ImageCache.
            imageView.setImageURI(Uri.parse(sImagePath));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(imageView, imageViewParams);
        }

        tvLabel = Utilities.createTextView(context,  "", finfoItems.get(0), rectItems.get(0));
        tvLabel.setSingleLine();
        tvLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvLabel);

        tvValue = Utilities.createTextView(context,  "", finfoItems.get(1), rectItems.get(1));
        tvValue.setSingleLine();
        tvValue.setEllipsize(TextUtils.TruncateAt.END);
        // The value is right-aligned within its box, so its text ends at the box's right edge,
        // next to the separate unit box.
        tvValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(tvValue);

        tvUnit = Utilities.createTextView(context,  "", finfoItems.get(2), rectItems.get(2));
        tvUnit.setSingleLine();
        tvUnit.setEllipsize(TextUtils.TruncateAt.END);
        tvUnit.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvUnit);
    }
    //----------------------------------------------------------------------


    // Public Methods //////////////////////////////////////////////////////////
    @Override
    public void updateLanguage(LanguageInfo languageInfo) {

    }

    @Override
    public void setItems(String label, String value, String unit) {
        tvLabel.setText(label);
        tvValue.setText(value);
        // A null or empty unit becomes "". Unlike FlightInfoRow, the unit is neither trimmed nor
        // upper-cased.
        tvUnit.setText((unit == null || unit.isEmpty()) ? "" : unit);
        // A row with no value is hidden entirely, even when a label is set. GONE also frees its
        // space in the parent layout.
        setVisibility((value == null || value.equals("")) ? View.GONE : View.VISIBLE);
        invalidate();
    }

    /**
     * Updates only the value. Text is replaced only when the value differs from the text already
     * displayed; the row is shown. A null or empty value hides the row.
     */
    public void setValue(String value) {
        if (value == null || value.equals("")) {
            setVisibility(View.GONE);
        }else{
            if (!tvValue.getText().equals(value)) {
                tvValue.setText(value);
            }
            setVisibility(View.VISIBLE);
        }
        // Requests a redraw of the value view on both paths, including when the row is hidden.
        tvValue.invalidate();
    }

    protected static boolean initCSS(CssParser cssParser, LanguageInfo languageInfo) {
        if (cssParser == null)
            return false;
        boolean bRet = true;
        try {
            String languageString = languageInfo.isLeft2right() ? "flightinfo_backplate.png" : "flightinfo_backplate_rtl.png";
            sImagePath = NativeInterface.getResource("/asxic/images/flight_info/" + languageString, true);
            final String languageIso = languageInfo.getTwoLetters();
            rectBackplate = cssParser.getBoxInfo(languageIso, "BackplateImage");

            rectItems = new ArrayList<>(3);
            finfoItems = new ArrayList<>(3);
            final String[] itemNames = new String[]{"Label", "Value", "Unit"};
            for (int i = 0; i < itemNames.length; i++) {

                // Box and font are read for the same name in the same iteration, so index i refers
                // to the same item in both lists.
                Rectangle _rectItems = cssParser.getBoxInfo(languageIso, itemNames[i]);
                FontRecordInfo _finfoItems = cssParser.getFontInfo(languageIso, itemNames[i]);
                rectItems.add(_rectItems);
                finfoItems.add(_finfoItems);
            }

        } catch (Exception e) {
            Log.e(TAG, "initCSSItems, Exception: %s", e.toString());
            bRet = false;
            // Resetting the backplate makes rows constructed after a failed init skip building
            // their views.
            rectBackplate = null;
        }
        return bRet;
    }

    @Override
    protected Rectangle getSize() {
        return rectBackplate;
    }

    @Override
    public void updateViews() {

    }

    //----------------------------------------------------------------------
}
