/*
 * Builds and lays out a transparent panel of text views for a city, a distance and a time, plus a
 * sky picture that shows the time-of-day phase. The constructor reads fonts and boxes from the CSS
 * parser through createViews. createViews numbers the views, adds both sky image views beneath the
 * text, and then calls addTextViews and clear. addTextViews chains the distance and time parts in
 * an order that depends on the text direction, and setRightToLeft reruns it after detaching
 * everything. setTimePhase swaps the sky picture and, when animations are enabled, crossfades from
 * the old image over three seconds. Portrait mode leaves out the distance views and takes sky
 * images from the portrait resource path.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

@SuppressLint("ViewConstructor") public class CCInfoPanelView extends RelativeLayout {

    /**
     * Outside code sets their text through these fields. clear() blanks all of them, and in
     * portrait mode the three distance views are never created and stay null.
     */
    public TextView cityLabel;
    public TextView cityName;
    public TextView distanceLabel;
    public TextView distanceValue;
    public TextView distanceUnit;
    public TextView timeValue;
    public TextView timeUnit;
    public TextView timeText;
    public ImageView skyImageView;
    /**
     * Boxes of the distance and time value labels. Their left and top become the margins that
     * anchor each chain in addTextViews, in both text directions.
     */
    private Rectangle distanceBox;
    private Rectangle timeBox;
    private String langStr;

    private static final String COMMAND_CENTER_SUNRISE_IMAGE_NAME = "info_panel_sunrise.png";
    private static final String COMMAND_CENTER_SUNSET_IMAGE_NAME = "info_panel_sunset.png";
    private static final String COMMAND_CENTER_DAY_IMAGE_NAME = "info_panel_day.png";
    private static final String COMMAND_CENTER_NIGHT_IMAGE_NAME = "info_panel_night.png";
    private static final String PORTRAIT_MODE_SUNRISE_IMAGE_NAME = "command-center-sunrise.png";
    private static final String PORTRAIT_MODE_SUNSET_IMAGE_NAME = "command-center-sunset.png";
    private static final String PORTRAIT_MODE_DAY_IMAGE_NAME = "command-center-sun.png";
    private static final String PORTRAIT_MODE_NIGHT_IMAGE_NAME = "command-center-moon.png";

    /**
     * Phase codes that setTimePhase tells apart. Any other value, such as 0, falls to the day
     * image, while TPHASE_UNKNOWN hides the sky.
     */
    private static final int TPHASE_UNKNOWN = -1;
    private static final int TPHASE_NIGHT   = 1;
    private static final int TPHASE_DAWN    = 2;
    private static final int TPHASE_DUSK    = 3;

    /**
     * Starts unknown to match the sky view that createViews leaves invisible, so the first known
     * phase always loads a picture.
     */
    private int timePhase = TPHASE_UNKNOWN;

    /**
     * Holds the previous sky picture during a crossfade and is GONE the rest of the time.
     */
    private ImageView fadingSkyImageView;

    private boolean isRightToLeft;
    private boolean animationsEnabled = true;
    /**
     * Fixed at construction. It decides which views exist and which resource folder and file names
     * are used.
     */
    private boolean _portraitView;

    /**
     * Child views are built only when a parser is given; without one, the other methods have no
     * views to work on.
     */
    public CCInfoPanelView(Context context, CssParser parser, boolean bPortrait)
    {
        super(context);
        _portraitView = bPortrait;
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
        if (parser != null)
            createViews(context, parser);
    }

    private void createViews(Context context, CssParser parser)
    {
        // The two-letter language code selects the per-language CSS font and box entries for each
        // view.
        langStr = LanguageUtilities.getLanguageTwoLett();
        cityLabel = Utilities.createTextView(context, "",
                parser.getFontInfo(langStr, "CityInfoCityLabel"), parser.getBoxInfo(langStr, "CityInfoCityLabel"));

        // The unit and text views below share the box of the last created label
        Rectangle labelBox = parser.getBoxInfo(langStr, "CityInfoCityName");
        cityName = Utilities.createTextView(context, "",
                parser.getFontInfo(langStr, "CityInfoCityName"), labelBox);

        if(!_portraitView)
        {
            // In command-center mode labelBox now points at the distance label box, so
            // distanceUnit, timeUnit and timeText take that box. In portrait they keep the city
            // name box.
            labelBox = parser.getBoxInfo(langStr, "CityInfoDistanceLabel");
            distanceLabel = Utilities.createTextView(context, "",
                    parser.getFontInfo(langStr, "CityInfoDistanceLabel"), labelBox);
            distanceValue = Utilities.createTextView(context, "",
                    parser.getFontInfo(langStr, "CityInfoDistanceValue"), distanceBox = parser.getBoxInfo(langStr, "CityInfoDistanceValue"));
            distanceUnit = Utilities.createTextView(context, "",
                    parser.getFontInfo(langStr, "CityInfoDistanceUnit"), labelBox);
        }
        timeValue = Utilities.createTextView(context, "",
                parser.getFontInfo(langStr, "CityInfoTimeValue"), timeBox = parser.getBoxInfo(langStr, "CityInfoTimeValue"));

        timeUnit = Utilities.createTextView(context, "",
                parser.getFontInfo(langStr, "CityInfoTimeUnit"), labelBox);
        timeText = Utilities.createTextView(context, "",
                parser.getFontInfo(langStr, "CityInfoTimeText"), labelBox);


        // IDs count up from 501 so that the RIGHT_OF and ALIGN_BASELINE rules in addTextViews can
        // name each anchor. Portrait assigns 501 to 505, and command-center mode assigns 501 to
        // 508.
        int id = 500;
        cityLabel.setId(++id);
        cityName.setId(++id);
        if(!_portraitView)
        {
            distanceLabel.setId(++id);

            distanceValue.setId(++id);
            distanceUnit.setId(++id);
        }
        timeValue.setId(++id);
        timeUnit.setId(++id);
        timeText.setId(++id);
        // Read before addTextViews runs, because that method picks the chain order from it;
        // setRightToLeft later compares against this value.
        isRightToLeft = LanguageUtilities.isRightToLeft();

        Rectangle skyBitmapBox = parser.getBoxInfo(langStr, "CityInfoTimeOfDayImage");
        // Both sky views start with the night picture. skyImageView stays hidden until
        // setTimePhase receives a known phase.
        Bitmap defaultBitmap = ImageCache.getBitmap(_portraitView ? NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + PORTRAIT_MODE_NIGHT_IMAGE_NAME, true)
                                                                  : NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + COMMAND_CENTER_NIGHT_IMAGE_NAME, true));
        skyImageView = Utilities.createImageView(context, defaultBitmap, skyBitmapBox);
        skyImageView.setScaleType(ImageView.ScaleType.FIT_END);
        // The image views are added before the text views so the text draws on top. fadingSkyImageView
        // is added after skyImageView, so during a fade the old image lies over the new one.
        addView(skyImageView);
        skyImageView.setVisibility(View.INVISIBLE);

        // Uses the same box and picture as skyImageView, so the two overlap exactly during a
        // crossfade.
        fadingSkyImageView = Utilities.createImageView(context, defaultBitmap, skyBitmapBox);
        fadingSkyImageView.setScaleType(ImageView.ScaleType.FIT_END);
        addView(fadingSkyImageView);
        fadingSkyImageView.setVisibility(View.GONE);

        addTextViews();
        clear();
    }

    public int getTimePhase() {
        return timePhase;
    }

    public void setTimePhase(int timePhase) {
        // A repeated phase returns here, so a running fade isn't restarted and the picture isn't
        // reloaded.
        if (timePhase == this.timePhase)
            return;
        this.timePhase = timePhase;
        // The current picture is copied into the fading view before anything changes, so it can
        // fade out on top of the new one.
        fadingSkyImageView.setImageDrawable(skyImageView.getDrawable());
        try {
            // Day is the default name, used for any phase code outside the three cases below.
            String imageName = _portraitView ? PORTRAIT_MODE_DAY_IMAGE_NAME : COMMAND_CENTER_DAY_IMAGE_NAME;
            if(timePhase == TPHASE_UNKNOWN)
            {
                // An unknown phase hides the sky without a fade, and fadingSkyImageView stays hidden.
                skyImageView.setVisibility(View.INVISIBLE);
                return;
            }
            switch (timePhase) {
                case TPHASE_NIGHT:
                    imageName = _portraitView ? PORTRAIT_MODE_NIGHT_IMAGE_NAME : COMMAND_CENTER_NIGHT_IMAGE_NAME;
                    break;

                case TPHASE_DAWN:
                    imageName = _portraitView ? PORTRAIT_MODE_SUNRISE_IMAGE_NAME : COMMAND_CENTER_SUNRISE_IMAGE_NAME;
                    break;

                case TPHASE_DUSK:
                    imageName = _portraitView ? PORTRAIT_MODE_SUNSET_IMAGE_NAME : COMMAND_CENTER_SUNSET_IMAGE_NAME;
                    break;

                default:
                    break;
            }

            // The chosen file name is joined to the mode's resource folder and resolved through
            // NativeInterface. For example, dusk in portrait mode asks for the portrait path plus
            // command-center-sunset.png.
            String skyPath = _portraitView ? NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath()+ imageName, true) :
                                             NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + imageName, true);
            Bitmap newBitmap = Utilities.getBitmapFile(getContext(), skyPath);

            skyImageView.setImageBitmap(newBitmap);
            skyImageView.setVisibility(View.VISIBLE);

            // With animations on, the new picture fades in from 0 to 1 while the old one above it
            // fades from 1 to 0, both over 3000 ms. Otherwise the new picture appears at once and
            // the fading view stays GONE.
            if (animationsEnabled) {
                skyImageView.setAlpha(0.0f);
                // setListener(null) clears any listener left on this view's property animator by
                // an earlier call.
                skyImageView.animate().alpha(1.0f).setDuration(3000).setListener(null);

                fadingSkyImageView.setVisibility(View.VISIBLE);
                fadingSkyImageView.setAlpha(1.0f);
                // The fading view is hidden again only when its fade ends, leaving skyImageView as
                // the only visible sky.
                fadingSkyImageView.animate().alpha(0.0f).setDuration(3000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadingSkyImageView.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while loading or showing the picture is only logged; timePhase has
            // already taken the new value by this point.
            Log.e("Airshow", "updateTimeOfDay Exception: %s", e.toString());
        }
    }

    /**
     * The layout is rebuilt only when the direction actually changes. All children are detached,
     * the sky image views are re-added first, and the text views are re-added with the rules for
     * the new direction.
     */
    public void setRightToLeft(boolean isRTL)
    {
        if (isRightToLeft == isRTL)
            return;
        isRightToLeft = isRTL;
        // Detaching all children drops the old layout params, so addTextViews can attach the text
        // views again with rules for the new direction.
        removeAllViews();
        addView(skyImageView);
        addView(fadingSkyImageView);
        addTextViews();
    }

    /**
     * Adds the city views, and in command-center mode the distance label, with their existing
     * layout params. It then chains the value, unit and text views from the left edge of their
     * boxes. Left to right the time order is value, unit, text; right to left it becomes text,
     * unit, value, and the distance unit comes before the distance value.
     */
    private void addTextViews() {

        addView(cityLabel);
        addView(cityName);

        if(!_portraitView)
        {
            addView(distanceLabel);
        }

        // Right to left, each chain still starts at its value box's left and top, but the unit or
        // text comes first, so the value ends up at the right end.
        if (isRightToLeft) {
            RelativeLayout.LayoutParams params;

            if(!_portraitView) // for command center
            {

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(distanceBox.GetLeft(), distanceBox.GetTop(), 0, 0);
                // The 4 px gap goes on whichever view sits on the left, here the unit, so the
                // distance gap is the same in both directions.
                distanceUnit.setPadding(0, 0, 4, 0);
                addView(distanceUnit, params);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // RIGHT_OF places the value after the unit, and ALIGN_BASELINE keeps the
                // differently sized fonts on one text line.
                params.addRule(RelativeLayout.RIGHT_OF, distanceUnit.getId());
                params.addRule(RelativeLayout.ALIGN_BASELINE, distanceUnit.getId());
                addView(distanceValue, params);
            }

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(timeBox.GetLeft(), timeBox.GetTop(), 0, 0);
            // Padding mirrors the left-to-right case: 6 px between text and unit and 2 px between
            // unit and value, each placed on the left view of its pair.
            timeText.setPadding(0, 0, 6, 0);
            addView(timeText, params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, timeText.getId());
            params.addRule(RelativeLayout.ALIGN_BASELINE, timeText.getId());
            timeUnit.setPadding(0,0,2,0);
            addView(timeUnit, params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, timeUnit.getId());
            params.addRule(RelativeLayout.ALIGN_BASELINE, timeUnit.getId());
            addView(timeValue, params);

        } else {
            RelativeLayout.LayoutParams params;
            if(!_portraitView) // for command center
            {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The distance chain starts at the distance value box. With a box at left 10 and
                // top 20, distanceValue gets those margins and distanceUnit follows right after
                // its 4 px right padding.
                params.setMargins(distanceBox.GetLeft(), distanceBox.GetTop(), 0, 0);
                distanceValue.setPadding(0, 0, 4, 0);
                addView(distanceValue, params);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, distanceValue.getId());
                params.addRule(RelativeLayout.ALIGN_BASELINE, distanceValue.getId());
                addView(distanceUnit, params);
            }

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(timeBox.GetLeft(), timeBox.GetTop(), 0, 0);
            timeValue.setPadding(0, 0, 2, 0);
            addView(timeValue, params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, timeValue.getId());
            params.addRule(RelativeLayout.ALIGN_BASELINE, timeValue.getId());
            timeUnit.setPadding(0,0,6,0);
            addView(timeUnit, params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, timeUnit.getId());
            params.addRule(RelativeLayout.ALIGN_BASELINE, timeUnit.getId());
            addView(timeText, params);
        }
    }

    /**
     * Blanks every text view but leaves the sky picture and the time phase untouched. The distance
     * views are skipped in portrait, where they don't exist.
     */
    public void clear()
    {
        cityLabel.setText("");
        cityName.setText("");
        if(!_portraitView)
        {
            distanceLabel.setText("");
            distanceValue.setText("");
            distanceUnit.setText("");
        }
        timeValue.setText("");
        timeUnit.setText("");
        timeText.setText("");
    }
}
