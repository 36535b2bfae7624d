/*
 * Draws an airspeed dial as a background image with a needle image turned by an image matrix, plus
 * label, value and unit text held by the base class. The constructor builds the views, reads the
 * unit setting, loads the matching dial and runs one update with fresh flight data. update reads
 * the true airspeed in the chosen unit, clamps it to the dial's range and passes it to
 * rotateNeedle, which maps it linearly onto 15 to 345 degrees. The text itself comes from the
 * native info item state. handleUnitChanged reloads the dial only when switching into or out of
 * metric, since nautical and English share the imperial dial.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

@SuppressLint("ViewConstructor") public class CCInstrumentAirSpeedView  extends CCInstrumentView {

    private static final String METRIC_BG_IMAGE_NAME   = "air_speed_metric.png";
    private static final String IMPERIAL_BG_IMAGE_NAME = "air_speed_imperial.png";

    // Values on the dial correspond to the angle on these values
    private static final int MIN_AIRSPEED_METRIC   = 40;
    private static final int MAX_AIRSPEED_METRIC   = 920;
    /**
     * Nautical and English readings both use the imperial range. With the shared 15 to 345 degree
     * sweep, 27 sits at 15 degrees and 613 at 345.
     */
    private static final int MIN_AIRSPEED_IMPERIAL = 27;
    private static final int MAX_AIRSPEED_IMPERIAL = 613;

    private static final int MIN_ANGLE_METRIC      = 15;
    private static final int MAX_ANGLE_METRIC      = 345;
    private static final int MIN_ANGLE_IMPERIAL    = 15;
    private static final int MAX_ANGLE_IMPERIAL    = 345;

    private ImageView dialBackground = null;
    private ImageView airspeedNeedle = null;

    /**
     * Last value the needle was turned to. Its start value of -10000 lies outside both clamped
     * ranges, so the first valid update always rotates the needle.
     */
    private int  m_nNeedleValue  = -10000;
    /**
     * Size of the AirspeedNeedle CSS box; it sizes the needle view and sets the rotation pivot.
     */
    private int  m_nNeedleWidth  = 0;
    private int  m_nNeedleHeight = 0;
    /**
     * Unit setting from StateEngine, compared against NativeInterface.Units constants. Any value
     * other than METRIC or NAUTICAL is treated as English.
     */
    private int  m_nUnits;
    /**
     * Read from the InstrumentBox CSS entry in createViews and used by loadDialBackgroundBitmap to
     * choose the scaling.
     */
    private boolean uniformScale;

    public CCInstrumentAirSpeedView(Context context, CssParser cssParser)
    {
        super(context, cssParser);
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
        if(cssParser != null) {

            createViews(context, cssParser);
            // Read after createViews and before the dial is loaded, since loadDialBackgroundBitmap
            // picks its file from m_nUnits.
            m_nUnits = StateEngine.getUnitsSetting();

            // Update the image in case the unit setting has changed
            loadDialBackgroundBitmap();
            // A fresh FlightData is updated and pushed through update so that the needle and text
            // show current values at once.
            FlightData data = new FlightData();
            data.update();
            update(data);
        }
    }

    private void createViews(Context context, CssParser parser)
    {
        // Create the background image view
        dialBackground = new ImageView(context);
        // The dial starts empty; loadDialBackgroundBitmap supplies the picture once the unit
        // setting is known.
        dialBackground.setImageBitmap(null);
        dialBackground.setAdjustViewBounds(true);
        if(!HardwareCapabilities.Is4KDEU())
            dialBackground.setScaleType(ImageView.ScaleType.CENTER);
        else
            dialBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        uniformScale = parser.usesUniformScaling(langStr, "InstrumentBox");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Index 0 places the dial first among the children, so it draws behind the needle.
        addView(dialBackground, 0, params);

        // Create the needle image

        // Scale the image to the right size based on system resolution
        String resourcePath =
                NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath()
                        + "airspeed_indicator.png", true);

        // If the needle graphic or its CSS box is missing, the method logs and returns before
        // setChecked. airspeedNeedle then stays null, so rotateNeedle does nothing.
        if(resourcePath != null) {

            Rectangle box = parser.getBoxInfo(langStr, "AirspeedNeedle");
            if(box != null)
            {
                Bitmap originalBitmap = ImageCache.getBitmap(resourcePath);
                // Needle scaling follows the needle's own CSS entry, separate from the dial's
                // uniformScale flag.
                Bitmap scaledBitmap = parser.usesUniformScaling(langStr, "AirspeedNeedle")
                        ? Utilities.getUniformScaledBitmap(originalBitmap)
                        : Utilities.getSystemScaledBitmap(originalBitmap);

                // Add the needle image view
                airspeedNeedle = new ImageView(context);
                airspeedNeedle.setImageBitmap(scaledBitmap);
                airspeedNeedle.setAdjustViewBounds(true);
                // MATRIX makes the drawn picture depend only on the matrix that rotateNeedle sets.
                airspeedNeedle.setScaleType(ImageView.ScaleType.MATRIX);

                m_nNeedleWidth = box.getWidth();
                m_nNeedleHeight = box.getHeight();
                params = new RelativeLayout.LayoutParams(m_nNeedleWidth, m_nNeedleHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.topMargin = box.GetTop();
                params.leftMargin = box.GetLeft();
                addView(airspeedNeedle, params);
            }
            else
            {
                Log.e("Command Center", "AirspeedNeedle box not found in css");
                return;
            }
        }
        else
        {
            Log.e("Command Center", "Airspeed needle graphic not found");
            return;
        }

        // The checked state mirrors whether StateEngine has the airspeed gauge selected.
        setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.Airspeed));
    }

    private void loadDialBackgroundBitmap()
    {
        if (dialBackground == null)
            return;

        String resourcePath;
        // Use a different dial background image for each unit setting
        if(m_nUnits == NativeInterface.Units.METRIC)	//If units are metric, use a metric air speed dial.
        {
            resourcePath = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath()
                    + METRIC_BG_IMAGE_NAME, true);
        }
        else
        {
            //If units are anything other than metric, use the imperial dial.
            resourcePath = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath()
                    + IMPERIAL_BG_IMAGE_NAME, true);
        }
        // A missing resource only logs and leaves the current dial picture in place.
        if(resourcePath != null)
        {
            Bitmap originalBitmap = ImageCache.getBitmap(resourcePath);
            Bitmap scaledBitmap = uniformScale
                    ? Utilities.getUniformScaledBitmap(originalBitmap)
                    : Utilities.getSystemScaledBitmap(originalBitmap);
            dialBackground.setImageBitmap(scaledBitmap);
            dialBackground.invalidate();
        }
        else
            Log.e("Command Center", "Airspeed background graphic not found");
    }


    @Override
    public void update(FlightData data)
    {
        // The English reading serves only as a validity probe; Integer.MAX_VALUE marks no
        // airspeed.
        int value = data.getTrueAirSpeed(UnitType.ENGLISH); // for check if valid

        if(data.isValid() && (value) != Integer.MAX_VALUE) {
            if(m_nUnits == NativeInterface.Units.METRIC) {	//If units are metric, display the air speed in Km/h.
                value = data.getTrueAirSpeed(UnitType.METRIC);
                updateText(value);
                // Clamped for the needle after the text is set: 1000 km/h gives 920 and 20 km/h
                // gives 40, keeping the needle within the dial's sweep.
                value = Math.max(Math.min(data.getTrueAirSpeed(UnitType.METRIC), MAX_AIRSPEED_METRIC), MIN_AIRSPEED_METRIC);
            } else if (m_nUnits == NativeInterface.Units.NAUTICAL) {
                value = data.getTrueAirSpeed(UnitType.NAUTICAL);
                updateText(value);
                value = Math.max(Math.min(data.getTrueAirSpeed(UnitType.NAUTICAL), MAX_AIRSPEED_IMPERIAL), MIN_AIRSPEED_IMPERIAL);
            } else {
                //Otherwise display the air speed in English units.
                value = data.getTrueAirSpeed(UnitType.ENGLISH);
                updateText(value);
                value = Math.max(Math.min(data.getTrueAirSpeed(UnitType.ENGLISH), MAX_AIRSPEED_IMPERIAL), MIN_AIRSPEED_IMPERIAL);
            }
            // An unchanged clamped value skips rebuilding the matrix.
            if(value == m_nNeedleValue)
                return;
            rotateNeedle(value);
        }
        else {
            // MAX_VALUE lies outside both clamped ranges, so the next valid reading always turns
            // the needle again. The needle itself stays where it was while the text is blanked.
            m_nNeedleValue = Integer.MAX_VALUE;
            label.setText("");
            this.value.setText("");
            unit.setText("");
        }
    }

    /**
     * The texts are blanked first, so an info string with fewer than three semicolon-separated
     * parts leaves them empty. Otherwise the parts fill the label, the formatted value and the
     * unit, in that order.
     */
    private void updateText(int value) {
        label.setText("");
        this.value.setText("");
        unit.setText("");

        String itemData = NativeInterface.getInfoItemState(AirshowEnum.InfoID.TrueAirspeed.getId());
        String[] values = itemData.split(";");
        if (values.length >= 3) {
            Utilities.setText(label, values[0]);
            this.value.setText(StringUtilities.formatNumber(values[1]));
            Utilities.setText(unit, values[2]);
        }
    }

    /**
     * Linear mapping: metric 480 gives 15 + (440 / 880) × 330 = 180 degrees, and imperial 320
     * gives 15 + (293 / 586) × 330 = 180 degrees.
     */
    public void rotateNeedle(int needleValue) {
        if (airspeedNeedle == null)
            return;

        // Map the value to an angle on the dial
        float angle;
        if(m_nUnits == NativeInterface.Units.METRIC)
            angle = MIN_ANGLE_METRIC + ((float)(needleValue - MIN_AIRSPEED_METRIC)/
                    (float)(MAX_AIRSPEED_METRIC - MIN_AIRSPEED_METRIC)) * (MAX_ANGLE_METRIC - MIN_ANGLE_METRIC);
        else
            angle = MIN_ANGLE_IMPERIAL + ((float)(needleValue - MIN_AIRSPEED_IMPERIAL)/
                    (float)(MAX_AIRSPEED_IMPERIAL - MIN_AIRSPEED_IMPERIAL)) * (MAX_ANGLE_IMPERIAL - MIN_ANGLE_IMPERIAL);

        // Rotate the needle to that angle
        Matrix mat = new Matrix();
        // On hardware other than 4K, the needle turns about the centre of its box.
        if(!HardwareCapabilities.Is4KDEU()) {
            mat.postRotate(angle, m_nNeedleWidth / 2.0f, m_nNeedleHeight / 2.0f);
        }
        else {
            // On 4K hardware the turn is about (1.25w, 1.25w), using the width w for both
            // coordinates. The result is then scaled by 0.4 about the origin, which moves that
            // pivot to (0.5w, 0.5w).
            mat.postRotate(angle, 1.25f*m_nNeedleWidth,1.25f* m_nNeedleWidth);
            mat.postScale(0.4f,0.4f);
        }

        airspeedNeedle.setImageMatrix(mat);
        airspeedNeedle.invalidate();
        // Stored only after a rotation, so with no needle view every valid update calls this
        // method again.
        m_nNeedleValue = needleValue;
    }

    @Override public void setEnabled(boolean enabled)
    {
        // Records the gauge selection in StateEngine instead of calling the superclass, so the
        // view's own enabled flag is not changed here.
        StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.Airspeed, enabled);
    }

    @Override
    public void handleUnitChanged(int units)
    {
        if(m_nUnits == units)
            return;
        Boolean needToLoadBkgndBitmap = false;

        // True only when metric is entered or left. Switching between nautical and English keeps
        // the imperial dial but still reruns update for the new text and needle value.
        if( (m_nUnits == NativeInterface.Units.METRIC && units != NativeInterface.Units.METRIC)  || (m_nUnits != NativeInterface.Units.METRIC && units == NativeInterface.Units.METRIC)) {
            needToLoadBkgndBitmap = true;
        }

        m_nUnits = units;

        // Load the dial background for the new setting
        if(needToLoadBkgndBitmap)
            loadDialBackgroundBitmap();

        //Set the needle position, text, etc.
        FlightData data = new FlightData();
        data.update();
        update(data);
    }
}
