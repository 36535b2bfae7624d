/*
 * Builds a scrollable diagnostics page that shows content-request statistics, the app version,
 * whether the device's sensors allow panorama, and a table of discovery information, together with
 * buttons to reset the statistics, list cache hits or download failures, and clear the cache. The
 * constructor reads fonts and boxes from the shared CSS parser and builds every view once, and
 * after that only the value TextViews and the discovery table change. resume() starts a Handler
 * that calls updateData() at once and then every 5 seconds. It also starts a background thread
 * that listens on a multicast socket and opens the network test screen when it receives a start
 * message. pause() stops both and closes the socket to unblock the thread, and it must run on a
 * thread with a Looper, since resume() creates the Handler there.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.diag.networktest.NetworkTestActivity;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.Statistics;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DiagnosticsLayout extends RelativeLayout
{
	private static final String TAG = "Diagnostics";

    /**
     * Two-letter language code used as the first key of every CSS font and box lookup in
     * createViews().
     */
    private String m_strLanguage;
    /**
     * Resolution folder name; on phones the constructor appends "/phone", which changes both the
     * image path and nothing else in this class.
     */
    private String m_strResolution;
    /**
     * Folder for the optional button images; it ends with a slash so file names are appended
     * directly.
     */
    private String m_strImagePath;

    private Context m_Context;
    /**
     * Last discovery text that was turned into table rows; null forces the first updateData() to
     * build the table, and an equal string later skips the rebuild.
     */
    private String m_strDiscoveryString;
    private CssParser m_CssParser;
    /**
     * Font applied by createDiagnosticsTextView(); createViews() must assign it before the first
     * text view is made, or that call fails on null.
     */
    private FontRecordInfo m_DiagnosticsFont;
    private RelativeLayout m_DiagnosticsPageLayout;
    private ScrollView m_DiagnosticsScrollView;
    /**
     * Box of the scroll view; besides placing it, its width sizes the second and later discovery
     * columns.
     */
    private Rectangle m_DiagnosticsScrollViewRect;
    /**
     * Scaled width of the DiagnosticsIndent box, used both as the left offset of the value column
     * and as the width of the first discovery column.
     */
    private int m_nDiagnosticsIndent;
    private TextView m_Heading;
    private TextView m_VersionLabel;
    private TextView m_VersionValue;
    private TextView m_StartTimeLabel;
    private TextView m_StartTimeValue;
    private TextView m_TimeSinceResetLabel;
    private TextView m_TimeSinceResetValue;
    private TextView m_FileRequestsLabel;
    private TextView m_FileRequestsValue;
    private TextView m_LocalContentHitsLabel;
    private TextView m_LocalContentHitsValue;
    private TextView m_CacheHitsLabel;
    private TextView m_CacheHitsValue;
    private TextView m_SuccessfulDownloadsLabel;
    private TextView m_SuccessfulDownloadsValue;
    private TextView m_DownloadRetriesLabel;
    private TextView m_DownloadRetriesValue;
    private TextView m_FailedDownloadsLabel;
    private TextView m_FailedDownloadsValue;
    private TextView m_TotalBytesDownloadedLabel;
    private TextView m_TotalBytesDownloadedValue;
    private TextView m_MaxDownloadThreadsLabel;
    private TextView m_MaxDownloadThreadsValue;
    private TextView m_CacheFilesClearedLabel;
    private TextView m_CacheFilesClearedValue;
    private TextView m_DeviceSupportsPanoramaLabel;
    private TextView m_DeviceSupportsPanoramaValue;
    private TextView m_DiscoveryHeading;
    /**
     * Rows are rebuilt by updateData() only when the discovery text changes.
     */
    private TableLayout m_DiscoveryTable;
    /**
     * This button and the next two are only created when not standalone; in standalone mode they
     * stay null and no listener is set on them.
     */
    private Button m_ResetButton;
    /**
     * Created in every mode.
     */
    private Button m_ClearCacheButton;
    private Button m_ShowCacheHitsButton;
    private Button m_ShowFailuresButton;

    /**
     * Non-null exactly while periodic refresh is running; resume() creates it and pause() clears
     * it, which also makes both methods idempotent.
     */
    private Handler updateHandler;
	/**
	 * Refresh task; the constructor assigns it, and it reposts itself through updateHandler.
	 */
	private Runnable updateDataTask;

	/**
	 * Listener thread for network test triggers; pause() sets it to null so the next resume()
	 * starts a fresh one.
	 */
	private NetworkRxThread networkRxThread = null;
	/**
	 * Shared by the listener thread and pause(); it is opened and closed only inside the
	 * synchronized connectSocket() and disconnectSocket().
	 */
	private MulticastSocket socket = null;
	/**
	 * Group left by disconnectSocket(); it is set together with socket in connectSocket().
	 */
	private InetAddress groupAddr = null;

	/**
	 * A received datagram must equal this text exactly, byte for byte after decoding, to launch
	 * the network test.
	 */
	private static final String START_NETWORK_TEST = "RCIASXiNetworkTest";

	/**
	 * Field initializers run after super() and before the constructor body, so this flag is
	 * already set when createViews() and addDiagnosticsListeners() test it.
	 */
	boolean isStandAlone = MainInitializer.IsStandalone();

	/**
	 * The CSS parser is copied from HiddenSettingsLayout's static field, so that field must be
	 * non-null before this constructor runs, because createViews() uses it immediately.
	 */
	public DiagnosticsLayout(Context context)
    {
        super(context);

        updateHandler = null;
	    m_strDiscoveryString = null;

        // Reads updateHandler each time it runs instead of capturing it, so after pause() removes
        // the pending post and nulls the field, no further posts are made from a queued run.
        updateDataTask = new Runnable()
        {
            public void run()
            {
                updateData();
                // Reschedules itself, giving a refresh every 5000 ms measured from the end of each
                // updateData() call.
                updateHandler.postDelayed(this, 5000);
            }
        };

	    m_Context = context;

	    m_strLanguage = LanguageUtilities.getLanguageTwoLett();
	    m_strResolution = MainInitializer.getResolutionString();
	    // Example: with a resolution string "1280x720" on a phone, the image path ends in
	    // "/3d/1280x720/phone/images/hidden_settings/".
	    if( HardwareCapabilities.isPhone( context ) )
	    {
		    m_strResolution += "/phone";
	    }
	    m_strImagePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + m_strResolution + "/images/hidden_settings/";

	    m_CssParser = HiddenSettingsLayout.m_CssParser;

        // Views must exist before listeners are attached, because addDiagnosticsListeners()
        // dereferences the button fields.
        createViews();
        addDiagnosticsListeners();
    }

	/**
	 * Every label, value and discovery cell goes through this method, so they share one font, size
	 * and colour.
	 */
	private TextView createDiagnosticsTextView()
	{
		TextView _TextView = new TextView(m_Context);

		// A generated id is required because the RelativeLayout rules in createViews() position
		// views relative to one another by id.
		_TextView.setId( View.generateViewId() );
		// Sizes are given in raw pixels because the CSS fonts were already scaled by
		// HiddenSettingsLayout.scaleFont().
		_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_DiagnosticsFont.getFontSize());
		_TextView.setTextColor(m_DiagnosticsFont.getFontColor());
		_TextView.setText("");
		_TextView.setTypeface(Utilities.getTypeFace(m_DiagnosticsFont));

		return _TextView;
	}

	/**
	 * Fallback button background used when the default button image cannot be loaded. It is a
	 * rounded, top-to-bottom two-colour gradient drawn into a 261x80 bitmap. The suppression
	 * covers the one-argument BitmapDrawable constructor, which is deprecated.
	 */
	@SuppressWarnings("deprecation")
	private Drawable createDefaultButtonDefault()
	{
		int[] colors = { 0xFFDFDFD0, 0xFFABADB1 };

		GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
		grad.setCornerRadius(5);

		// The gradient is rasterised once so the result is a plain bitmap drawable, like the image
		// it stands in for.
		Bitmap bmp = Bitmap.createBitmap( 261, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( bmp );
		grad.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
		grad.draw(canvas);

		// DENSITY_NONE keeps the bitmap from being rescaled for screen density, so it keeps its
		// 261x80 pixel size before the view stretches it.
		bmp.setDensity(Bitmap.DENSITY_NONE);
		return (Drawable)new BitmapDrawable(bmp);
	}

	/**
	 * Pressed-state counterpart of createDefaultButtonDefault(); only the two gradient colours
	 * differ.
	 */
	@SuppressWarnings("deprecation")
	private Drawable createDefaultButtonSelected()
	{
		int[] colors = { 0xFF9E9F99, 0xFF747578 };

		GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
		grad.setCornerRadius(5);

		Bitmap bmp = Bitmap.createBitmap( 261, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( bmp );
		grad.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
		grad.draw(canvas);

		bmp.setDensity(Bitmap.DENSITY_NONE);
		return (Drawable)new BitmapDrawable(bmp);
	}

	/**
	 * Builds the buttons first and then the scroll view and its page. Each label is placed BELOW
	 * the previous one and aligned left with the heading, and each value is baseline-aligned to
	 * its label in a column starting m_nDiagnosticsIndent from the left. The discovery heading and
	 * table go last, and the page ends with clearData() to set the initial texts.
	 */
	private void createViews()
	{
		// A null result from either load is replaced by a generated gradient, so the buttons
		// always get a background.
		Drawable defaultButtonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable( m_strImagePath + "btn_generic_default.png" );
		Drawable defaultButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable( m_strImagePath + "btn_generic_selected.png" );

		if( defaultButtonDefault == null )
		{
			defaultButtonDefault = createDefaultButtonDefault();
		}

		if( defaultButtonSelected == null )
		{
			defaultButtonSelected = createDefaultButtonSelected();
		}

		// The reset and list buttons exist only outside standalone mode; addDiagnosticsListeners()
		// applies the same test before touching them.
		if(!isStandAlone)
		{
			FontRecordInfo ResetButtonFont = m_CssParser.getFontInfo( m_strLanguage, "DiagnosticsResetButton" );
			// Font and box are scaled in place before their sizes and margins are read below.
			HiddenSettingsLayout.scaleFont( ResetButtonFont );

			Rectangle ResetButtonRectangle = m_CssParser.getBoxInfo( m_strLanguage, "DiagnosticsResetButton" );
			HiddenSettingsLayout.scaleRectangle( ResetButtonRectangle );

			m_ResetButton = new Button( m_Context );
			m_ResetButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ResetButtonFont.getFontSize() );
			m_ResetButton.setTextColor( ResetButtonFont.getFontColor() );
			m_ResetButton.setText( "Reset" );
			m_ResetButton.setTypeface( Utilities.getTypeFace( ResetButtonFont ) );
			// Clearing the transformation method shows the label exactly as written rather than in
			// any all-caps style the theme may apply.
			m_ResetButton.setTransformationMethod( null );

			// The CSS box gives an absolute position: its width and height become the view size,
			// and its left and top become margins inside this RelativeLayout.
			LayoutParams layoutParams = new LayoutParams( ResetButtonRectangle.getWidth(), ResetButtonRectangle.getHeight() );
			layoutParams.leftMargin = ResetButtonRectangle.GetLeft();
			layoutParams.topMargin = ResetButtonRectangle.GetTop();

			m_ResetButton.setLayoutParams( layoutParams );
			addView( m_ResetButton );

			// A StateListDrawable uses the first entry whose states match, so "not pressed" picks
			// the default image and a press falls through to the selected one.
			StateListDrawable resetDrawable = new StateListDrawable();
			resetDrawable.addState( new int[] { -android.R.attr.state_pressed }, defaultButtonDefault );
			resetDrawable.addState( new int[] { android.R.attr.state_pressed }, defaultButtonSelected );
			m_ResetButton.setBackground( resetDrawable );


			FontRecordInfo ShowCacheHitsButtonFont = m_CssParser.getFontInfo( m_strLanguage, "DiagnosticsShowCacheHitsButton" );
			HiddenSettingsLayout.scaleFont( ShowCacheHitsButtonFont );

			Rectangle ShowCacheHitsButtonRectangle = m_CssParser.getBoxInfo( m_strLanguage, "DiagnosticsShowCacheHitsButton" );
			HiddenSettingsLayout.scaleRectangle( ShowCacheHitsButtonRectangle );

			m_ShowCacheHitsButton = new Button( m_Context );
			m_ShowCacheHitsButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ShowCacheHitsButtonFont.getFontSize() );
			m_ShowCacheHitsButton.setTextColor( ShowCacheHitsButtonFont.getFontColor() );
			m_ShowCacheHitsButton.setText( "Show Cache Hits" );
			m_ShowCacheHitsButton.setTypeface( Utilities.getTypeFace( ShowCacheHitsButtonFont ) );
			m_ShowCacheHitsButton.setTransformationMethod( null );

			layoutParams = new LayoutParams( ShowCacheHitsButtonRectangle.getWidth(), ShowCacheHitsButtonRectangle.getHeight() );
			layoutParams.leftMargin = ShowCacheHitsButtonRectangle.GetLeft();
			layoutParams.topMargin = ShowCacheHitsButtonRectangle.GetTop();

			m_ShowCacheHitsButton.setLayoutParams( layoutParams );
			addView( m_ShowCacheHitsButton );

			StateListDrawable showCacheHitsDrawable = new StateListDrawable();
			showCacheHitsDrawable.addState( new int[] { -android.R.attr.state_pressed }, defaultButtonDefault );
			showCacheHitsDrawable.addState( new int[] { android.R.attr.state_pressed }, defaultButtonSelected );
			m_ShowCacheHitsButton.setBackground( showCacheHitsDrawable );


			FontRecordInfo ShowFailuresButtonFont = m_CssParser.getFontInfo( m_strLanguage, "DiagnosticsShowFailuresButton" );
			HiddenSettingsLayout.scaleFont( ShowFailuresButtonFont );

			Rectangle ShowFailuresButtonRectangle = m_CssParser.getBoxInfo( m_strLanguage, "DiagnosticsShowFailuresButton" );
			HiddenSettingsLayout.scaleRectangle( ShowFailuresButtonRectangle );

			m_ShowFailuresButton = new Button( m_Context );
			m_ShowFailuresButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ShowFailuresButtonFont.getFontSize() );
			m_ShowFailuresButton.setTextColor( ShowFailuresButtonFont.getFontColor() );
			m_ShowFailuresButton.setText( "Show Failures" );
			m_ShowFailuresButton.setTypeface( Utilities.getTypeFace( ShowFailuresButtonFont ) );
			m_ShowFailuresButton.setTransformationMethod( null );

			layoutParams = new LayoutParams( ShowFailuresButtonRectangle.getWidth(), ShowFailuresButtonRectangle.getHeight() );
			layoutParams.leftMargin = ShowFailuresButtonRectangle.GetLeft();
			layoutParams.topMargin = ShowFailuresButtonRectangle.GetTop();

			m_ShowFailuresButton.setLayoutParams( layoutParams );
			addView( m_ShowFailuresButton );

			StateListDrawable showFailuresDrawable = new StateListDrawable();
			showFailuresDrawable.addState( new int[] { -android.R.attr.state_pressed }, defaultButtonDefault );
			showFailuresDrawable.addState( new int[] { android.R.attr.state_pressed }, defaultButtonSelected );
			m_ShowFailuresButton.setBackground( showFailuresDrawable );
		}

		FontRecordInfo ClearCacheButtonFont = m_CssParser.getFontInfo( m_strLanguage, "DiagnosticsClearCacheButton" );
		HiddenSettingsLayout.scaleFont( ClearCacheButtonFont );

		Rectangle ClearCacheButtonRectangle = m_CssParser.getBoxInfo( m_strLanguage, "DiagnosticsClearCacheButton" );
		HiddenSettingsLayout.scaleRectangle( ClearCacheButtonRectangle );

		m_ClearCacheButton = new Button( m_Context );
		// Zero padding gives the text the whole CSS box, unlike the other three buttons, which
		// keep the default padding.
		m_ClearCacheButton.setPadding(0, 0, 0, 0 );
		m_ClearCacheButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClearCacheButtonFont.getFontSize() );
		m_ClearCacheButton.setTextColor( ClearCacheButtonFont.getFontColor() );
		m_ClearCacheButton.setText( "Clear Cache" );
		m_ClearCacheButton.setTypeface( Utilities.getTypeFace( ClearCacheButtonFont ) );
		m_ClearCacheButton.setTransformationMethod( null );

		LayoutParams layoutParams = new LayoutParams( ClearCacheButtonRectangle.getWidth(), ClearCacheButtonRectangle.getHeight() );
		layoutParams.leftMargin = ClearCacheButtonRectangle.GetLeft();
		layoutParams.topMargin = ClearCacheButtonRectangle.GetTop();

		m_ClearCacheButton.setLayoutParams( layoutParams );
		addView( m_ClearCacheButton );

		StateListDrawable clearCacheDrawable = new StateListDrawable();
		clearCacheDrawable.addState( new int[] { -android.R.attr.state_pressed }, defaultButtonDefault );
		clearCacheDrawable.addState( new int[] { android.R.attr.state_pressed }, defaultButtonSelected );
		m_ClearCacheButton.setBackground( clearCacheDrawable );



		// This is the first point where m_DiagnosticsFont is set; no createDiagnosticsTextView()
		// call may move above it.
		m_DiagnosticsFont = m_CssParser.getFontInfo( m_strLanguage, "DiagnosticsScrollView");
		HiddenSettingsLayout.scaleFont( m_DiagnosticsFont );
		m_DiagnosticsScrollViewRect = m_CssParser.getBoxInfo( m_strLanguage, "DiagnosticsScrollView" );
		HiddenSettingsLayout.scaleRectangle( m_DiagnosticsScrollViewRect );

		// Only the width of this box is used, as the vertical gap above the version row, the
		// discovery heading and the discovery table.
		Rectangle diagnosticsPaddingRectangle = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsPadding");
		HiddenSettingsLayout.scaleRectangle(diagnosticsPaddingRectangle);

		Rectangle diagnosticsIndentRectangle = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsIndent");
		HiddenSettingsLayout.scaleRectangle( diagnosticsIndentRectangle );
		m_nDiagnosticsIndent = diagnosticsIndentRectangle.getWidth();

		// The scroll view takes the CSS box; the page inside fills it and grows with its rows,
		// which is what makes the page scroll.
		m_DiagnosticsScrollView = new ScrollView( m_Context );

		LayoutParams params = new LayoutParams(
				m_DiagnosticsScrollViewRect.getWidth(),
				m_DiagnosticsScrollViewRect.getHeight());

		params.leftMargin = m_DiagnosticsScrollViewRect.GetLeft();
		params.topMargin = m_DiagnosticsScrollViewRect.GetTop();

		m_DiagnosticsScrollView.setLayoutParams( params );
		addView( m_DiagnosticsScrollView );
	
		m_DiagnosticsPageLayout = new RelativeLayout(m_Context);

		RelativeLayout.LayoutParams diagnosticsPageParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		diagnosticsPageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		diagnosticsPageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		m_DiagnosticsScrollView.addView( m_DiagnosticsPageLayout, diagnosticsPageParams );

		// Top-left anchor of the page; every label and the discovery section align left with its
		// id.
		m_Heading = createDiagnosticsTextView();
		m_Heading.setText(R.string.diag_contentRequestorStats);

		RelativeLayout.LayoutParams headingParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		headingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Keeps the CSS typeface but asks for its bold style.
		m_Heading.setTypeface(m_Heading.getTypeface(), Typeface.BOLD);

		m_DiagnosticsPageLayout.addView( m_Heading, headingParams );

		m_VersionLabel = createDiagnosticsTextView();
        m_VersionLabel.setText("ASXi Version Number");

        RelativeLayout.LayoutParams versionLabelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        versionLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
        versionLabelParams.addRule(RelativeLayout.BELOW, m_Heading.getId());

        // The top margin separates the statistics rows from the heading; the later labels stack
        // directly below one another.
        versionLabelParams.setMargins(0, diagnosticsPaddingRectangle.getWidth(), 0, 0);

        m_DiagnosticsPageLayout.addView(m_VersionLabel, versionLabelParams);

        m_StartTimeLabel = createDiagnosticsTextView();
		m_StartTimeLabel.setText(R.string.diag_contentStartTime);

		RelativeLayout.LayoutParams startTimeLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Each label is placed BELOW the one before it, so inserting a row means repointing the
		// next label's BELOW rule at the new view.
		startTimeLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		startTimeLabelParams.addRule(RelativeLayout.BELOW, m_VersionLabel.getId());

		m_DiagnosticsPageLayout.addView( m_StartTimeLabel, startTimeLabelParams );

		m_TimeSinceResetLabel = createDiagnosticsTextView();
		m_TimeSinceResetLabel.setText(R.string.diag_contentTimeSinceLastReset);

		RelativeLayout.LayoutParams timeSinceResetLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		timeSinceResetLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		timeSinceResetLabelParams.addRule(RelativeLayout.BELOW, m_StartTimeLabel.getId());

		m_DiagnosticsPageLayout.addView( m_TimeSinceResetLabel, timeSinceResetLabelParams );

		m_FileRequestsLabel = createDiagnosticsTextView();
		m_FileRequestsLabel.setText(R.string.diag_fileRequests);

		RelativeLayout.LayoutParams fileRequestsLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		fileRequestsLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		fileRequestsLabelParams.addRule(RelativeLayout.BELOW, m_TimeSinceResetLabel.getId());

		m_DiagnosticsPageLayout.addView( m_FileRequestsLabel, fileRequestsLabelParams );

		m_LocalContentHitsLabel = createDiagnosticsTextView();
		m_LocalContentHitsLabel.setText(R.string.diag_localContentHits);

		RelativeLayout.LayoutParams localContentHitsLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		localContentHitsLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		localContentHitsLabelParams.addRule(RelativeLayout.BELOW, m_FileRequestsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_LocalContentHitsLabel, localContentHitsLabelParams );

		m_CacheHitsLabel = createDiagnosticsTextView();
		m_CacheHitsLabel.setText(R.string.diag_cacheHits);

		RelativeLayout.LayoutParams cacheHitsLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		cacheHitsLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		cacheHitsLabelParams.addRule(RelativeLayout.BELOW, m_LocalContentHitsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_CacheHitsLabel, cacheHitsLabelParams );

		m_SuccessfulDownloadsLabel = createDiagnosticsTextView();
		m_SuccessfulDownloadsLabel.setText(R.string.diag_downloadSuccess);

		RelativeLayout.LayoutParams successfulDownloadsLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		successfulDownloadsLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		successfulDownloadsLabelParams.addRule(RelativeLayout.BELOW, m_CacheHitsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_SuccessfulDownloadsLabel, successfulDownloadsLabelParams );

		m_DownloadRetriesLabel = createDiagnosticsTextView();
		m_DownloadRetriesLabel.setText(R.string.diag_downloadRetries);

		RelativeLayout.LayoutParams downloadRetriesLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		downloadRetriesLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		downloadRetriesLabelParams.addRule(RelativeLayout.BELOW, m_SuccessfulDownloadsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_DownloadRetriesLabel, downloadRetriesLabelParams );

		m_FailedDownloadsLabel = createDiagnosticsTextView();
		m_FailedDownloadsLabel.setText(R.string.diag_downloadFailures);

		RelativeLayout.LayoutParams failedDownloadsLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		failedDownloadsLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		failedDownloadsLabelParams.addRule(RelativeLayout.BELOW, m_DownloadRetriesLabel.getId());

		m_DiagnosticsPageLayout.addView( m_FailedDownloadsLabel, failedDownloadsLabelParams );

		m_TotalBytesDownloadedLabel = createDiagnosticsTextView();
		m_TotalBytesDownloadedLabel.setText(R.string.diag_totalBytesDownloaded);

		RelativeLayout.LayoutParams totalBytesDownloadedLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		totalBytesDownloadedLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		totalBytesDownloadedLabelParams.addRule(RelativeLayout.BELOW, m_FailedDownloadsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_TotalBytesDownloadedLabel, totalBytesDownloadedLabelParams );

		m_MaxDownloadThreadsLabel = createDiagnosticsTextView();
		m_MaxDownloadThreadsLabel.setText(R.string.diag_maxDownloadThreadsUsed);

		RelativeLayout.LayoutParams maxDownloadThreadsLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		maxDownloadThreadsLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		maxDownloadThreadsLabelParams.addRule(RelativeLayout.BELOW, m_TotalBytesDownloadedLabel.getId());

		m_DiagnosticsPageLayout.addView( m_MaxDownloadThreadsLabel, maxDownloadThreadsLabelParams );

		m_CacheFilesClearedLabel = createDiagnosticsTextView();
		m_CacheFilesClearedLabel.setText(R.string.diag_cacheFilesCleared);

		RelativeLayout.LayoutParams cacheFilesClearedLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		cacheFilesClearedLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		cacheFilesClearedLabelParams.addRule(RelativeLayout.BELOW, m_MaxDownloadThreadsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_CacheFilesClearedLabel, cacheFilesClearedLabelParams );

		m_DeviceSupportsPanoramaLabel = createDiagnosticsTextView();
		m_DeviceSupportsPanoramaLabel.setText(R.string.diag_deviceSupportsPanorama);

		RelativeLayout.LayoutParams deviceSupportsPanoramaLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		deviceSupportsPanoramaLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		deviceSupportsPanoramaLabelParams.addRule(RelativeLayout.BELOW, m_CacheFilesClearedLabel.getId());

		m_DiagnosticsPageLayout.addView( m_DeviceSupportsPanoramaLabel, deviceSupportsPanoramaLabelParams );

		m_VersionValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams versionValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Only the version value is anchored to the parent, at the indent; every other value
		// aligns left with it, so changing this margin moves the whole value column.
		versionValueParams.setMargins(m_nDiagnosticsIndent, 0, 0, 0);
		versionValueParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Baseline alignment keeps each value on the same text line as its label even though they
		// are separate views.
		versionValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_VersionLabel.getId());

		m_DiagnosticsPageLayout.addView(m_VersionValue, versionValueParams);

		m_StartTimeValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams startTimeValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Aligned left with the version value and baseline-aligned to its own label; the next nine
		// values follow the same pattern.
		startTimeValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		startTimeValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_StartTimeLabel.getId());

		m_DiagnosticsPageLayout.addView( m_StartTimeValue, startTimeValueParams );

		m_TimeSinceResetValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams timeSinceResetValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		timeSinceResetValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		timeSinceResetValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_TimeSinceResetLabel.getId());

		m_DiagnosticsPageLayout.addView( m_TimeSinceResetValue, timeSinceResetValueParams );

		m_FileRequestsValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams fileRequestsValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		fileRequestsValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		fileRequestsValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_FileRequestsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_FileRequestsValue, fileRequestsValueParams );

		m_LocalContentHitsValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams localContentHitsValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		localContentHitsValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		localContentHitsValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_LocalContentHitsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_LocalContentHitsValue, localContentHitsValueParams );

		m_CacheHitsValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams cacheHitsValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		cacheHitsValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		cacheHitsValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_CacheHitsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_CacheHitsValue, cacheHitsValueParams );

		m_SuccessfulDownloadsValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams successfulDownloadsValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		successfulDownloadsValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		successfulDownloadsValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_SuccessfulDownloadsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_SuccessfulDownloadsValue, successfulDownloadsValueParams );

		m_DownloadRetriesValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams downloadRetriesValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		downloadRetriesValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		downloadRetriesValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_DownloadRetriesLabel.getId());

		m_DiagnosticsPageLayout.addView( m_DownloadRetriesValue, downloadRetriesValueParams );

		m_FailedDownloadsValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams failedDownloadsValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		failedDownloadsValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		failedDownloadsValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_FailedDownloadsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_FailedDownloadsValue, failedDownloadsValueParams );

		m_TotalBytesDownloadedValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams totalBytesDownloadedValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		totalBytesDownloadedValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		totalBytesDownloadedValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_TotalBytesDownloadedLabel.getId());

		m_DiagnosticsPageLayout.addView( m_TotalBytesDownloadedValue, totalBytesDownloadedValueParams );

		m_MaxDownloadThreadsValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams maxDownloadThreadsValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		maxDownloadThreadsValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		maxDownloadThreadsValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_MaxDownloadThreadsLabel.getId());

		m_DiagnosticsPageLayout.addView( m_MaxDownloadThreadsValue, maxDownloadThreadsValueParams );

		m_CacheFilesClearedValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams cacheFilesClearedValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		cacheFilesClearedValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		cacheFilesClearedValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_CacheFilesClearedLabel.getId());

		m_DiagnosticsPageLayout.addView( m_CacheFilesClearedValue, cacheFilesClearedValueParams );

		m_DeviceSupportsPanoramaValue = createDiagnosticsTextView();

		RelativeLayout.LayoutParams deviceSupportsPanoramaValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		deviceSupportsPanoramaValueParams.addRule(RelativeLayout.ALIGN_LEFT, m_VersionValue.getId());
		deviceSupportsPanoramaValueParams.addRule(RelativeLayout.ALIGN_BASELINE, m_DeviceSupportsPanoramaLabel.getId());

		m_DiagnosticsPageLayout.addView( m_DeviceSupportsPanoramaValue, deviceSupportsPanoramaValueParams );

	    //Set the Version and Version Code in the Version Label's Value
	    String versionName = "";
	    int versionCode = 0;
	    // The defaults stay in place if the package lookup throws, giving " (0)" as the displayed
	    // version.
	    String appPackageName = m_Context.getPackageName();
	    try
	    {
		    PackageInfo info = m_Context.getPackageManager().getPackageInfo(appPackageName, 0);
		    versionName = info.versionName;
		    versionCode = info.versionCode;
	    }
	    catch ( Exception e )
	    {
		    e.printStackTrace();
	    }

	    // Example: versionName "1.2" and versionCode 7 display as "1.2 (7)".
	    m_VersionValue.setText(String.format(Locale.US, "%s (%d)", versionName, versionCode));

		m_DiscoveryHeading = createDiagnosticsTextView();
		m_DiscoveryHeading.setText(R.string.diag_discovery_info_header);

		RelativeLayout.LayoutParams discoveryHeadingLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		discoveryHeadingLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		// The discovery section starts below the last statistics label, the panorama row.
		discoveryHeadingLabelParams.addRule(RelativeLayout.BELOW, m_DeviceSupportsPanoramaLabel.getId());
		discoveryHeadingLabelParams.setMargins( 0, diagnosticsPaddingRectangle.getWidth(), 0, 0 );
		m_DiscoveryHeading.setTypeface( m_DiscoveryHeading.getTypeface(), Typeface.BOLD );

		m_DiagnosticsPageLayout.addView( m_DiscoveryHeading, discoveryHeadingLabelParams );

		// Starts empty; updateData() fills it with one TableRow per discovery record.
		m_DiscoveryTable = new TableLayout(m_Context);

		RelativeLayout.LayoutParams discoveryTableLabelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		discoveryTableLabelParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
		discoveryTableLabelParams.addRule(RelativeLayout.BELOW, m_DiscoveryHeading.getId());
		discoveryTableLabelParams.setMargins( 0, diagnosticsPaddingRectangle.getWidth(), 0, 0 );

		m_DiagnosticsPageLayout.addView( m_DiscoveryTable, discoveryTableLabelParams );

        // Sets the initial blank and "--" texts; the version text set above is not touched by
        // clearData().
        clearData();
	}

    /**
     * Attaches the click handlers. The reset and list buttons get theirs only outside standalone
     * mode, because only then do those buttons exist.
     */
    private void addDiagnosticsListeners()
    {
        if(!isStandAlone)
        {
            m_ResetButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The values are blanked first, the native counters are reset, and then
                    // updateData() refills them at once instead of waiting up to 5 seconds for the
                    // next refresh.
                    clearData();
                    NativeInterface.resetContentRequestorStats();
                    updateData();
                }
            });

            m_ShowCacheHitsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The array comes straight from Statistics; showListDialog() shows a
                    // placeholder when it is null or empty.
                    showListDialog("Cache Hits", Statistics.getInstance().getDownloadCacheHitsFilenames());
                }
            });

            m_ShowFailuresButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showListDialog("Download Failures", Statistics.getInstance().getDownloadFailFilenames());
                }
            });
        }

        // Clearing the cache is destructive, so the click only opens a Yes/No dialog, and the
        // deletion runs from the dialog's listener.
        m_ClearCacheButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // One listener serves both buttons; only the positive button acts, and
                        // "No" just lets the dialog close.
                        if ( which == DialogInterface.BUTTON_POSITIVE )
                        {
                            File cacheDirectory = new File( MainApp.getAbsoluteCachePath() );
                            // The count returned by the recursive delete is what the Cache Files
                            // Cleared row shows.
                            int numberOfFilesDeleted = SystemUtilities.deleteRecursively( cacheDirectory );
                            // The cache directory is recreated after the delete; a false result
                            // from mkdirs() is logged as an error.
                            if( !cacheDirectory.mkdirs() )
                            {
                                Log.e( TAG, "Cache recreation failed!" );
                            }
	                        // This value is set only here and reset to "--" by clearData(), so it
	                        // reflects the last clear since the last reset.
	                        m_CacheFilesClearedValue.setText( Integer.toString( numberOfFilesDeleted ) );
                            Log.d( TAG, "Cache cleared: Recursive deletion from at: " + cacheDirectory.toString() );
                        }
                    }
                };

                // The dialog is built on the activity returned by MainApp rather than on this
                // view's context.
                new AlertDialog.Builder( MainApp.getActivity() ).
                        setMessage( "Are you sure you want to clear the cache?" ).
                        setPositiveButton( "Yes", dialogClickListener ).
                        setNegativeButton( "No", dialogClickListener ).
                        show();
            }
        } );
    }

	/**
	 * Called every 5 seconds by the refresh task and once after a reset, on the Handler's thread.
	 * It asks native code to refresh the statistics, then reads them from the Statistics
	 * singleton. Any exception is logged by the catch and ends this refresh early; rows already
	 * updated keep their new text, and the rest keep their old text until the next call.
	 */
	public void updateData()
	{
		try
		{
			// Trigger the native code to collect the current statistics
			NativeInterface.getContentRequestorStats();

			// Values are read after the native call so they reflect the statistics it just
			// collected.
			Statistics statistics = Statistics.getInstance();

			Date startTime = statistics.getContentRequestorStartTime();
			// Without a known start time, both time rows show "Unknown".
			if(startTime != null)
			{
				Format formatterForStartTime = new SimpleDateFormat( "MMM dd, yyyy HH:mm:ss.SSS", Locale.US );
				m_StartTimeValue.setText( formatterForStartTime.format( startTime ) );

				long timeBetween = new Date().getTime() - startTime.getTime();
				// The elapsed milliseconds are wrapped in a Date only so they can be formatted as
				// a clock reading.
				Date timeSinceReset = new Date( timeBetween );

				SimpleDateFormat formatterForTimeSinceReset = new SimpleDateFormat( "HH:mm:ss.SSS", Locale.US );
				// Formatting in GMT stops the local zone offset being added to the duration.
				// Example: 3,723,004 ms prints "01:02:03.004". HH covers hours within one day, so
				// 25 hours reads as 01.
				formatterForTimeSinceReset.setTimeZone(TimeZone.getTimeZone("GMT"));
				m_TimeSinceResetValue.setText( formatterForTimeSinceReset.format( timeSinceReset ) );
			}
			else
			{
				m_StartTimeValue.setText( "Unknown" );
				m_TimeSinceResetValue.setText( "Unknown" );
			}

            SensorManager sensorManager = (SensorManager) m_Context.getSystemService( Context.SENSOR_SERVICE );
            // A sensor type counts as present when the SensorManager lists at least one sensor of
            // that type.
            boolean hasAccelerometer = (sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER ).size() != 0);
            boolean hasGravitySensor = (sensorManager.getSensorList( Sensor.TYPE_GRAVITY ).size() != 0);
            boolean hasMagnetometer = (sensorManager.getSensorList( Sensor.TYPE_MAGNETIC_FIELD ).size() != 0);

			// Panorama needs a magnetometer plus either an accelerometer or a gravity sensor
			if ( hasMagnetometer && ( hasAccelerometer || hasGravitySensor ) )
			{
				m_DeviceSupportsPanoramaValue.setText( "Yes" );
			}
			else
			{
				// End offsets are exclusive. In this text, 4 to 11 covers " Accel ", 12 to 18
				// covers " Grav " and 19 to 24 covers " Mag ", each with its surrounding spaces.
				// Any change to the text needs the six offsets below updated to match.
				String text = "No ( Accel | Grav | Mag )";
				m_DeviceSupportsPanoramaValue.setText( text, TextView.BufferType.SPANNABLE );
				// Strike through the names of the missing sensors
				final int accel_start = 4;
				final int grav_start  = 12;
				final int mag_start   = 19;
				final int accel_end   = 11;
				final int grav_end    = 18;
				final int mag_end     = 24;
				final int flag        = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
				// The cast is valid only because the text was set with BufferType.SPANNABLE just
				// above.
				Spannable spn = (Spannable) m_DeviceSupportsPanoramaValue.getText();
				if( !hasAccelerometer )
				{
					spn.setSpan( new StrikethroughSpan(), accel_start, accel_end, flag );
				}
				if( !hasGravitySensor )
				{
					spn.setSpan( new StrikethroughSpan(), grav_start, grav_end, flag );
				}
				if( !hasMagnetometer )
				{
					spn.setSpan( new StrikethroughSpan(), mag_start, mag_end, flag );
				}
			}

			m_FileRequestsValue.setText( String.format(Locale.US, "%d", statistics.getFileRequestCount() ));
			// Local content hits are not counted directly: they are whatever file requests remain
			// after cache hits, successful downloads and failed downloads are subtracted. Example:
			// 100 requests, 20 cache hits, 30 successes and 5 failures give 45.
			int localContentHitCount = statistics.getFileRequestCount() - statistics.getDownloadCacheHitCount() - statistics.getDownloadSuccessCount() - statistics.getDownloadFailCount();
			m_LocalContentHitsValue.setText( String.format( Locale.US, "%d", localContentHitCount ) );
			m_CacheHitsValue.setText( String.format(Locale.US, "%d", statistics.getDownloadCacheHitCount() ));
			m_SuccessfulDownloadsValue.setText( String.format(Locale.US, "%d", statistics.getDownloadSuccessCount() ));
			m_DownloadRetriesValue.setText( String.format(Locale.US, "%d", statistics.getDownloadRetryCount() ));
			m_FailedDownloadsValue.setText( String.format(Locale.US, "%d", statistics.getDownloadFailCount() ));
			// The byte total is formatted by StringUtilities instead of as a raw number.
			m_TotalBytesDownloadedValue.setText( StringUtilities.bytesToString( statistics.getTotalBytesDownloaded() ));
			m_MaxDownloadThreadsValue.setText( String.format(Locale.US, "%d", statistics.getMaxDownloadThreadsUsed() ));

			String discoveryInfoString = NativeInterface.getDiscoveryInfo();

			// The table is rebuilt only when the discovery text differs from the last one shown;
			// an identical string leaves the existing rows and skips the per-row logging.
			if(m_strDiscoveryString == null || discoveryInfoString.compareTo( m_strDiscoveryString ) != 0)
			{
				m_strDiscoveryString = discoveryInfoString;
				m_DiscoveryTable.removeAllViews();

				// The text is parsed as records ending in "}" with fields separated by "{".
				// Example: "a{b}c{d}" gives rows "a{b" and "c{d", each with the cells "a","b" and
				// "c","d". String.split drops trailing empty strings, so the final "}" adds no
				// empty row.
				String[] dataRows = m_strDiscoveryString.split("\\}");

				//Iterate through our discovery table data and populate the table
				for ( int i = 0; i < dataRows.length; i++ )
				{
					Log.i( TAG, "DiscoveryInfoLayout.updateData(): Row:" + dataRows[i] );
					TableRow newRow = new TableRow(m_Context);

					// A leading "{" keeps an empty first cell, for example "{x" gives the cells ""
					// and "x".
					String[] rowData = dataRows[i].split("\\{");
					for(int j = 0; j < rowData.length; j++)
					{
						Log.i( TAG, "DiscoveryInfoLayout.updateData(): Data:" + rowData[j] );
						TextView newTextView = createDiagnosticsTextView();
						newTextView.setText( "" + rowData[j] );

						// The first cell is as wide as the value indent, and every later cell gets
						// the rest of the scroll view width. A row with three cells is therefore
						// wider than the scroll view.
						TableRow.LayoutParams layoutParamsLong = new TableRow.LayoutParams(
								j == 0 ? m_nDiagnosticsIndent : m_DiagnosticsScrollViewRect.getWidth() - m_nDiagnosticsIndent,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						newRow.addView(newTextView, layoutParamsLong);
					}

					m_DiscoveryTable.addView( newRow );
				}
			}
		}
		catch(Exception e)
		{
			// Logged and swallowed so the refresh task still reaches its postDelayed() and keeps
			// running.
			Log.e( TAG, "updateData: Exception: " + e.toString() );
		}
	}

	/**
	 * Starts periodic refresh and the listener thread for network test triggers, each only if it
	 * is not already running.
	 */
	public void resume()
	{
		Log.i( TAG, "resume() called" );
		if ( updateHandler == null )
		{
			// A Handler created with no arguments binds to the calling thread's Looper, so
			// resume() must run on such a thread, and updateData() then runs there too.
			updateHandler = new Handler();
			updateHandler.removeCallbacksAndMessages(null);
			// post() runs the first refresh on the next loop pass instead of waiting 5 seconds.
			updateHandler.post( updateDataTask );
		}

		// Launch the thread to listen for network test triggers
		if ( networkRxThread == null || !networkRxThread.isAlive() )
		{
			// A thread that is still alive is kept, so a second resume() while running starts no
			// duplicate listener.
			networkRxThread = new NetworkRxThread();
			networkRxThread.start();
		}
	}

	/**
	 * Stops the periodic refresh and ends the listener thread. Calling it again when already
	 * paused does nothing.
	 */
	public void pause()
	{
		Log.i( TAG, "pause() called" );
		if ( updateHandler != null )
		{
			// Dropping all pending posts first means the refresh task cannot run and reschedule
			// itself after the field becomes null.
			updateHandler.removeCallbacksAndMessages(null);
			updateHandler = null;
		}

		// Terminate the network listener thread.
		if ( networkRxThread != null )
		{
			// The interrupt ends the thread if it is sleeping or has not yet opened its socket.
			networkRxThread.interrupt();
			// The interrupt does not end a blocked receive; closing the socket does.
			disconnectSocket();
			// Cleared even if the old thread has not finished yet, so resume() always starts a new
			// thread after a pause.
			networkRxThread = null;
		}
	}

	/**
	 * Blanks the statistics values and sets the cache-cleared row to "--". The version, panorama
	 * and discovery rows are left as they are.
	 */
	private void clearData()
	{
		//clear all values
		m_StartTimeValue.setText( "" );
		m_TimeSinceResetValue.setText( "" );
		m_FileRequestsValue.setText( "" );
		m_LocalContentHitsValue.setText( "" );
		m_CacheHitsValue.setText( "" );
		m_SuccessfulDownloadsValue.setText( "" );
		m_DownloadRetriesValue.setText( "" );
		m_FailedDownloadsValue.setText( "" );
		m_TotalBytesDownloadedValue.setText( "" );
		m_MaxDownloadThreadsValue.setText( "" );
		m_CacheFilesClearedValue.setText( "--" );
	}

	/**
	 * Shows the strings in a list inside an alert dialog; null or empty data is replaced by the
	 * single entry "No Files...".
	 */
	private void showListDialog(String title, String[] data)
	{
		String[] toShow = data;
		if(data == null || data.length == 0)
		{
			toShow = new String[1];
			toShow[0] = "No Files...";
		}

		// The dialog builder uses MainApp's activity, while the list and its adapter use this
		// view's own context.
		AlertDialog.Builder builder = new AlertDialog.Builder( MainApp.getActivity() );
		builder.setTitle( title );

		// add a listview
		ListView listView = new ListView( getContext());
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, toShow);
		listView.setAdapter(adp);
		builder.setView(listView);

		// create and show the alert dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs on the listener thread and shares this object's lock with disconnectSocket(), so
	 * pause() cannot close the socket while it is half opened. Any failure leaves socket null, and
	 * the listener then waits in its sleep loop until it is interrupted.
	 */
	private synchronized void connectSocket()
	{
		// A listener already interrupted by pause() must not open a socket that nothing closes.
		if ( Thread.currentThread().isInterrupted() )
		{
			return;
		}

		// Closes any socket left from an earlier listener before opening a new one; the lock is
		// reentrant, so calling the other synchronized method here is allowed.
		disconnectSocket();

		try
		{
			groupAddr = InetAddress.getByName("224.0.0.1");
			socket = new MulticastSocket(17337);
			socket.joinGroup(groupAddr);
		}
		catch(UnknownHostException e)
		{
			Log.e( TAG, "connectSocket: UnknownHostException: " + e.toString() );
			// A null socket makes processPendingTestMessages() return immediately on each pass.
			socket = null;
		}
		catch(IOException ioException)
		{
			Log.e( TAG, "connectSocket: IOException: " + ioException.toString());
			socket = null;
		}
	}

	/**
	 * Leaves the group and closes the socket. It does nothing when there is no socket.
	 */
	private synchronized void disconnectSocket()
	{
		if(socket != null)
		{
			try
			{
				// A failure to leave the group is only logged; the socket is still closed below.
				socket.leaveGroup(groupAddr);
			}
			catch(IOException ioException)
			{
				Log.e( TAG, "disconnectSocket: IOException: " + ioException.toString());
			}

			socket.close();
			// Cleared so that a later disconnect does nothing and processPendingTestMessages()
			// sees that no socket remains.
			socket = null;
		}
	}

	/**
	 * Blocks until one datagram arrives and launches the network test if it matches
	 * START_NETWORK_TEST exactly. An IOException, including the one a receive throws when pause()
	 * closes the socket, propagates and ends the listener thread.
	 */
	private void processPendingTestMessages() throws IOException
	{
		// Read once: pause() may close and drop the socket meanwhile.
		MulticastSocket rxSocket = socket;
		if(rxSocket == null)
			return;

		// A datagram longer than 128 bytes is cut to the buffer size, so a longer message can
		// never match the start string.
		byte[] buf = new byte[128];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		rxSocket.receive(packet);

		// Only getLength() bytes are decoded, so leftover bytes from the buffer never reach the
		// comparison; a trailing newline or padding would still make it fail.
		String message = new String(packet.getData(), 0, packet.getLength());
		Log.d( TAG, "processPendingTestMessages: Received message: " + message.toString());

		if(message.compareTo( START_NETWORK_TEST ) == 0)
		{
			Log.d( TAG, "processPendingTestMessages: Launching network test activity...");
			launchNetworkTestActivity();
		}
	}

	/**
	 * Opens NetworkTestActivity through MainApp, using the application context for the Intent,
	 * from the listener thread.
	 */
	private void launchNetworkTestActivity()
	{
		// Launch the Network Test Activity.
		Intent intent = new Intent(MainApp.getAppContext(), NetworkTestActivity.class);
		MainApp.startActivity(intent);
	}

	/**
	 * Inner thread that opens the multicast socket and then handles datagrams one at a time until
	 * it is stopped. It ends on the first IOException or InterruptedException, and both are only
	 * logged.
	 */
	class NetworkRxThread extends Thread
	{
		@Override
		public void run()
		{
			// Called on this thread, so the interrupt check inside connectSocket() sees an
			// interrupt sent by pause() before the socket exists.
			connectSocket();

			try
			{
				// Loops with no exit condition; only an exception ends it, through a closed
				// socket, a failed receive or an interrupted sleep.
				for(;;)
				{
					processPendingTestMessages();
					// The sleep is the point where an interrupt ends the loop, and it also keeps
					// the loop from spinning when no socket could be opened.
					Thread.sleep(10);
				}
			}
			catch (IOException ioException)
			{
				// This is the usual exit after pause(), because closing the socket makes the
				// blocked receive throw.
				Log.e( TAG, "NetworkRxThread: IOException: " + ioException.toString());
			}
			catch (InterruptedException interruptedException)
			{
				Log.e( TAG, "NetworkRxThread: InterruptedException: " + interruptedException.toString());
			}
		}
	}
}
