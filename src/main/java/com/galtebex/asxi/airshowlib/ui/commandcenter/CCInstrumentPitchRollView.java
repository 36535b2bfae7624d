/*
 * Shows aircraft pitch and roll as a command-center gauge: two text readouts plus a stack of
 * layered images (ground or sky background, pitch dial, roll ring, gauge overlay), all positioned
 * from boxes and fonts read from a CSS parser. The constructor builds the views through
 * createViews and then pushes one freshly read FlightData sample through update. Each later update
 * compares the sample with the cached m_nPitchValue and m_nRollValue and redraws only on change. A
 * redraw refreshes the text from native info strings, rotates the ring and dial by the roll, picks
 * sky or ground by the pitch sign, and re-renders the dial bitmap shifted by the pitch and cut by
 * an alpha mask.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

/**
 * Gauge whose layers are added at fixed child indices 0 to 4, so later index-based inserts must
 * keep ground and sky below the dial, ring and overlay.
 */
@SuppressLint("ViewConstructor")
public class CCInstrumentPitchRollView extends CCInstrumentView
{
	/**
	 * Pitch bounds for the drawing only: update clamps the stored pitch to [-50, 50] before
	 * shifting the dial, while the text still shows the unclamped native value.
	 */
	private static final int MAX_PITCH = 50;
	private static final int MIN_PITCH = -50;

	private LinearLayout pitchUnitValueContainer;
	private LinearLayout rollUnitValueContainer;
	private RelativeLayout pitchUnitValueLayout;
	private RelativeLayout rollUnitValueLayout;
	private TextView rollValue;
	private TextView rollUnit;
	private TextView pitchValue;
	private TextView pitchUnit;
	/**
	 * Alpha mask applied with DST_IN over the shifted dial so only the gauge window area of the
	 * dial stays visible.
	 */
	private Bitmap maskBitmap = null;
	/**
	 * Unmodified source image of the pitch dial; each redraw starts from it, so pitch shifts never
	 * build on the previous frame.
	 */
	private Bitmap pitchDialBitmap = null;

	private ImageView groundView = null;
	private ImageView skyView = null;
	private ImageView pitchDialView = null;
	private ImageView rollRingView = null;
	private ImageView ringOverlayView = null;

	/**
	 * Start value outside the clamp range, so a first valid in-range sample always differs from it
	 * and triggers a full redraw.
	 */
	private int m_nPitchValue = -10000;
	private int m_nRollValue = -10000;
	
	/**
	 * Dial size from the RollRing box; on 4K DEU hardware the redraw bitmap uses this size instead
	 * of the drawable bounds.
	 */
	private int mDialWidth = 0;
	private int mDialHeight = 0;
	
	/**
	 * Right margin for ground and sky on 4K DEU hardware when the CSS has no
	 * PitchRollGroundSkyFace4KDEUMarginRight box.
	 */
	private static final int DEFAULT_4K_DEU_MARGIN_RIGHT = 7;

	public CCInstrumentPitchRollView(Context context, CssParser CCCssParser)
	{
		super(context, CCCssParser);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);

