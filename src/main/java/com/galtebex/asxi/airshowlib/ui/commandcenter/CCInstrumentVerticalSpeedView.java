/*
 * Draws a vertical speed dial for the Command Center: a background image and a needle image turned
 * by an image matrix, on top of the label, value, unit and toggle views that the base class
 * builds. The constructor builds the images, reads the units setting and pushes one fresh
 * FlightData snapshot through update, and callers repeat update for each new reading. update
 * blanks or refills the text and, when the reading moves to a new 100-foot step, passes the
 * clamped step to rotateNeedle, which maps it onto the angle range. handleUnitChanged runs update
 * again with fresh data when the units setting changes.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

/**
 * The vertical speed Instrument specific UI
 * and logic for the Command Center.
 */
@SuppressLint("ViewConstructor")
public class CCInstrumentVerticalSpeedView extends CCInstrumentView
{
    /**
     * Needle angles in degrees for the lowest and highest step, so the dial spans 424 - 106 = 318
     * degrees.
     */
    private static final int MIN_ANGLE = 106;
    private static final int MAX_ANGLE = 424;

    /**
     * Needle bounds in 100-foot steps, so the dial reads from -60000 to +60000 feet; update clamps
     * readings to this range.
     */
    private static final int MIN_VERTSPEED = -600;
    private static final int MAX_VERTSPEED = 600;

    private ImageView dialBackground = null;
    private ImageView vertSpeedNeedle = null;

    /**
     * Last step drawn by rotateNeedle. It starts at -10000, outside the clamped range, so the
     * first valid reading always turns the needle; update sets it to Integer.MIN_VALUE on invalid
     * data for the same reason.
     */
    private int m_nNeedleValue = -10000;
    private int m_nNeedleWidth = 0;
    private int m_nNeedleHeight = 0;
    private boolean m_invisible = false;
    /**
     * Units setting, compared against NativeInterface.Units.METRIC; set in the constructor and by
     * handleUnitChanged.
     */
    private int m_nUnits;

    public CCInstrumentVerticalSpeedView(Context context, CssParser cssParser)
    {
        super(context, cssParser);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
        // super has already created the text views and set langStr, which createViews needs for
        // its CSS lookups; with no parser nothing is built and no update runs.
        if (cssParser != null)
        {
            createViews(context, cssParser);
            m_nUnits = StateEngine.getUnitsSetting();

            FlightData data = new FlightData();
            data.update();
            update(data);
        }
    }

