/*
 * Wraps one instrument view in a frame sized from the InstrumentContainer CSS box, optionally with
 * a highlight image for tab navigation, and forwards update, checking, toggling, unit and language
 * calls to that instrument. addInstrumentView has to run before any forwarding method, since they
 * all use the stored instrument.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;

public class CCInstrumentViewContainer extends FrameLayout
{
  private CCInstrumentView instrumentView = null;
  private ImageView m_HLImage = null;

  public CCInstrumentViewContainer(Context context)
  {
    super(context);
  }

  public void addInstrumentView(CCInstrumentView instrumentView, CssParser cssParser, String langStr)
  {
    Rectangle viewRec = cssParser.getBoxInfo(langStr, "InstrumentContainer");
    // Layout params meant for a LinearLayout parent, with an 8-pixel right margin; they are
    // applied only when the highlight image is created.
    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(viewRec.getWidth(), viewRec.getHeight());
    ((LinearLayout.LayoutParams)params).setMargins(0, 0, 8, 0);

    int padding = 2; // Default padding when no glow is configured.

    // Takes the container size before viewRec may be replaced by the glow rectangle.
    LinearLayout.LayoutParams instrParams = new LinearLayout.LayoutParams(viewRec.getWidth(), viewRec.getHeight());

    Rectangle glowRect = cssParser.getBoxInfo(langStr, "InstrumentContainerGlowRect");

    if (glowRect != null)
      viewRec = glowRect;

    FontRecordInfo glowFntRecord = cssParser.getFontInfo(langStr, "InstrumentContainerGlow");
    Rectangle glowBox = cssParser.getBoxInfo(langStr, "InstrumentContainerGlow");

    if (glowFntRecord != null && glowBox != null)
    {
      int fontColor = glowFntRecord.getFontColor();
      int width = glowBox.getWidth();
      int left = glowBox.GetLeft();
      int top = glowBox.GetTop();

      Bitmap image = Utilities.CreateHighlightImage(viewRec, width, left, top, fontColor);
      Rectangle rect = Utilities.CreateHighlightRect(viewRec, width, left, top);

      if (image != null && rect != null)
      {
        this.setLayoutParams(params);
        m_HLImage = Utilities.createImageView(getContext(), image, rect);

        if (m_HLImage != null)
        {
          m_HLImage.setVisibility(GONE);
          this.addView(m_HLImage);
        }
      }

      // The glow width becomes the padding, and the instrument is shifted by half of it on each
      // axis; for example a width of 5 gives an offset of 2.
      padding = width;
    }

    this.instrumentView = instrumentView;
    instrumentView.setY(padding / 2);
    instrumentView.setX(padding / 2);
    this.addView(instrumentView, instrParams);

    // Keeps the highlight drawn above the instrument, which was added after it.
    if (m_HLImage != null)
      m_HLImage.bringToFront();
  }

  /**
   * Does nothing when no highlight image was created.
   */
  public void updateTabNavHighlight(boolean highlight)
  {
    if (m_HLImage == null)
      return;

    if (highlight)
      m_HLImage.setVisibility(VISIBLE);
    else
      m_HLImage.setVisibility(GONE);
  }

  public void update(FlightData data)
  {
    instrumentView.update(data);
  }

  public void setChecked(boolean isChecked)
  {
    instrumentView.setChecked(isChecked);
  }

  public void toggleEnabled()
  {
    instrumentView.toggleEnabled();
  }

  public void handleUnitChanged(int unit)
  {
    instrumentView.handleUnitChanged(unit);
  }

  /**
   * setLanguage
   * @param language - language code
   */
  public void setLanguage(String language)
  {
    instrumentView.setLanguage(language);
  }
}
