/*
 * Builds a portrait flight status screen whose positions and fonts come from a per-resolution CSS
 * stylesheet, and keeps it updated from flight data. The constructor must load the stylesheet
 * first, because createViews reads the boxes it sets. createViews builds an inner layout rotated
 * -90 degrees that holds a background, a progress bar with an aircraft marker, city and
 * time-to-destination labels, an info panel and a ticker. Once the views exist the screen draws
 * one snapshot and registers for flight data notifications. Periodic notifications then move the
 * progress bar and aircraft until a landed phase stops them. setOrientation swaps the inner layout
 * between -90 and +90 degree rotations.
 */
package com.galtebex.asxi.airshowlib.ui.portraitscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Flip3dAnimation;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCInfoPanelLayout;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCTickerLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;

public class PortraitScreenLayout extends RelativeLayout implements FlightDataListener
{
	/**
	 * Stored before the stylesheet is loaded, because parseCSSFile and every view built in
	 * createViews use it.
	 */
	private Context m_Context;
	/**
	 * Static, so all instances share one parser and each new construction replaces it.
	 */
	public static CssParser m_CssParser;

	private CCInfoPanelLayout m_cityInfo;
	private CCTickerLayout m_ticker;

	/**
	 * Filled by createCssParser from the stylesheet. The main, info panel and ticker boxes are
	 * null-checked before use; createViews uses the other boxes unchecked.
	 */
	private Rectangle m_glLayoutRect;
	private Rectangle m_mainLayoutRect;
	private Rectangle m_cityInfoRect;
	private Rectangle m_tickerRect;
	private Rectangle m_flightProgressRect;
	private Rectangle m_aircraftRect;
	private Rectangle m_deptCityRect;
	private FontRecordInfo m_deptCityFont;
	private Rectangle m_destCityRect;
	private FontRecordInfo m_destCityFont;
	private Rectangle m_timeToDestLabelRect;
	private FontRecordInfo m_timeToDestLabelFont;
	private Rectangle m_timeToDestValueRect;
	private FontRecordInfo m_timeToDestValueFont;

	private ImageView m_aircraft;
	private ImageView m_progress;
	private TextView m_deptCity;
	private TextView m_destCity;
	private TextView m_timeToDestLabel;
	private TextView m_timeToDestValue;

	/**
	 * Static. A value of 1 means the inner layout is anchored top-right and rotated -90; any other
	 * value anchors it left and rotates it +90. It starts at 1 to match the rotation that
	 * createViews applies.
	 */
	public static int m_nOrientation = 1;

	private RelativeLayout m_mainLayout;
	private ImageView m_background;
	private Bitmap m_backgroundImg;

	private static final String TAG = "Portrait Screen";
	/**
	 * Set when phase 9 is seen and cleared on phase 1. While it is set, periodic notifications
	 * skip updateProgress, so the bar stays frozen.
	 */
	private boolean bLanded = false;
	/**
	 * Last aircraft x actually applied. Starting at -1 makes the first computed position normally
	 * differ, so the first update lays out the bar.
	 */
	private int nLastAircraftX = -1;
	/**
	 * Lazily built and cached by getPortraitScreenResourcePath.
	 */
	private static String sPortraitScreenResourcePath;

	public PortraitScreenLayout(Context context)
	{
		super(context);
		m_Context = context;

		createCssParser();
		// If the stylesheet fails to load, the constructor returns with no child views and without
		// registering for notifications.
		if (m_CssParser == null)
			return;

		createViews();

		// Clipping is disabled because the inner layout sits partly outside this view through a
		// negative side margin before it is rotated into place.
		setClipChildren(false);
		setClipToPadding(false);

		// A fresh snapshot is drawn once so the labels and bar show values before the first
		// periodic notification. updateProgress still skips it if the data is invalid or the view
		// is hidden.
		FlightData data = new FlightData();
		data.update();
		updateProgress(data);

		// Registered last, because onFlightDataNotify dereferences m_progress,
		// m_flightProgressRect and m_ticker, which are only set by now.
		FlightDataNotifier.register(this);
	}