		// With a null parser no child views are built and no first update runs, so the text views
		// stay null.
		if (CCCssParser != null)
		{
			createViews(context, CCCssParser);
			// Reads a current sample right away so the gauge shows real values on its first frame
			// instead of empty text.
			FlightData flightData = new FlightData();
			flightData.update();
			update(flightData);
		}
	}

	/**
	 * Builds the text readouts and then each image layer in z order. A missing PNG or CSS box logs
	 * an error and returns at once, leaving that layer and all later ones null; update and
	 * updatePitchRollDial check those fields for null. Such an early return also skips removing
	 * the inherited readout, adding the text views and setting the checked state.
	 */
	private void createViews(Context context, CssParser CCCssParser)
	{
		FontRecordInfo pitchNumFont = CCCssParser.getFontInfo(langStr,
				"PitchValue");
		Rectangle pitchValueFont = CCCssParser.getBoxInfo(langStr,
				"PitchValue");
		pitchValue = Utilities.createTextView(context, "", pitchNumFont);
		pitchValue.setSingleLine();
		pitchUnit = Utilities.createTextView(context, "",
				CCCssParser.getFontInfo(langStr, "PitchUnit"));
		pitchUnit.setSingleLine();
		// Outer layout takes its width and top-left offset from the PitchValue box; the inner
		// LinearLayout is centered in it so value and unit stay centered as one unit in that box.
		pitchUnitValueLayout = new RelativeLayout(context);
		{

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					pitchValueFont.getWidth(), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.topMargin = pitchValueFont.GetTop();
			params.leftMargin = pitchValueFont.GetLeft();
			addView(pitchUnitValueLayout, params);
		}

		pitchUnitValueContainer = new LinearLayout(context);
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pitchUnitValueLayout.addView(pitchUnitValueContainer, lp);
			pitchUnitValueContainer.setGravity(Gravity.CENTER);

		}
		FontRecordInfo rollNumFont = CCCssParser.getFontInfo(langStr,
				"RollValue");
		Rectangle rollValueFont = CCCssParser.getBoxInfo(langStr, "RollValue");

		rollValue = Utilities.createTextView(context, "", rollNumFont);
		rollValue.setSingleLine();
		FontRecordInfo rollUnitFont = CCCssParser.getFontInfo(langStr,
				"RollUnit");
		rollUnit = Utilities.createTextView(context, "", rollUnitFont);
		rollUnit.setSingleLine();

		rollUnitValueLayout = new RelativeLayout(context);
		{

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					rollValueFont.getWidth(), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.topMargin = rollValueFont.GetTop();
			params.leftMargin = rollValueFont.GetLeft();
			addView(rollUnitValueLayout, params);
		}

		rollUnitValueContainer = new LinearLayout(context);
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rollUnitValueLayout.addView(rollUnitValueContainer, lp);
			rollUnitValueContainer.setGravity(Gravity.CENTER);
		}

		// The mask is loaded first because the dial redraw depends on it; without the mask file
		// nothing below is created.
		String maskPngPath = NativeInterface.getResource(
				CommandCenterLayout.getCommandCenterResourcePath() +
				"pitch_roll_alpha_mask.png",
				true);
		if (maskPngPath == null)
		{
			Log.e("Command Center", "Pitch/roll alpha mask graphic not found");
			return;
		}
		maskBitmap = ImageCache.getBitmap(maskPngPath);
		// One scaling choice from the PitchRollGroundSkyFace rule is shared by the mask, ground
		// and sky images so they stay the same size relative to each other.
		boolean useUniformScaling = CCCssParser.usesUniformScaling(langStr,
				"PitchRollGroundSkyFace");
		maskBitmap = useUniformScaling ? Utilities.getUniformScaledBitmap(maskBitmap)
				: Utilities.getSystemScaledBitmap(maskBitmap);

		// Optional box; only its x value is used, as the right margin on 4K DEU hardware.
		Rectangle deuMarginRightBox = CCCssParser.getBoxInfo(langStr, "PitchRollGroundSkyFace4KDEUMarginRight");
		// -------- Ground/Sky views -----------------------
		// Create ground and sky first,
		// so they will be drawn behind the pitch dial.

		Rectangle groundAndSkyBox = CCCssParser.getBoxInfo(langStr,
				"PitchRollGroundSkyFace");
		if (groundAndSkyBox == null)
		{
			Log.e("Command Center",
					"PitchRollGroundSkyFace box not found in css");
			return;
		}

		// Ground view

		String groundPngPath = NativeInterface.getResource(
				CommandCenterLayout.getCommandCenterResourcePath() +
				"pitch_roll_ground_background.png", true);
		if (groundPngPath == null)
		{
			Log.e("Command Center",
					"Pitch/roll ground background graphic not found");
			return;
		}
		Bitmap groundBitmap = ImageCache.getBitmap(groundPngPath);
		groundBitmap = useUniformScaling ? Utilities.getUniformScaledBitmap(groundBitmap)
				: Utilities.getSystemScaledBitmap(groundBitmap);

		groundView = new ImageView(context);
		groundView.setImageBitmap(groundBitmap);
		groundView.setAdjustViewBounds(true);
		// On 4K DEU hardware CENTER_INSIDE shrinks the image to fit the view; elsewhere CENTER
		// shows it unscaled and centered.
		if (!HardwareCapabilities.Is4KDEU())
			groundView.setScaleType(ScaleType.CENTER);
		else
			groundView.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams groundViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		groundViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		groundViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Outside 4K DEU the CSS box sets the top-left offset; on 4K DEU only a right margin is
		// set and the top-left parent alignment does the rest.
		if (!HardwareCapabilities.Is4KDEU())
		{
			groundViewLayoutParams.topMargin = groundAndSkyBox.GetTop();
			groundViewLayoutParams.leftMargin = groundAndSkyBox.GetLeft();
		}
		else
		{
			groundViewLayoutParams.rightMargin = deuMarginRightBox != null ? deuMarginRightBox.getX() : DEFAULT_4K_DEU_MARGIN_RIGHT; 
		}
		addView(groundView, 0, groundViewLayoutParams);

		// Sky view

		String skyPngPath = NativeInterface.getResource(
				CommandCenterLayout.getCommandCenterResourcePath() +
				"pitch_roll_sky_background.png", true);
		if (skyPngPath == null)
		{
			Log.e("Command Center",
					"Pitch/roll sky background graphic not found");
			return;
		}
		Bitmap skyBitmap = ImageCache.getBitmap(skyPngPath);
		skyBitmap = useUniformScaling ? Utilities.getUniformScaledBitmap(skyBitmap)
				: Utilities.getSystemScaledBitmap(skyBitmap);

		skyView = new ImageView(context);
		skyView.setImageBitmap(skyBitmap);
		skyView.setAdjustViewBounds(true);
		if (!HardwareCapabilities.Is4KDEU())
			skyView.setScaleType(ScaleType.CENTER);
		else
			skyView.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams skyViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		skyViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skyViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if (!HardwareCapabilities.Is4KDEU())
		{
			skyViewLayoutParams.topMargin = groundAndSkyBox.GetTop();
			skyViewLayoutParams.leftMargin = groundAndSkyBox.GetLeft();
		}
		else
		{
			skyViewLayoutParams.rightMargin = deuMarginRightBox != null ? deuMarginRightBox.getX() : DEFAULT_4K_DEU_MARGIN_RIGHT; 
		}
		addView(skyView, 1, skyViewLayoutParams);

		// --------- Pitch dial view ----------------------------
		String dialPngPath = NativeInterface.getResource(
				CommandCenterLayout.getCommandCenterResourcePath() +
				"pitch_roll_pitch_dial.png", true);
		if (dialPngPath == null)
		{
			Log.e("Command Center",
					"Pitch/roll pitch dial graphic not found");
			return;
		}
		pitchDialBitmap = ImageCache.getBitmap(dialPngPath);
		// The dial has its own scaling rule, separate from the ground and sky images.
		boolean useUniformScalingPitchDial = CCCssParser.usesUniformScaling(
				langStr, "PitchDial");
		pitchDialBitmap = useUniformScalingPitchDial ? Utilities
				.getUniformScaledBitmap(pitchDialBitmap) : Utilities
				.getSystemScaledBitmap(pitchDialBitmap);

		// The RollRing box is the window that both the pitch dial and the roll ring fill, so the
		// two rotate around the same center.
		Rectangle windowBox = CCCssParser.getBoxInfo(langStr, "RollRing");
		if (windowBox == null)
		{
			Log.e("Command Center", "RollRing box not found in css");
			return;
		}

		pitchDialView = new ImageView(context);
		pitchDialView.setImageBitmap(pitchDialBitmap);
		pitchDialView.setAdjustViewBounds(true);
		if (!HardwareCapabilities.Is4KDEU())
			pitchDialView.setScaleType(ScaleType.CENTER);
		else
			pitchDialView.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams pitchDialViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pitchDialViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		pitchDialViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pitchDialViewLayoutParams.topMargin = windowBox.GetTop();
		pitchDialViewLayoutParams.leftMargin = windowBox.GetLeft();
		pitchDialViewLayoutParams.width = windowBox.getWidth();
		pitchDialViewLayoutParams.height = windowBox.getHeight();
		
		//store dimensions of dial widget
		mDialWidth = pitchDialViewLayoutParams.width;
		mDialHeight = pitchDialViewLayoutParams.height;
		// Index 2 puts the dial above ground (0) and sky (1) and below the ring and overlay.
		addView(pitchDialView, 2, pitchDialViewLayoutParams);

		// --------- Roll ring view ----------------------------
		String rollRingPngPath = NativeInterface.getResource(
				CommandCenterLayout.getCommandCenterResourcePath() +
				"pitch_roll_roll_ring.png", true);
		if (rollRingPngPath == null)
		{
			Log.e("Command Center", "Pitch/roll roll ring graphic not found");
			return;
		}
		Bitmap rollRingBitmap = ImageCache.getBitmap(rollRingPngPath);
		boolean useUniformScalingRollRing = CCCssParser.usesUniformScaling(
				langStr, "RollRing");
		rollRingBitmap = useUniformScalingRollRing ? Utilities
				.getUniformScaledBitmap(rollRingBitmap) : Utilities
				.getSystemScaledBitmap(rollRingBitmap);

		rollRingView = new ImageView(context);
		rollRingView.setImageBitmap(rollRingBitmap);
		rollRingView.setAdjustViewBounds(true);
		if (!HardwareCapabilities.Is4KDEU())
			rollRingView.setScaleType(ScaleType.CENTER);
		else
			rollRingView.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams rollRingViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rollRingViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rollRingViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rollRingViewLayoutParams.topMargin = windowBox.GetTop();
		rollRingViewLayoutParams.leftMargin = windowBox.GetLeft();
		rollRingViewLayoutParams.width = windowBox.getWidth();
		rollRingViewLayoutParams.height = windowBox.getHeight();
		addView(rollRingView, 3, rollRingViewLayoutParams);

		// --------- Ring overlay view ----------------------------
		String ringOverlayPngPath = NativeInterface.getResource(
				CommandCenterLayout.getCommandCenterResourcePath() +
				"pitch_roll_gauge.png", true);
		if (ringOverlayPngPath == null)
		{
			Log.e("Command Center", "Pitch/roll gauge graphic not found");
			return;
		}
		Bitmap ringOverlayBitmap = ImageCache
				.getBitmap(ringOverlayPngPath);
		// The overlay uses the RollRing scaling choice and gets no margins, so it sits at the
		// parent's top-left corner.
		ringOverlayBitmap = useUniformScalingRollRing ? Utilities
				.getUniformScaledBitmap(ringOverlayBitmap) : Utilities
				.getSystemScaledBitmap(ringOverlayBitmap);

		ringOverlayView = new ImageView(context);
		ringOverlayView.setImageBitmap(ringOverlayBitmap);
		ringOverlayView.setAdjustViewBounds(true);
		if (!HardwareCapabilities.Is4KDEU())
			ringOverlayView.setScaleType(ScaleType.CENTER);
		else
			ringOverlayView.setScaleType(ScaleType.CENTER_INSIDE);

		RelativeLayout.LayoutParams ringOverlayViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ringOverlayViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ringOverlayViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		addView(ringOverlayView, 4, ringOverlayViewLayoutParams);

		// --------------- Remove the inherited unit/value layout

		unitValueLayout.removeAllViews();
		unitValueContainer.removeAllViews();
		removeView(unitValueLayout);

		pitchValue.setId(702);
		pitchUnit.setId(703);

		// Read before addPitchRollTextViews, which uses it to set the value/unit order.
		isRightToLeft = LanguageUtilities.isRightToLeft();

		addPitchRollTextViews();
		// Syncs the checked look with whether this gauge is currently selected in the state
		// engine.
		setChecked((StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.PitchAndRoll)));
	}

	/**
	 * Adds value and unit to each container in reading order: unit first for right-to-left
	 * languages, value first otherwise. A 2 px right padding on the first child keeps the pair
	 * apart.
	 */
	private void addPitchRollTextViews()
	{
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (isRightToLeft)
		{

			pitchUnit.setPadding(0, 0, 2, 0);
			pitchUnitValueContainer.addView(pitchUnit, textViewParams);
			pitchValue.setPadding(0, 0, 0, 0);
			pitchUnitValueContainer.addView(pitchValue, textViewParams);
			rollUnit.setPadding(0, 0, 2, 0);
			rollUnitValueContainer.addView(rollUnit, textViewParams);
			rollValue.setPadding(0, 0, 0, 0);
			rollUnitValueContainer.addView(rollValue, textViewParams);
		}
		else
		{
			pitchValue.setPadding(0, 0, 2, 0);
			pitchUnitValueContainer.addView(pitchValue, textViewParams);
			pitchUnit.setPadding(0, 0, 0, 0);
			pitchUnitValueContainer.addView(pitchUnit, textViewParams);
			rollValue.setPadding(0, 0, 2, 0);
			rollUnitValueContainer.addView(rollValue, textViewParams);
			rollUnit.setPadding(0, 0, 0, 0);
			rollUnitValueContainer.addView(rollUnit, textViewParams);
		}
	}

	/**
	 * Invalid data blanks every text field and sets the cache to the invalid marker. Otherwise the
	 * gauge redraws only when pitch or roll changed, or when the current two-letter language
	 * differs from langStr so the text must be re-fetched.
	 */
	@Override
	public void update(FlightData data)
	{
		int nPitch = data.getPitch();
		int nRoll = data.getRoll();

		// Invalid data stores Integer.MAX_VALUE, which no valid sample has, so the next valid sample
		// always differs and forces a full redraw.
		if (!data.isValid() || (nPitch == Integer.MAX_VALUE)
				|| (nRoll == Integer.MAX_VALUE))
		{
			m_nPitchValue = Integer.MAX_VALUE;
			m_nRollValue = Integer.MAX_VALUE;
			rollValue.setText("");
			pitchValue.setText("");
			rollUnit.setText("");
			pitchUnit.setText("");
			label.setText("");
		}
		else if (nPitch != m_nPitchValue || nRoll != m_nRollValue || (0 != LanguageUtilities.getLanguageTwoLett().compareTo(langStr)))
		{
			updateText(nPitch, nRoll);
			
			// Text is set from the native strings before the clamp; only the cached value used for
			// drawing is clamped, e.g. pitch 70 is stored as 50.
			m_nPitchValue = Math.max(MIN_PITCH, Math.min(MAX_PITCH, nPitch));
			m_nRollValue = nRoll;

			if (rollRingView != null)
			{
				// Negated roll so the ring turns against the aircraft's bank: roll 15 gives a
				// rotation of -15 degrees, counterclockwise in Android's clockwise-positive
				// convention.
				rollRingView.setRotation(m_nRollValue * -1);
			}

			if (pitchDialView != null)
			{
				pitchDialView.setRotation(m_nRollValue * -1);
			}
			if (skyView != null && groundView != null)
			{
				// Zero pitch counts as nose-up and shows the sky image; only a negative pitch
				// shows the ground.
				if (m_nPitchValue >= 0)
				{
					skyView.setVisibility(View.VISIBLE);
					groundView.setVisibility(View.GONE);
				}
				else
				{
					groundView.setVisibility(View.VISIBLE);
					skyView.setVisibility(View.GONE);
				}
			}

			// Runs after the rotation is set; the new dial bitmap is then drawn under the rotation
			// already on the view.
			updatePitchRollDial(m_nPitchValue, m_nRollValue);

		}
	}

	/**
	 * Fetches the label and the pitch and roll strings from the native layer, each made of
	 * ';'-separated fields. Field 1 is the value and field 2 the unit: "a;12.5;u" shows "12" and
	 * "u". A string with fewer than three fields leaves that readout unchanged.
	 */
	private void updateText(int nPitch, int nRoll)
	{
		String pitchStr = NativeInterface.getInfoSpelling(InfoID.PitchAndRollLabel.getId());
		Utilities.setText(label, pitchStr);

		pitchStr = NativeInterface.getInfoItemState(InfoID.Pitch.getId());
		String pitchVal[] = pitchStr.split(";");
		if(pitchVal.length>=3)
		{
			// Keeps only the text before the first '.' of the second field, so "12.5" shows "12".
			pitchVal[1] =pitchVal[1].split("\\.")[0];
			pitchValue.setText(pitchVal[1]);
			Utilities.setText(pitchUnit,pitchVal[2]);
		}
		// Same parsing as for pitch, applied to the roll string.
		String rollStr = NativeInterface.getInfoItemState(InfoID.Roll.getId());
		String rollVal[] = rollStr.split(";");
		if(rollVal.length>=3)
		{
			rollVal[1] = rollVal[1].split("\\.")[0];
			rollValue.setText(rollVal[1]);
			Utilities.setText(rollUnit,rollVal[2]);
		}
	}

	/**
	 * Renders a new dial image into an offscreen bitmap and installs it on the dial view. Later
	 * calls read the bounds of that installed bitmap, while the pitch shift is always drawn from
	 * pitchDialBitmap.
	 */
	private void updatePitchRollDial(int pitch, int roll)
	{
		// The drawable bounds stay zero until the ImageView has sized its drawable, so no redraw
		// happens before layout.
		if(pitchDialView == null || pitchDialView.getDrawable().getBounds().width()<=0)
			return;
		
		Bitmap bitmap = null;
		// Outside 4K DEU the canvas matches the current drawable bounds; on 4K DEU it uses the
		// stored RollRing box size.
		if (!HardwareCapabilities.Is4KDEU())
		{
			 bitmap = Bitmap.createBitmap(pitchDialView.getDrawable()
						.getBounds().width(), pitchDialView.getDrawable()
						.getBounds().height(), Config.ARGB_8888);
		}
		else
		{
			 bitmap = Bitmap.createBitmap(mDialWidth, mDialHeight, Config.ARGB_8888);

		}
		

		Canvas c = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// DST_IN keeps the dial pixels already drawn only where the mask is opaque, scaled by the
		// mask's alpha, and ignores the mask's color.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		Matrix matrix = new Matrix();

		if (pitchDialBitmap != null)
		{
			matrix.reset();
			
			if (!HardwareCapabilities.Is4KDEU())
			{
				// Moves the dial down by pitch times a fixed factor: pitch 10 shifts it 12 px, or
				// 24 px on 4K DEU hardware, and the clamp caps the shift at 60 or 120 px.
				matrix.postTranslate(0, pitch * 1.2f);
			}
			else
			{
				matrix.postTranslate(0, pitch * 2.4f);
			}
			c.drawBitmap(pitchDialBitmap, matrix, null);
		}

		
		// The mask is applied only outside 4K DEU hardware; there the shifted dial is used without
		// a mask.
		if (maskBitmap != null && !HardwareCapabilities.Is4KDEU())
		{
			matrix.reset();

			// Centers the mask on the canvas. A mask 300 px wide over a 260 px dial is cropped
			// from x = (300 - 260) / 2 = 20; a 200 px mask over a 260 px dial is moved right by 30
			// px.
			if (pitchDialView.getDrawable().getBounds().width() < maskBitmap
					.getWidth())
			{
				Bitmap tempMask = Bitmap.createBitmap(maskBitmap,
						(maskBitmap.getWidth() - pitchDialView.getDrawable()
								.getBounds().width()) / 2,
						(maskBitmap.getHeight() - pitchDialView
								.getDrawable().getBounds().height()) / 2,
						pitchDialView.getDrawable().getBounds().width(),
						pitchDialView.getDrawable().getBounds().height());
				c.drawBitmap(tempMask, matrix, paint);
				// The cropped copy is needed only for this one draw, so its pixels are released
				// right after.
				tempMask.recycle();
			}
			else if (pitchDialView.getDrawable().getBounds().width() > maskBitmap
					.getWidth())
			{
				matrix.postTranslate(
						(pitchDialView.getDrawable().getBounds().width() - maskBitmap
								.getWidth()) / 2,
						(pitchDialView.getDrawable().getBounds().height() - maskBitmap
								.getHeight()) / 2);
				c.drawBitmap(maskBitmap, matrix, paint);
			}
			else
			{
				c.drawBitmap(maskBitmap, matrix, paint);
			}
		}

		// Replaces the view's image, not pitchDialBitmap, so the next redraw again starts from the
		// clean source dial.
		pitchDialView.setImageBitmap(bitmap);
	}

	/**
	 * Does not call super.setEnabled, so the view's own enabled flag stays unchanged; instead the
	 * flag selects or clears this gauge in the state engine.
	 */
	@Override
	public void setEnabled(boolean enabled)
 {
		StateEngine.selectCCGauge(
				StateChangeListener.CCGaugeSelections.PitchAndRoll, enabled);
	}
}
