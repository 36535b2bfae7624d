/*
 * Shows a fly-over alert panel for a geographic feature. Static methods queue FlyOverAlertRecord
 * entries. Once a handler is set and reports it is ready, they take the oldest record, build an
 * alert view for it and hand that view to the handler's onAlert. The constructor loads a
 * language-specific stylesheet, falling back to a generic one, and builds the layout through
 * CssBuilder. It fills in the name, description, distance, time to the feature and side of the
 * aircraft, reversing the order of each section's parts for right-to-left languages. The queue and
 * handler are static and shared by every instance; callers then wire the close button, toggle
 * autoplay and run animateIn or animateOut.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.DataConverter;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssBuilder;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.FodorRecord;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class FlyOverAlert extends RelativeLayout {
    /**
     * Only Right yields the right-side text; every other value, Unknown and InLine included, shows
     * the left-side text.
     */
    public enum FlyOverAlertDirection {
        Unknown,
        Left,
        Right,
        InLine
    };

    public interface FlyOverAlertHandler {
        boolean readyForAlert();
        void onAlert(FlyOverAlert alert);
        void setAutoPlay(boolean isAutoPlayActive);
    }

    /**
     * First-in, first-out queue shared across all alerts; entries stay until they are displayed or
     * ClearAllAlerts empties it.
     */
    private static Queue<FlyOverAlertRecord> mAlerts = new LinkedList<>();
    private static FlyOverAlertHandler mHandler = null;

    private ImageView mCloseButton = null;
    private LinearLayout mDistance = null;
    private LinearLayout mTime = null;
    private LinearLayout mSide = null;
    private FlyOverAlertRecord mRecord = null;

    /**
     * With no handler set, the record is dropped. Otherwise it is queued, and it is shown at once
     * only if the handler reports ready; if not, it waits for a later DisplayNextAlert call.
     */
    public static void QueueAlert(FlyOverAlertRecord record) {
        if (mHandler == null)
            return;

        // Add the new alert to the queue
        Log.d("FlyOverAlert", "Queuing fly over alert for georef: %d", record.geoRefId);
        mAlerts.add(record);

        // Are we in a state to display an alert?
        if (!mHandler.readyForAlert())
            return;

        // Display the next queued alert
        DisplayNextAlert();
    }

    public static void ClearAllAlerts() {
        mAlerts.clear();
    }

    /**
     * Each call removes and shows at most one record, so later queued alerts need further calls.
     */
    public static void DisplayNextAlert() {
        if (mHandler == null) return;
        if (mAlerts.size() == 0) return;

        FlyOverAlertRecord record = mAlerts.poll();

        Context context = MainApp.getAppContext();
        FlyOverAlert alert = new FlyOverAlert(context, record);
        mHandler.onAlert(alert);
    }

    public static void setHandler(FlyOverAlertHandler handler) {
        mHandler = handler;
    }

    public FlyOverAlert(Context context, FlyOverAlertRecord record) {
        super(context);
        mRecord = record;

        DisplayMetrics dm = MainApp.getDisplayMetrics();
        // Passed to the builder as its resolution; for example, a 1920 by 1080 display gives
        // "1920x1080".
        String resolution = String.format("%dx%d", dm.widthPixels, dm.heightPixels);

        String cssContent = NativeInterface.getResource(
                String.format(Locale.US, "/asxic/%s/style/flyover_alert_%s.css", MainApp.getResolutionString(), LanguageUtilities.getCurrentLanguageInfo().getTwoLetters()),
                true);

        if (cssContent == null)
            cssContent = NativeInterface.getResource(
                    String.format(Locale.US, "/asxic/%s/style/flyover_alert.css", MainApp.getResolutionString()),
                    true);

        // If neither stylesheet loads, the view stays empty and mCloseButton stays null, so
        // setCloseOnClickListener and setAutoPlay do nothing.
        if (cssContent == null)
            return;

        // Create the layout from our parser
        CssParser parser = Utilities.parseCSSFile(context, cssContent, LanguageUtilities.getCurrentLanguageInfo().getTwoLetters(), true);
        CssBuilder builder = new CssBuilder(parser, context);
        builder.language = LanguageUtilities.getCurrentLanguageInfo().getTwoLetters();
        builder.resolution = resolution;
        // Until addTo is reassigned below, views the builder creates are added to this alert
        // itself.
        builder.addTo = this;

        // Create our base layout
        builder.ApplyRelativeLayout(this, "View_FlyOver");
        builder.GetImageView("Image_FlyOver_Background");
        builder.GetImageView("Image_FlyOver_Details");
        builder.GetImageView("Image_FlyOver_Icon");

        // If we're not in autoplay, show the close button
        if (!StateEngine.isOverheadAutoplay())
            mCloseButton = builder.GetImageView("Image_FlyOver_Close");

        // Get the feature info
        String featureName = NativeInterface.georefGetName(record.geoRefId);
        String distanceText = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlyOverDistance.getId());
        // The feature name is put into the time label before any cluster count is appended, so the
        // time text never shows the "(+n)" suffix.
        String timeText = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlyOverTimeToCity.getId()).replace("(CITY)", featureName);
        String sideText = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlyOverSideOfTheAircraft.getId());
        // Escaped quotes become &quot; before the text goes through Html.fromHtml. The description
        // is always read in "en".
        String fodorDescription = new FodorRecord(record.geoRefId, "en").GetOverView().replace("\\\"", "&quot;");

        // Get the distance information
        String[] distanceValues = NativeInterface.georefGetDistanceTo(record.geoRefId, true, true).split(";");
        // The distance string is split on ';'. Right-to-left languages take the first field and
        // others take the third; when too few fields exist, units stay empty.
        String units = "";
        if (LanguageUtilities.isRightToLeft()) {
            if (distanceValues.length > 1) {
                units = distanceValues[0];
            }
        } else {
            if (distanceValues.length > 2) {
                units = distanceValues[2];
            }
        }

        // If we have more than one POI, we need to update our feature name
        if (record.numClustered > 1) {
            // With a record that has numClustered 3, a left-to-right name gets " (+2)" appended
            // and a right-to-left name gets "(+2) " put in front.
            if (LanguageUtilities.getCurrentLanguageInfo().isLeft2right())
                featureName += String.format(" (+%d)", record.numClustered - 1);
            else
                featureName = String.format("(+%d) ", record.numClustered - 1) + featureName;
        }

        // Setup the name, fodor description
        builder.GetTextView("Text_POI_Name", featureName);
        // The description view is created empty and filled with the HTML-parsed overview only when
        // the builder returned a view.
        TextView descriptionTextView = builder.GetTextView("Text_POI_Description", "");
        if (descriptionTextView != null)
        {
            descriptionTextView.setText(Html.fromHtml(fodorDescription));
            builder.ApplyLineLimit(descriptionTextView, "Text_POI_Description_LineLimit");
        }

        // Calculate the side of the aircraft
        String side;
        switch (record.direction) {
            case Right:
                side = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.ASMS_Right.getId());
                break;
            default:
                side = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.ASMS_Left.getId());
                break;
        }

        // Calculate the time
        int duration = (int) Math.floor(record.timeTo / 60.0);
        int hours = duration / 60;
        int minutes = duration % 60;
        String time = String.format(Locale.US, "%02d:%02d", hours, minutes);

        // Get the units
        UnitType destUnits = LanguageUnitsToDataUnits(LanguageUtilities.getCurrentLanguageInfo().getUnits());
        // In interactive mode, the language's interactive units replace its normal units.
        if (StateEngine.isInteractive())
            destUnits = LanguageUnitsToDataUnits(LanguageUtilities.getCurrentLanguageInfo().getInteractiveUnits());

        // Get the distance (the record distance is in nautical units)
        String distance = String.valueOf(DataConverter.convertLongDistance((int)record.distance, UnitType.NAUTICAL, destUnits));

        mDistance = builder.GetLinearLayout("Layout_Distance_Section");
        mTime     = builder.GetLinearLayout("Layout_Time_Section");
        mSide     = builder.GetLinearLayout("Layout_Side_Section");


        // The builder adds text views to whichever section addTo points at, in creation order. The
        // right-to-left branch therefore creates them in reverse so they read units, value, label.
        if (!LanguageUtilities.isRightToLeft()) {
            builder.addTo = mDistance;
            builder.GetTextView("Text_POI_Distance_Label", distanceText);
            builder.GetTextView("Text_POI_Distance_Value", distance);
            builder.GetTextView("Text_POI_Distance_Units", units);

            // Build the time section
            builder.addTo = mTime;
            builder.GetTextView("Text_POI_Time_Label", timeText);
            builder.GetTextView("Text_POI_Time_Value", time);

            // Build the side section
            builder.addTo = mSide;
            builder.GetTextView("Text_POI_Side_Label", sideText);
            builder.GetTextView("Text_POI_Side_Value", side);
        } else {
            builder.addTo = mDistance;
            builder.GetTextView("Text_POI_Distance_Units", units);
            builder.GetTextView("Text_POI_Distance_Value", distance);
            builder.GetTextView("Text_POI_Distance_Label", distanceText);

            // Build the time section
            builder.addTo = mTime;
            builder.GetTextView("Text_POI_Time_Value", time);
            builder.GetTextView("Text_POI_Time_Label", timeText);

            // Build the side section
            builder.addTo = mSide;
            builder.GetTextView("Text_POI_Side_Value", side);
            builder.GetTextView("Text_POI_Side_Label", sideText);
        }

    }

    public FlyOverAlertRecord getRecord() {
        return mRecord;
    }

    /**
     * Language unit code 0 maps to English units and 1 to metric; any other code maps to nautical.
     */
    private UnitType LanguageUnitsToDataUnits(int languageUnit) {
        switch (languageUnit) {
            case 0:
                return UnitType.ENGLISH;
            case 1:
                return UnitType.METRIC;
            default:
                return UnitType.NAUTICAL;
        }
    }

    /**
     * Does nothing when no close button exists, either because autoplay was on at construction or
     * because the stylesheet failed to load.
     */
    public void setCloseOnClickListener(OnClickListener onClickListener) {
        if (mCloseButton != null)
            mCloseButton.setOnClickListener(onClickListener);
    }

    /**
     * The panel slides down from 400 pixels above over 400 ms while fading in over 800 ms. Both
     * animations share the set's interpolator, and fillAfter keeps the final position and opacity.
     */
    public void animateIn() {
        Animation panelTransition = new TranslateAnimation(0, 0, -400, 0);
        panelTransition.setDuration(400);
        panelTransition.setFillAfter(true);

        Animation alertTransition = new AlphaAnimation(0, 1);
        alertTransition.setDuration(800);
        alertTransition.setFillAfter(true);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alertTransition);
        set.addAnimation(panelTransition);

        this.startAnimation(set);
    }

    /**
     * Fades the panel out over 400 ms and keeps it transparent afterwards; a listener, when given,
     * receives the fade's callbacks.
     */
    public void animateOut(Animation.AnimationListener listener) {

        Animation opacity = new AlphaAnimation(1, 0);
        opacity.setDuration(400);
        opacity.setFillAfter(true);

        if (listener != null) {
            opacity.setAnimationListener(listener);
        }

        this.startAnimation(opacity);
    }

    /**
     * INVISIBLE hides the close button during autoplay but keeps its space in the layout.
     */
    public void setAutoPlay(boolean isAutoPlayActive) {
        if (mCloseButton != null)
            mCloseButton.setVisibility(isAutoPlayActive ? View.INVISIBLE : View.VISIBLE);
    }
}