	public Rectangle getGlRect()
	{
		// With no GlLayout box from the stylesheet, a new rectangle is built from the display
		// metrics on every call and is not cached.
		if (m_glLayoutRect == null)
		{
			int screenWidth = MainApp.getDisplayMetrics().widthPixels;
			int screenHeight = MainApp.getDisplayMetrics().heightPixels;
			Rectangle r = new Rectangle(0, 0, screenHeight, screenWidth);
			return r;
		}
		return m_glLayoutRect;
	}

	public void setOrientation(int orientation)
	{
		// Does nothing if the orientation is unchanged or if createViews never ran.
		if (m_nOrientation == orientation)
			return;
		if (m_mainLayout == null)
			return;

		m_nOrientation = orientation;

		int rectWidth = m_mainLayoutRect.getWidth();
		int rectHeight = m_mainLayoutRect.getHeight();
		// An odd height is rounded down to even before the margins are derived. For a 1920x1081
		// box the height becomes 1080 and each margin is (1920-1080)/2 = 420.
		if (rectHeight % 2 != 0)
		{
			rectHeight--;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rectWidth, rectHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (m_nOrientation == 1)
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The box rotates about its centre, so its top, bottom and side margins are half the
			// width/height difference to keep the rotated result in the top corner. For 1920x1080
			// the margins are 420, and the rotated box covers 1080 wide by 1920 tall from the
			// top-right corner.
			layoutParams.topMargin = (rectWidth - rectHeight) / 2;
			layoutParams.bottomMargin = (rectWidth - rectHeight) / 2;
			layoutParams.rightMargin = -(rectWidth - rectHeight) / 2;

			m_mainLayout.setRotation(-90f);
		}
		else
		{
			// Mirror of the branch above: anchored to the left edge with a negative left margin,
			// then rotated the other way.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.topMargin = (rectWidth - rectHeight) / 2;
			layoutParams.bottomMargin = (rectWidth - rectHeight) / 2;
			layoutParams.leftMargin = -(rectWidth - rectHeight) / 2;

			m_mainLayout.setRotation(90f);
		}
		m_mainLayout.setLayoutParams(layoutParams);

		// The ticker is started again after the layout is replaced.
		if(m_ticker!=null)
			m_ticker.start();
	}

	public void createCssParser()
	{
		String resolution = MainApp.getResolutionString();
		String language = LanguageUtilities.getLanguageTwoLett();
		String localFilesFolder = SystemUtilities.getLocalFilesFolder();

		String cssFile = null;

		// Prefer the language-specific stylesheet, fall back to the default one
		cssFile = localFilesFolder + "/asxi/web/content/3d/" + resolution + "/style/portrait_screen_" + language + ".css";
		if (!new File(cssFile).exists())
		{
			cssFile = localFilesFolder + "/asxi/web/content/3d/" + resolution + "/style/portrait_screen.css";
		}

		// On failure every box and font field keeps its previous value, which is null in a new
		// instance, and the caller must check m_CssParser.
		m_CssParser = Utilities.parseCSSFile(m_Context, cssFile, language, true);
		if (m_CssParser == null)
		{
			Log.e(TAG, "Failed to load parser with %s", cssFile);
			return;
		}

		// Boxes are looked up per language and per display metrics string, whereas fonts are
		// looked up by language and name only.
		m_glLayoutRect = m_CssParser.getBoxInfo(language, "GlLayout", MainInitializer.getDisplayMetricsString());

		m_mainLayoutRect = m_CssParser.getBoxInfo(language, "MainLayout", MainInitializer.getDisplayMetricsString());
		m_cityInfoRect = m_CssParser.getBoxInfo(language, "InfoPanelLayout", MainInitializer.getDisplayMetricsString());
		m_tickerRect = m_CssParser.getBoxInfo(language, "TickerPanelLayout", MainInitializer.getDisplayMetricsString());

		m_flightProgressRect = m_CssParser.getBoxInfo(language,"FlightProgressBar", MainInitializer.getDisplayMetricsString());
		m_aircraftRect = m_CssParser.getBoxInfo(language,"FlightProgressAircraft", MainInitializer.getDisplayMetricsString());

		m_deptCityRect= m_CssParser.getBoxInfo(language, "DepartureCity",MainInitializer.getDisplayMetricsString());
		m_deptCityFont = m_CssParser.getFontInfo(language, "DepartureCity");
		m_destCityRect = m_CssParser.getBoxInfo(language, "DestinationCity",MainInitializer.getDisplayMetricsString());
		m_destCityFont = m_CssParser.getFontInfo(language, "DestinationCity");
		m_timeToDestLabelRect = m_CssParser.getBoxInfo(language, "TimeToDestinationLabel",MainInitializer.getDisplayMetricsString());
		m_timeToDestLabelFont = m_CssParser.getFontInfo(language, "TimeToDestinationLabel");
		m_timeToDestValueRect = m_CssParser.getBoxInfo(language, "TimeToDestinationValue",MainInitializer.getDisplayMetricsString());
		m_timeToDestValueFont = m_CssParser.getFontInfo(language, "TimeToDestinationValue");
	}

