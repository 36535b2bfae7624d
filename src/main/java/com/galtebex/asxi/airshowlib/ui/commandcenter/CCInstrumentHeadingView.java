/*
 * Builds a heading gauge: a static background, a face image that rotates by the negative of the
 * true heading, and a needle image that never rotates. The constructor builds the views and pushes
 * a fresh FlightData through update. update blanks the text on invalid data. It skips work when
 * the heading equals m_nHeadingValue and the current two-letter language matches langStr.
 * Otherwise it refreshes the text from the native heading state and rotates the face.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

@SuppressLint("ViewConstructor")
public class CCInstrumentHeadingView extends CCInstrumentView
{
	private ImageView headingBackground = null;
	private ImageView headingFace = null;
	private ImageView headingNeedle = null;	
	/**
	 * Last heading the face was rotated to. The -10000 start forces the first valid reading
	 * through.
	 */
	private int	m_nHeadingValue = -10000;
	/**
	 * Size of the HeadingFace css box, used as the face's rotation pivot.
	 */
	private int	m_nFaceWidth = 0;
	private int m_nFaceHeight = 0;

	public CCInstrumentHeadingView(Context context, CssParser cssParser) 
	{
		super(context, cssParser);

		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);

		// With no parser, no views are built and no initial update runs.
		if( null != cssParser )
		{
			createViews(context, cssParser);
			
			FlightData fd = new FlightData();
			fd.update();
			this.update(fd);
		}
	}

	private void createViews(Context context, CssParser cssParser) 
	{
		String graphicUri = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "heading.png", true);
		if (graphicUri == null)
		{
			Log.e("Command Center", "Heading background graphic not found");
			return;
		}
		Bitmap bitmapBG = ImageCache.getBitmap(graphicUri);
		if (cssParser.usesUniformScaling(langStr, "InstrumentBox"))
			bitmapBG = Utilities.getUniformScaledBitmap(bitmapBG);
		else
			bitmapBG = Utilities.getSystemScaledBitmap(bitmapBG);
		headingBackground = new ImageView(context);
		headingBackground.setImageBitmap(bitmapBG);
		headingBackground.setAdjustViewBounds(true);
		if( !HardwareCapabilities.Is4KDEU() )
		{
			headingBackground.setScaleType(ScaleType.CENTER);
		}
		else
		{
			headingBackground.setScaleType(ScaleType.CENTER_INSIDE);
		}
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(headingBackground, 0, lParams);
		
		graphicUri = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "heading_face.png", true);
		// The face box is looked up only once the face graphic is known to exist.
		Rectangle boxInfo = null;
		if (graphicUri == null)
		{
			Log.e("Command Center", "Heading face graphic not found");
			return;
		}
		else
		{
			boxInfo = cssParser.getBoxInfo(langStr, "HeadingFace");
			if (boxInfo == null)
			{
				Log.e("Command Center", "HeadingFace box not found in css");
				return;
			}
		}
		Bitmap bitmapFace = ImageCache.getBitmap(graphicUri);
		if (cssParser.usesUniformScaling(langStr, "HeadingFace"))
			bitmapFace = Utilities.getUniformScaledBitmap(bitmapFace);
		else
			bitmapFace = Utilities.getSystemScaledBitmap(bitmapFace);
		headingFace = new ImageView(context);
		headingFace.setImageBitmap(bitmapFace);
		headingFace.setAdjustViewBounds(true);
		// MATRIX scaling lets rotateFace's matrix alone decide how the face is drawn.
		headingFace.setScaleType(ScaleType.MATRIX);
		m_nFaceWidth = boxInfo.getWidth();
		m_nFaceHeight = boxInfo.getHeight();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_nFaceWidth, m_nFaceHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = boxInfo.GetTop();
		lp.leftMargin = boxInfo.GetLeft();
		addView(headingFace, lp);	
		
		graphicUri = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "heading_indicator.png", true);
		// boxInfo is reused here for the needle's own box.
		boxInfo = cssParser.getBoxInfo(langStr, "HeadingNeedle");
		if (graphicUri == null)
		{
			Log.e("Command Center", "Heading indicator graphic not found");
			return;
		}
		if (boxInfo == null)
		{
			Log.e("Command Center", "HeadingNeedle box not found in css");
			return;
		}
		Bitmap bitmapIndicator = ImageCache.getBitmap(graphicUri);
		// The uniform or system scaling below runs on this already system-scaled bitmap.
		bitmapIndicator = Utilities.getSystemScaledBitmap(bitmapIndicator);  // We always use System scaled needle
		if (cssParser.usesUniformScaling(langStr, "HeadingNeedle"))
			bitmapIndicator = Utilities.getUniformScaledBitmap(bitmapIndicator);
		else
			bitmapIndicator = Utilities.getSystemScaledBitmap(bitmapIndicator);
		headingNeedle = new ImageView(context);
		headingNeedle.setImageBitmap(bitmapIndicator);
		headingNeedle.setAdjustViewBounds(true);
		// The needle has no matrix applied later; only the face moves beneath it.
		headingNeedle.setScaleType(ScaleType.CENTER_CROP);
		lp = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = boxInfo.GetTop();
		lp.leftMargin = boxInfo.GetLeft();
		addView(headingNeedle, lp);
		setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.Heading));
	}

	@Override
	public void update(FlightData flightData)
	{
		int heading = flightData.getTrueHeading();
		if (!flightData.isValid() || heading == Integer.MAX_VALUE)
		{
			m_nHeadingValue = Integer.MAX_VALUE;
			label.setText("");
			value.setText("");
			unit.setText("");
			return;
		}
		// A language change forces a text refresh even when the heading is unchanged.
		if (heading == m_nHeadingValue && LanguageUtilities.getLanguageTwoLett().compareTo(langStr) == 0)
			return;
		updateText(heading);
		rotateFace(heading);
	}

	private void updateText(int value)
	{
		/// clear the labels so we don't show anything while we are updating
		label.setText("");
		this.value.setText("");
		unit.setText("");

		String[] asxiStateStrings = NativeInterface.getInfoItemState(AirshowEnum.InfoID.Heading.getId()).split(";");

		// The native state is split on ';'. The label and value are set only when at least three
		// fields exist, but the degree symbol below is always set.
		if(asxiStateStrings.length >= 3)
		{
			Utilities.setText(label, asxiStateStrings[0]);
			// drop the decimal part, if any
			int decimalIndex = asxiStateStrings[1].indexOf('.');
			if (decimalIndex >= 0)
				asxiStateStrings[1] = asxiStateStrings[1].substring(0, decimalIndex);
			this.value.setText(asxiStateStrings[1]);
		}
		String degreeSymbolString = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DegreesSymbol.getId());
		Utilities.setText(unit, degreeSymbolString);
	}

	public void rotateFace(int heading)
	{
		if( null == headingFace )
		{
			return;
		}
		Matrix mat = new Matrix();
		// The face turns opposite to the heading; a heading of 90 gives -90°.
		float degrees = -(float) heading;
		if( !HardwareCapabilities.Is4KDEU() )
		{
			mat.postRotate(degrees, m_nFaceWidth / 2.0f, m_nFaceHeight / 2.0f);
		}
		else
		{
			// As on the altimeter, 1.25× the box size scaled by 0.4 is its centre. A 160×160 box
			// gives (200,200), which becomes (80,80).
			mat.postRotate(degrees, m_nFaceWidth * 1.25f, m_nFaceHeight * 1.25f);
			mat.postScale(0.4f, 0.4f);
		}
		headingFace.setImageMatrix(mat);
		headingFace.invalidate();
		// Stored only after the face exists, so a missing face leaves the sentinel in place.
		m_nHeadingValue = heading;
	}

	@Override public void setEnabled(boolean selected)
	{
		// Selection is stored in StateEngine rather than passed to the superclass.
		StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.Heading, selected);
	}
}
