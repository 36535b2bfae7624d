/*
 * Provides the shared layout for Command Center instruments: a label, a value and unit pair
 * centred in a row, and a toggle image showing whether the gauge is selected, all placed from
 * boxes and fonts read from the CSS parser. The constructor installs a gesture detector and, given
 * a parser, builds the views. Subclasses then add their own graphics and override update,
 * setEnabled and handleUnitChanged, which do nothing here. A tap anywhere on the view calls
 * setEnabled with the opposite of the toggle's current visibility, so that visibility doubles as
 * the checked state.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * Base layout for the Command Center instruments.
 */
@SuppressLint("ViewConstructor")
public class CCInstrumentView extends RelativeLayout
{
    /**
     * Two-letter language code used as the key for every CSS lookup; subclasses read it after this
     * constructor has set it.
     */
    protected String langStr;
    protected TextView label;
    protected TextView value;
    protected TextView unit;
    protected RelativeLayout unitValueLayout;
    protected LinearLayout unitValueContainer;
    private ImageView toggleButton;
    private GestureDetector gestureDetector;
    private Rectangle checkboxHitArea;

    /**
     * Chooses the order of value and unit in the row; change it through setRightToLeft so the row
     * is rebuilt.
     */
    protected boolean isRightToLeft;

    float m_fNeedleAngle;

    public CCInstrumentView(Context context, CssParser cssParser)
    {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);

        setupGestureListener();

        m_fNeedleAngle = 0.0f;

        if (cssParser != null)
            createViews(context, cssParser);
    }

    public void setLanguage(String language)
    {
        langStr = language;
    }

    private void createViews(Context context, CssParser cssParser)
    {
      langStr = LanguageUtilities.getLanguageTwoLett();

      this.label = Utilities.createTextView(context, "", cssParser.getFontInfo(langStr, "InstrumentLabel"), cssParser.getBoxInfo(langStr, "InstrumentLabel"));
      addView(this.label);

      FontRecordInfo valueFont = cssParser.getFontInfo(langStr, "InstrumentValue");
      // Only the width and offset of the value box are used: the height wraps the text, and the
      // inner row is centred horizontally within that width.
      Rectangle containerRec = cssParser.getBoxInfo(langStr, "InstrumentValue");

      this.value = Utilities.createTextView(context, "", valueFont);
      this.unit = Utilities.createTextView(context, "", cssParser.getFontInfo(langStr, "InstrumentUnit"));

      unitValueLayout = new RelativeLayout(context);
      RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerRec.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      containerParams.topMargin = containerRec.GetTop();
      containerParams.leftMargin = containerRec.GetLeft();
      addView(unitValueLayout, containerParams);

      unitValueContainer = new LinearLayout(context);
      RelativeLayout.LayoutParams unitValueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      unitValueParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      unitValueLayout.addView(unitValueContainer, unitValueParams);

      unitValueContainer.setGravity(Gravity.CENTER);

        String needlePath = NativeInterface.getResource(
          CommandCenterLayout.getCommandCenterResourcePath() + "instrument_toggle.png", true);

        // A missing bitmap leaves toggleButton null, which the tap handler checks for.
        Bitmap needle = ImageCache.getBitmap(needlePath);

        if(needle != null)
        {
          toggleButton = new ImageView(context);
          toggleButton.setImageBitmap(needle);
          toggleButton.setAdjustViewBounds(true);
          toggleButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

          Rectangle checkboxBox = cssParser.getBoxInfo(langStr, "InstrumentCheckbox");
          RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(checkboxBox.getWidth(), checkboxBox.getHeight());
          checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          checkboxParams.topMargin = checkboxBox.GetTop();
          checkboxParams.leftMargin = checkboxBox.GetLeft();

          // On 4K units the checkbox is shifted by the position of the InstrumentCheckbox4KOffset
          // box, or by -3, -3 pixels when that box is absent.
          if(HardwareCapabilities.Is4KDEU())
          {
            int x = -3;
            int y = -3;

            Rectangle offset = cssParser.getBoxInfo(langStr, "InstrumentCheckbox4KOffset");

            if(offset != null)
            {
              x = offset.getX();
              y = offset.getY();
            }

            checkboxParams.leftMargin += x;
            checkboxParams.topMargin += y;
          }

          addView(toggleButton, checkboxParams);
        }

        checkboxHitArea = new Rectangle(cssParser.getBoxInfo(langStr, "InstrumentCheckbox"));
        checkboxHitArea.Grow(5, 5);

        this.label.setId(701);
        this.value.setId(702);
        this.unit.setId(703);

        isRightToLeft = LanguageUtilities.isRightToLeft();
        addTextViews();
        // Leaves all three texts empty until a subclass fills them.
        clear();
    }

    /**
     * The checked state is held only as the toggle image's visibility, which toggleEnabled and the
     * tap handler read back.
     */
    public void setChecked(boolean isChecked)
    {
        if(isChecked)
            toggleButton.setVisibility(VISIBLE);
        else
            toggleButton.setVisibility(GONE);
    }

  /**
   * Requests the opposite of the current checked state through setEnabled; the image itself
   * changes only through setChecked.
   */
  public void toggleEnabled() {
    setEnabled(toggleButton.getVisibility() != View.VISIBLE);
  }

    public void setRightToLeft(boolean isRightToLeft)
    {
        if(this.isRightToLeft == isRightToLeft)
            return;

        this.isRightToLeft = isRightToLeft;
        // The views must be detached before addTextViews adds them again, since Android rejects
        // adding a view that already has a parent.
        unitValueContainer.removeAllViews();
        addTextViews();
    }

    private void addTextViews()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Whichever view comes first gets a 2-pixel right padding as the gap; for right-to-left
        // the unit is placed before the value.
        if(isRightToLeft)
        {
            unit.setPadding(0, 0, 2, 0);
            unitValueContainer.addView(unit, lp);
            value.setPadding(0, 0, 0, 0);
            unitValueContainer.addView(value, lp);
        }
        else
        {
            value.setPadding(0, 0, 2, 0);
            unitValueContainer.addView(value, lp);
            unit.setPadding(0, 0, 0, 0);
            unitValueContainer.addView(unit, lp);
        }
    }

    public void clear()
    {
        this.label.setText("");
        this.value.setText("");
        this.unit.setText("");
    }

    private void setupGestureListener()
    {
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
              // Without a toggle image the tap is consumed but nothing changes.
              if (toggleButton == null)
                return true;
              setEnabled(toggleButton.getVisibility() != View.VISIBLE);
              return true;
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                // Returning true from onDown keeps the view receiving the rest of the gesture;
                // otherwise onSingleTapUp would never fire.
                return true;
            }
        };

        gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // All touch handling goes through the detector, and its result tells Android whether the
        // event was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    /*
     * Implemented on subclasses
     */
  public void update(FlightData data)
    {
        // Implemented on subclasses
    }

  /**
   * Overrides View.setEnabled with a no-op, so the view's own enabled state never changes through
   * this method.
   */
  public void setEnabled(boolean enabled) {
    // Implemented on subclasses
  }

  public void handleUnitChanged(int newUnit)
    {
        // Implemented on subclasses
    }
}
