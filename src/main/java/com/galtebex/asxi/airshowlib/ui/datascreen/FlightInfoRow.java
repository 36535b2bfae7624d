/*
 * Builds one flight-info row: a backplate image, a label on the left, and a value with its unit
 * packed together inside a sized container box. The geometry, fonts and image path are static, so
 * every instance shares them, and they are filled by initCSS for one language. initCSS must
 * succeed before a row is constructed, because the constructor builds no child views while
 * rectBackplate is null. After construction, setItems fills the texts, updateLanguage rebuilds the
 * child views for a new text direction, and updateViews reapplies the static fonts and boxes to
 * the existing views.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class FlightInfoRow extends FlightInfoRowBase {


    // Constants and Member Variables //////////////////////////////////////////
    private static String TAG = "FlightInfoRow";

    /**
     * Static boxes shared by every row, written by initCSS and read by addViews and updateViews.
     * rectBackplate also serves as the success flag: initCSS sets it back to null on failure.
     */
    private static Rectangle rectBackplate = null;
    private static Rectangle rectLabel = null;
    private static Rectangle rectValueUnit = null;
    /**
     * Right padding in pixels placed between value and unit when a unit is present. initCSS
     * replaces the default of 5 with the width of the "ValueUnitGap" box.
     */
    private static int nValueUnitGap = 5;
    /**
     * Font records in the fixed order Label, Value, Unit, so the IDX_ constants below index into
     * this list.
     */
    private static ArrayList<FontRecordInfo> finfoItems = null;
    /**
     * Resolved backplate image path; when it is null, addViews adds no image.
     */
    private static String sImagePath = null;

    private final int IDX_FLABEL = 0;
    private final int IDX_FVALUE = 1;
    private final int IDX_FUNIT = 2;

    /**
     * Set from LanguageUtilities when the row is constructed, and afterwards from the LanguageInfo
     * passed to updateLanguage.
     */
    private boolean bIsRightToLeft = false;

    private TextView   tvLabel = null;
    private TextView   tvValue = null;
    private TextView   tvUnit = null;
    private RelativeLayout   rloValueUnit = null;
    private LinearLayout   lloInnerContainer = null;
    //----------------------------------------------------------------------


    // Lifecycle Methods /////////////////////////////////////////////////////
    protected FlightInfoRow(Context context) {
        super(context);
        commonCtor();
    }
    //----------------------------------------------------------------------


    // Private Methods /////////////////////////////////////////////////////
    private void commonCtor() {
        // A null backplate means initCSS has not run or has failed, so the row gets neither layout
        // params nor children.
        if (rectBackplate == null)
            return;
        bIsRightToLeft = LanguageUtilities.isRightToLeft();
        setLayoutParams(new RelativeLayout.LayoutParams(rectBackplate.getWidth(), rectBackplate.getHeight()));
        addViews();
    }


    private void addViews() {
        // Clearing first lets updateLanguage call addViews again without duplicating children.
        removeAllViews();

        Context context = getContext();

        if(sImagePath != null) {
            ImageView imageView = new ImageView(getContext());

            Bitmap bitmap = ImageCache.getBitmap(sImagePath);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The image is added before the text views, so it is drawn beneath them. FIT_XY
            // stretches it to the full backplate size.
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(imageView, imageViewParams);
        }

        tvLabel = Utilities.createTextView(context,  "", finfoItems.get(IDX_FLABEL), rectLabel);
        tvLabel.setSingleLine();
        tvLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvLabel);

        // Value and unit get no box of their own. They wrap their text inside the inner
        // LinearLayout, so where they sit depends on the text widths and the container's gravity.
        tvValue = Utilities.createTextView(context,  "", finfoItems.get(IDX_FVALUE));
        tvUnit = Utilities.createTextView(context,  "", finfoItems.get(IDX_FUNIT));

        // The container takes its size and position from rectValueUnit. Its gravity decides which
        // side of that box the wrapped value/unit pair hugs.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rectValueUnit.getWidth(), rectValueUnit.getHeight());
        rloValueUnit = new RelativeLayout(getContext());
        rloValueUnit.setLayoutParams(params);
        rloValueUnit.setX(rectValueUnit.getX());
        rloValueUnit.setY(rectValueUnit.getY());
        if(NativeInterface.isAirshowMobile()) {
            rloValueUnit.setGravity(bIsRightToLeft ? Gravity.RIGHT : Gravity.LEFT);
        }else{
            // Non-mobile builds align the value/unit block to the opposite side
            rloValueUnit.setGravity(! bIsRightToLeft? Gravity.RIGHT: Gravity.LEFT);
        }
        addView(rloValueUnit);

        lloInnerContainer = new LinearLayout(context);

        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rloValueUnit.addView(lloInnerContainer, childParams);


        // The LinearLayout places its children left to right. In right-to-left mode the unit is
        // added first, so it ends up on the left, and the reader still meets the value first.
        if(bIsRightToLeft) {
            lloInnerContainer.addView(tvUnit);
            lloInnerContainer.addView(tvValue);
        }else{
            lloInnerContainer.addView(tvValue);
            lloInnerContainer.addView(tvUnit);
        }
    }
    //----------------------------------------------------------------------



    // Public Methods //////////////////////////////////////////////////////////
    @Override
    public void updateLanguage(LanguageInfo languageInfo) {
        // Only the text direction changes here: the boxes, fonts and image path stay as the last
        // initCSS left them. addViews creates fresh text views with empty text, so setItems must
        // be called again.
        bIsRightToLeft = !languageInfo.isLeft2right();
        addViews();
    }

    @Override
    public void setItems(String label, String value, String unit) {
        tvLabel.setText(label);
        tvValue.setText(value);
        tvUnit.setText(unit != null ? unit.toUpperCase() : ""); // units are shown in upper case

        // The gap padding goes on whichever view sits on the left of the pair: the value in
        // left-to-right mode, the unit in right-to-left mode. For example, with unit "km" and a
        // gap of 5 in left-to-right mode, the value gets 5 px of right padding. A null, empty or
        // blank unit resets that padding to 0, so the value is not pushed away from an empty unit.
        if(unit == null || unit.trim().isEmpty()) {
            if(bIsRightToLeft) {
                tvUnit.setPadding(0, 0, 0, 0);
            }
            else {
                tvValue.setPadding(0, 0, 0, 0);
            }
        }
        else{
            if(bIsRightToLeft) {
                tvUnit.setPadding(0, 0, nValueUnitGap, 0);
            }
            else{
                tvValue.setPadding(0, 0, nValueUnitGap, 0);
            }
        }
    }

    protected static boolean initCSS(CssParser cssParser, LanguageInfo languageInfo) {
        if (cssParser == null)
            return false;
        boolean bRet = true;
        try {
            // The backplate file is chosen by text direction; the right-to-left variant has the
            // _rtl suffix.
            String languageString = languageInfo.isLeft2right() ? "flightinfo_backplate.png" : "flightinfo_backplate_rtl.png";
            sImagePath = NativeInterface.getResource("/asxic/images/flight_info/" + languageString, true);
            final String languageIso = languageInfo.getTwoLetters();
            rectBackplate = cssParser.getBoxInfo(languageIso, "BackplateImage");
            // Fonts are added in itemNames order, and this order is what IDX_FLABEL, IDX_FVALUE
            // and IDX_FUNIT rely on.
            finfoItems = new ArrayList<>(3);
            final String[] itemNames = new String[]{"Label", "Value", "Unit"};
            for (int i = 0; i < itemNames.length; i++)
            {
                FontRecordInfo rectangle = cssParser.getFontInfo(languageIso, itemNames[i]);
                finfoItems.add(rectangle);
            }
            rectLabel = cssParser.getBoxInfo(languageIso, itemNames[0]);
            rectValueUnit = cssParser.getBoxInfo(languageIso, "ValueUnitContainer");
            // If getBoxInfo returns null for "ValueUnitGap", getWidth throws, and the catch below
            // turns that into a failed init.
            nValueUnitGap = cssParser.getBoxInfo(languageIso, "ValueUnitGap").getWidth();

        } catch (Exception e) {
            Log.e(TAG, "initCSSItems, Exception: %s", e.toString());
            bRet = false;
            // Only rectBackplate is reset here; fields assigned before the exception keep their
            // new values, but rows built afterwards get no views.
            rectBackplate = null;
        }
        return bRet;
    }

    @Override
    protected Rectangle getSize() {
        // Returns null after a failed or missing initCSS.
        return rectBackplate;
    }

    @Override
    public void updateViews()
    {
        // Font sizes are applied in raw pixels. The label and container layout params are changed
        // in place rather than replaced.
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, finfoItems.get(0).getFontSize());

        ViewGroup.LayoutParams labelParams = tvLabel.getLayoutParams();
        labelParams.width = rectLabel.getWidth();
        labelParams.height = rectLabel.getHeight();
        tvLabel.setX( rectLabel.getX());
        tvLabel.setY(rectLabel.getY());

        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, finfoItems.get(1).getFontSize());
        tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, finfoItems.get(2).getFontSize());

        RelativeLayout.LayoutParams valueUnitParams = (RelativeLayout.LayoutParams) rloValueUnit.getLayoutParams();
        valueUnitParams.width = rectValueUnit.getWidth();
        valueUnitParams.height = rectValueUnit.getHeight();
        rloValueUnit.setX( rectValueUnit.getX());
        rloValueUnit.setY(rectValueUnit.getY());
    }

    //----------------------------------------------------------------------
}