	private void createViews()
	{
		String resolution = MainApp.getResolutionString();

		String imagePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + resolution + "/images/portrait_mode/";
		// A path resolved through NativeInterface.getResource, unlike imagePath, which is a plain
		// file path under the local files folder.
		String resImagePath = "/asxic/" + resolution + "/images/portrait_mode/";

		// The ticker grid is 1 row by 5 columns on phones and 2 by 2 on tablets.
		int nNumRows = 1;
		int nNumColumns = 5;

		if (HardwareCapabilities.isTablet(m_Context))
		{
			nNumRows = nNumColumns = 2;
		}

		m_cityInfo = new CCInfoPanelLayout(m_Context, m_CssParser, true);

		m_ticker = new CCTickerLayout(m_Context, m_CssParser, nNumColumns, nNumRows, true);

		m_mainLayout = new RelativeLayout(m_Context);
		// The inner layout is attached to this view and given a background only when a MainLayout
		// box exists. Its margins match those of orientation 1 in setOrientation.
		if (m_mainLayoutRect != null)
		{
			int rectWidth = m_mainLayoutRect.getWidth();
			int rectHeight = m_mainLayoutRect.getHeight();
			if (rectHeight % 2 != 0)
			{
				rectHeight--;
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rectWidth, rectHeight);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.topMargin = (rectWidth - rectHeight) / 2;
			layoutParams.bottomMargin = (rectWidth - rectHeight) / 2;
			layoutParams.rightMargin = -(rectWidth - rectHeight) / 2;

			addView(m_mainLayout, layoutParams);

			// The background covers the whole unrotated inner box starting at its origin.
			Rectangle rRect = new Rectangle(0, 0, m_mainLayoutRect.getWidth(), m_mainLayoutRect.getHeight());

			String bgImg = "command-center-city-information-bg.png";
			m_backgroundImg = ImageCache.getBitmap(imagePath + bgImg);
			m_background = Utilities.createImageView(m_Context, m_backgroundImg, rRect);
			m_background.setScaleType(ImageView.ScaleType.FIT_XY);
			m_mainLayout.addView(m_background);
		}

		String path = resImagePath + "command-center-progress-bar-dark.png";
		String imgName = NativeInterface.getResource(path, true);
		ImageView progresBckgnd = Utilities.createImageView(m_Context, imgName, m_flightProgressRect);
		// At unit scale the image is stretched to its CSS box. Otherwise a matrix scales x by the
		// height factor and y by the width factor, matching the rotated inner layout, whose
		// horizontal axis lies along the screen's vertical.
		if (MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f)
			progresBckgnd.setScaleType(ImageView.ScaleType.FIT_XY);
		else
		{
			Matrix mtx = progresBckgnd.getImageMatrix();
			mtx.setScale(MainInitializer.getHeightScale(), MainInitializer.getWidthScale());
			progresBckgnd.setImageMatrix(mtx);
			progresBckgnd.setScaleType(ImageView.ScaleType.MATRIX);
		}

		m_mainLayout.addView(progresBckgnd);
		path = resImagePath + "command-center-progress-bar-blue.png";
		imgName = NativeInterface.getResource(path, true);
		// The fill starts at the bar's origin with zero width, and updateProgress widens it.
		Rectangle r = new Rectangle(m_flightProgressRect.getX(), m_flightProgressRect.getY(), 0, m_flightProgressRect.getHeight());
		m_progress = Utilities.createImageView(m_Context, imgName, r);
		if (MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f)
			m_progress.setScaleType(ImageView.ScaleType.FIT_XY);
		else
		{
			Matrix mtx = m_progress.getImageMatrix();
			mtx.setScale(MainInitializer.getHeightScale(), MainInitializer.getWidthScale());
			m_progress.setImageMatrix(mtx);
			m_progress.setScaleType(ImageView.ScaleType.MATRIX);
		}
		m_mainLayout.addView(m_progress);

		// Prefers an image from the current airplane model folder and falls back to the generic
		// aircraft image when that resource resolves to null.
		String airplaneFolderName = NativeInterface.getAirplaneFolderName();
		path = "/asxic/models/" + airplaneFolderName + "/aircraft.png";
		imgName = NativeInterface.getResource(path, true);
		if (imgName == null)
		{
			path = resImagePath + "command-center-flight-status_aircraft.png";
			imgName = NativeInterface.getResource(path, true);
		}
		m_aircraft = Utilities.createImageView(m_Context, imgName, m_aircraftRect);

		if (MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f)
			m_aircraft.setScaleType(ImageView.ScaleType.FIT_XY);
		else
		{
			// The aircraft box itself is resized by the swapped scales, which also changes the
			// travel width used in updateProgress. Then the matrix maps the bitmap onto it: a 100
			// px wide box at height scale 1.5 becomes 150, and with a 50 px bitmap scaleX is 3.
			m_aircraftRect.setWidth((int) ((float) m_aircraftRect.getWidth() * MainInitializer.getHeightScale()));
			m_aircraftRect.setHeight((int) ((float) m_aircraftRect.getHeight() * MainInitializer.getWidthScale()));

			Bitmap img = ImageCache.getBitmap(imgName);
			Matrix mtx = m_aircraft.getImageMatrix();
			float scaleX = (float) m_aircraftRect.getWidth() / (float) img.getWidth();
			float scaleY = (float) m_aircraftRect.getHeight() / (float) img.getHeight();
			mtx.setScale(scaleX, scaleY);
			m_aircraft.setImageMatrix(mtx);
			m_aircraft.setScaleType(ImageView.ScaleType.MATRIX);
		}
		m_mainLayout.addView(m_aircraft);

		// ---- Departure City ----
		m_deptCity = Utilities.createTextView(m_Context, "", m_deptCityFont);
		// Each label is placed by top and left margins inside the inner layout, using its CSS box.
		RelativeLayout.LayoutParams deptCityLayoutParams = new RelativeLayout.LayoutParams(m_deptCityRect.getWidth(), m_deptCityRect.getHeight());
		deptCityLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		deptCityLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		deptCityLayoutParams.topMargin = m_deptCityRect.GetTop();
		deptCityLayoutParams.leftMargin = m_deptCityRect.GetLeft();
		m_mainLayout.addView(m_deptCity, deptCityLayoutParams);
		// ---- Departure City ----

		// ---- Destination City ----
		m_destCity = Utilities.createTextView(m_Context, "", m_destCityFont);
		RelativeLayout.LayoutParams destCityLayoutParams = new RelativeLayout.LayoutParams(m_destCityRect.getWidth(), m_destCityRect.getHeight());
		destCityLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		destCityLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		destCityLayoutParams.topMargin = m_destCityRect.GetTop();
		destCityLayoutParams.leftMargin = m_destCityRect.GetLeft();
		m_mainLayout.addView(m_destCity, destCityLayoutParams);
		// ---- Destination City ----

		// ---- Time To Dest Label ----
		m_timeToDestLabel = Utilities.createTextView(m_Context, "", m_timeToDestLabelFont);
		RelativeLayout.LayoutParams timeToDestLabelLayoutParams = new RelativeLayout.LayoutParams(m_timeToDestLabelRect.getWidth(), m_timeToDestLabelRect.getHeight());
		timeToDestLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		timeToDestLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		timeToDestLabelLayoutParams.topMargin = m_timeToDestLabelRect.GetTop();
		timeToDestLabelLayoutParams.leftMargin = m_timeToDestLabelRect.GetLeft();
		m_mainLayout.addView(m_timeToDestLabel, timeToDestLabelLayoutParams);
		// ---- Time To Dest Label ----

		// ---- Time To Dest Value ----
		m_timeToDestValue = Utilities.createTextView(m_Context, "", m_timeToDestValueFont);
		RelativeLayout.LayoutParams timeToDestValueLayoutParams = new RelativeLayout.LayoutParams(m_timeToDestValueRect.getWidth(), m_timeToDestValueRect.getHeight());
		timeToDestValueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		timeToDestValueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		timeToDestValueLayoutParams.topMargin = m_timeToDestValueRect.GetTop();
		timeToDestValueLayoutParams.leftMargin = m_timeToDestValueRect.GetLeft();
		m_mainLayout.addView(m_timeToDestValue, timeToDestValueLayoutParams);
		// ---- Time To Dest Value ----

		if (m_cityInfoRect != null)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(m_cityInfoRect.getWidth(), m_cityInfoRect.getHeight());
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.topMargin = m_cityInfoRect.GetTop();
			layoutParams.leftMargin = m_cityInfoRect.GetLeft();

			m_mainLayout.addView(m_cityInfo, layoutParams);
		}