    private void createViews(Context context, CssParser cssParser)
    {
        String bgImagePath = NativeInterface.getResource(
                CommandCenterLayout.getCommandCenterResourcePath() + "vertical_speed.png", true);

        if (bgImagePath == null)
        {
            Log.e("Command Center", "Vertical speed background graphic not found");
            return;
        }

        Bitmap bg = ImageCache.getBitmap(bgImagePath);

        Bitmap newBg = null;

        if(cssParser.usesUniformScaling(langStr, "InstrumentBox"))
            newBg = Utilities.getUniformScaledBitmap(bg);
        else
            newBg = Utilities.getSystemScaledBitmap(bg);

        dialBackground = new ImageView(context);
        dialBackground.setImageBitmap(newBg);
        dialBackground.setAdjustViewBounds(true);

        if(!HardwareCapabilities.Is4KDEU())
            dialBackground.setScaleType(ImageView.ScaleType.CENTER);
        else
            dialBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Index 0 puts the dial behind the text and toggle views that the base class added
        // earlier.
        addView(dialBackground, 0, bgParams);

        String needlePath = NativeInterface.getResource(
                CommandCenterLayout.getCommandCenterResourcePath() + "vertical_speed_indicator.png", true);

        // Returning here, or on a missing needle box below, leaves vertSpeedNeedle null so
        // rotateNeedle does nothing, and also skips the setChecked call at the end.
        if (needlePath == null)
        {
            Log.e("Command Center", "Vertical speed indicator graphic not found");
            return;
        }

        Rectangle needleRec = cssParser.getBoxInfo(langStr, "VerticalSpeedNeedle");

        if(needleRec != null)
        {
            Bitmap needle = ImageCache.getBitmap(needlePath);
            Bitmap newNeedle = null;

            if(cssParser.usesUniformScaling(langStr, "VerticalSpeedNeedle"))
                newNeedle = Utilities.getUniformScaledBitmap(needle);
            else
                newNeedle = Utilities.getSystemScaledBitmap(needle);

            vertSpeedNeedle = new ImageView(context);

            vertSpeedNeedle.setImageBitmap(newNeedle);
            vertSpeedNeedle.setAdjustViewBounds(true);
            vertSpeedNeedle.setScaleType(ImageView.ScaleType.MATRIX);

            // The needle view takes the size and offset of the CSS box, and rotateNeedle pivots on
            // these stored dimensions.
            m_nNeedleWidth = needleRec.getWidth();
            m_nNeedleHeight = needleRec.getHeight();

            RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(m_nNeedleWidth, m_nNeedleHeight);
            pitchParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pitchParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            pitchParams.topMargin = needleRec.GetTop();
            pitchParams.leftMargin = needleRec.GetLeft();
            addView(vertSpeedNeedle, pitchParams);
        }
        else
        {
            Log.e("Command Center", "VerticalSpeedNeedle box not found in css");
            return;
        }

        // Brings the toggle image in line with the gauge selection held by StateEngine.
        boolean isChecked = StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.VerticalSpeed);
        setChecked(isChecked);
    }

    /**
     * Records the selection in StateEngine instead of changing the view's enabled state; the
     * toggle image changes only when setChecked is called.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.VerticalSpeed, enabled);
    }

    public void update(FlightData data)
    {
        // Integer division truncates toward zero before clamping, for example 1250 gives 12, -150
        // gives -1 and -75000 gives -750, clamped to -600. Integer.MAX_VALUE marks a missing
        // reading and is checked below.
        int value = data.getVerticalSpeed(UnitType.ENGLISH);

        //The needle is drawn in steps of 100 feet only
        int newValue = Math.max(Math.min(value / 100, MAX_VERTSPEED), MIN_VERTSPEED);

        // On invalid data the texts are blanked but the needle keeps its last angle; the MIN_VALUE
        // marker forces a rotation on the next valid reading.
        if(!data.isValid() || value == Integer.MAX_VALUE)
        {
            m_nNeedleValue = Integer.MIN_VALUE;

            label.setText("");
            this.value.setText("");
            unit.setText("");
        }
        else
        {
            if(m_nUnits == NativeInterface.Units.METRIC)
                updateText(data.getVerticalSpeed(UnitType.METRIC));
            else
                updateText(value);

            // Text is refreshed on every valid update, but the needle is redrawn only when the
            // step changes.
            if(newValue == m_nNeedleValue)
            {
                return;
            }
            rotateNeedle(newValue);
        }
    }

    //Updates the data inside the textboxes
    private void updateText(int verticalSpeed)
    {
        //Clear the text first
        label.setText("");
        value.setText("");
        unit.setText("");

        // The shown texts come from the native state string for the vertical speed item, split on
        // semicolons into label, value and unit; with fewer than three parts all three fields stay
        // empty after the clearing above.
        String itemState = NativeInterface.getInfoItemState(AirshowEnum.InfoID.VerticalSpeed.getId());

        String[] parts = itemState.split(";");

        if(parts.length >= 3)
        {
            String label = parts[0];

            Utilities.setText(this.label, label);
            value.setText(StringUtilities.formatNumber(parts[1]));
            Utilities.setText(unit, parts[2]);
        }
    }

    /**
     * Rotates the speed needle according to the given needle value
     */
    public void rotateNeedle (int newValue)
    {
        // Without a needle view the stored step is not updated either.
        if(vertSpeedNeedle == null)
            return;

        // Linear map from [-600, 600] onto [106, 424] degrees: -600 gives 106, 0 gives 265 and 600
        // gives 424; step 12 gives 612 / 1200 * 318 + 106 = 268.18. Nothing is clamped here, so a
        // step outside the range turns the needle past the end angles.
        float angle = (((float)newValue + MAX_VERTSPEED) / ((float)MAX_VERTSPEED * 2.0f)) *
                (MAX_ANGLE - MIN_ANGLE) + MIN_ANGLE;

        Matrix matrix = new Matrix();
        if(!HardwareCapabilities.Is4KDEU())
        {
            // Rotate around the center of the needle box.
            matrix.postRotate(angle, m_nNeedleWidth / 2f, m_nNeedleHeight / 2f);
        }
        else
        {
            // The pivot is set before the 0.4 scale, and 1.25 * 0.4 = 0.5, so after scaling it
            // lands on the box centre, as in the other branch, while the image is shrunk.
            matrix.postRotate(angle, m_nNeedleWidth * 1.25f, m_nNeedleHeight * 1.25f);
            matrix.postScale(0.4f, 0.4f);
        }

        vertSpeedNeedle.setImageMatrix(matrix);
        vertSpeedNeedle.invalidate();
        m_nNeedleValue = newValue;
    }

    /**
     * Ignores a repeat of the current units; otherwise takes a fresh FlightData snapshot so the
     * text is rebuilt at once rather than on the next update call.
     */
    public void handleUnitChanged(int unit)
    {
        if(m_nUnits == unit)
            return;

        m_nUnits = unit;
        FlightData data = new FlightData();
        data.update();
        update(data);
    }
}