		if (m_tickerRect != null)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(m_tickerRect.getWidth(), m_tickerRect.getHeight());
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.topMargin = m_tickerRect.GetTop();
			layoutParams.leftMargin = m_tickerRect.GetLeft();

			m_mainLayout.addView(m_ticker, layoutParams);
		}

		// Sets the initial rotation to -90 and records orientation 1, so a later setOrientation(1)
		// call does nothing.
		m_mainLayout.setRotation(-90f);
		m_nOrientation = 1;

		// Each panel is initialised before it is started.
		m_cityInfo.init();
		m_cityInfo.start();

		m_ticker.init();
		m_ticker.start();
	}

	@Override
	public void onFlightDataNotify(FDNotifyTypes notificationType, FlightData flightData)
	{
		switch (notificationType)
		{
			case Periodic:
			{
				// Phase 1 clears the landed flag so progress resumes. Phase 9 sets it once and
				// moves the fill back to the bar's left edge.
				if (1 == flightData.getFlightPhaseId())
				{
					if (bLanded)
					{
						bLanded = false;
					}

				}
				else if (9 == flightData.getFlightPhaseId())
				{
					if (!bLanded)
					{
						bLanded = true;
						m_progress.setX(m_flightProgressRect.GetLeft());
					}
				}
				if (!bLanded)
				{
					updateProgress(flightData);
				}

				// The ticker gets data on every periodic notice, even after landing.
				m_ticker.updateFlightData();
				break;
			}
			default:
				break;
		}
	}

	private void updateProgress(FlightData flightData)
	{
		if (!flightData.isValid())
			return;

		// A hidden screen skips the update entirely, leaving nLastAircraftX unchanged, so the next
		// visible update still redraws.
		if (getVisibility() != VISIBLE)
			return;

		m_cityInfo.update(flightData);

		m_deptCity.setText(NativeInterface.georefGetName(flightData.getDepartureInfo().getGeoRefId()));
		m_destCity.setText(NativeInterface.georefGetName(flightData.getDestinationInfo().getGeoRefId()));

		String timeToDest = NativeInterface.getInfoItemState(AirshowEnum.InfoID.TimeToDestination.getId());
		// The state string is split on ';' into a label part and a value part, and at least two
		// parts are read.
		String[] cityInfoItemValues = timeToDest.split(";");
		m_timeToDestLabel.setText(cityInfoItemValues[0]);
		m_timeToDestValue.setText(cityInfoItemValues[1]);

		int nDistToDept = flightData.getDistanceFromDeparture(UnitType.ENGLISH);
		int nDistToDest = flightData.getDistanceToDestination(UnitType.ENGLISH);

		// The share of the route flown: 300 miles from departure and 900 to go gives 300/1200 =
		// 0.25. Phase 7 or later forces 1, and phase 1 forces 0.
		float fPercentageCompleted = ((float) nDistToDept) / ((float) (nDistToDept + nDistToDest));
		if (flightData.getFlightPhaseId() >= 7)
			fPercentageCompleted = 1;
		if (flightData.getFlightPhaseId() == 1)
			fPercentageCompleted = 0;

		// The aircraft travels only the bar width minus its own width, so it stays within the bar,
		// while the fill spans the full width. For a bar 400 wide at x 50, an aircraft 40 wide and
		// 0.25 flown, the aircraft offset is 90, x = 50+90-1 = 139, and the fill is 100 wide.
		float fProgressStopAreaWidth = m_flightProgressRect.getWidth() - m_aircraftRect.getWidth();
		float fNewAircraftWidth = fPercentageCompleted * fProgressStopAreaWidth;
		float fNewProgressWidth = fPercentageCompleted * m_flightProgressRect.getWidth();

		int aircraftX = m_flightProgressRect.getX() + (int) (fNewAircraftWidth) - 1;
		// In phase 1 the aircraft sits exactly at the bar's x, without the one-pixel offset.
		if (flightData.getFlightPhaseId() == 1)
			aircraftX = m_flightProgressRect.getX();

		// Both the fill width and the aircraft are updated, and a layout requested, only when the
		// aircraft x changes.
		if (aircraftX != nLastAircraftX)
		{
			m_progress.getLayoutParams().width = (int) fNewProgressWidth;
			m_aircraft.setX(aircraftX);

			m_progress.requestLayout();

			nLastAircraftX = aircraftX;
		}
	}

	/**
	 * Cancels only ticker flip animations that have started but not yet ended.
	 */
	public void cancelTickerAnimations()
	{
		if (m_ticker == null)
			return;
		Flip3dAnimation flip3dAnimationOUT = m_ticker.flipOut;
		Flip3dAnimation flip3dAnimationIN = m_ticker.flipIn;

		if (flip3dAnimationOUT != null && flip3dAnimationOUT.hasStarted() && !flip3dAnimationOUT.hasEnded())
		{
			flip3dAnimationOUT.cancel();
		}
		if (flip3dAnimationIN != null && flip3dAnimationIN.hasStarted() && !flip3dAnimationIN.hasEnded())
		{
			flip3dAnimationIN.cancel();
		}
	}

	public static String getPortraitScreenResourcePath()
	{
		// Builds the same path as resImagePath in createViews, once per process.
		if (sPortraitScreenResourcePath == null)
			sPortraitScreenResourcePath = "/asxic/" + MainApp.getResolutionString() + "/images/portrait_mode/";

		return sPortraitScreenResourcePath;
	}
}
