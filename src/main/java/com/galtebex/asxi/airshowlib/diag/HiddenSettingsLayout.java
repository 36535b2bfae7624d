/*
 * Shows a full-screen settings view with a left column of up to four radio buttons, and switches a
 * large page on the right between flight demo, diagnostics, flight data and waypoints. The
 * constructor runs its steps in a fixed order. Hardware checks pick which buttons exist, then a
 * CSS parser is loaded from a file or built in code, then the heading and buttons are built from
 * parser boxes scaled from a 1920x1080 design, then the first scene is shown and click listeners
 * are attached. Each page is created on its first visit and kept afterwards. switchCurrentScene
 * stores the outgoing and incoming page in two fields that the two animation listeners read; the
 * listeners hide the old page, clear the fields and re-enable the buttons once both are cleared.
 * Visibility changes, start and refresh call resume or pause on the current page only.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;

/**
 * Root view for the hidden settings scene; as a PerspectiveItem it answers lifecycle calls,
 * several of which do nothing here.
 */
public class HiddenSettingsLayout extends RelativeLayout implements PerspectiveItem {

    /**
     * Tag passed to Log.e when the CSS file cannot be parsed.
     */
    private static final String  TAG = "Hidden Settings";

    public static boolean        m_bContentPresent = false;

    /**
     * Static, so every new instance replaces it in createCssParser and the most recently
     * constructed layout decides what it holds.
     */
    public static CssParser      m_CssParser = null;

    private Context              m_Context = null;

    /**
     * Language is a two-letter code and resolution is a folder name, with "/phone" appended on
     * phones; both are combined into the CSS and image paths.
     */
    private String               m_strLanguage;
    private String               m_strResolution;
    private String               m_strImagePath;

    /**
     * Starts at None, so the first real switch counts as a change and plays no page-out animation,
     * because there is no old page yet.
     */
    private StateChangeListener.Scenes m_CurrentScene = StateChangeListener.Scenes.None;

    /**
     * Set in the constructor from hardware checks and read by createRootViews; a false flag means
     * that button is never created and its field stays null.
     */
    private boolean                    m_bShowFlightDemoButton   = true;
    private boolean                    m_bShowDiagnosticsButton  = true;
    private boolean                    m_bShowFlightDataButton   = true;
    private boolean                    m_bShowWaypointsButton    = true;

    /**
     * Read from CSS and scaled to the display; only the width is used, as the slide distance of
     * the outgoing and incoming page.
     */
    private Rectangle                  m_PageInAnimationRect;
    private Rectangle                  m_PageOutAnimationRect;

    private TextView                   m_Heading;
    private RadioGroup                 m_ButtonGroup;
    private RadioButton                m_FlightDemoButton;
    private RadioButton                m_DiagnosticsButton;
    private RadioButton                m_FlightDataButton;
    private RadioButton                m_WaypointsButton;

    /**
     * Slots 0 to 3 hold the scaled geometry and fonts of Button1 to Button4; each button that is
     * shown takes the next free slot, so hidden buttons leave no gap in the column.
     */
    private Rectangle[]                m_ButtonRectArray     = new Rectangle[4];
    private FontRecordInfo[]           m_ButtonFontArray     = new FontRecordInfo[4];

    /**
     * Each page stays null until its scene is first shown, then stays attached as a child for the
     * life of this layout.
     */
    private FlightDemoLayout           m_FlightDemoPage;
    private DiagnosticsLayout          m_DiagnosticsPage;
    private FlightDataLayout           m_FlightDataPage;
    private WaypointsLayout            m_WaypointsPage;

    /**
     * When true, scene changes slide and fade and the buttons are locked until both animations
     * end; when false, visibility is switched at once.
     */
    private boolean                    m_bAnimationEnabled = true;

    /**
     * Shared between switchCurrentScene and the two animation listeners; each listener clears its
     * field when its animation ends, and both being null is the signal to re-enable the buttons.
     */
    private View                       m_OldSceneView = null;
    private View                       m_NewSceneView = null;


    /*************************************************************************
     * 
     * HiddenSettingsLayout - Constructor
     * 
     *************************************************************************/
    public
    HiddenSettingsLayout(Context context, StateChangeListener.Scenes showScene)
    {
        // The order below matters: language and resolution must be set before createCssParser
        // builds its paths, the parser must exist before createRootViews reads boxes, and the
        // buttons must exist before the first switch and before listeners are attached.
        super(context);

        m_Context = context;

        // MPU hardware hides Waypoints, PAC hardware hides Flight Demo and Waypoints,
        // non-standalone builds hide Waypoints, and otherwise all four show; Diagnostics and
        // Flight Data are shown in every case.
        if (HardwareCapabilities.isMPU())
        {
            m_bShowWaypointsButton = false;
        }
        else if (HardwareCapabilities.isPACDevice())
        {
            m_bShowFlightDemoButton  = false;
            m_bShowWaypointsButton   = false;
        }
        else if (!MainInitializer.IsStandalone())
        {
            // The flag already starts true; this assignment keeps the flight demo button on this
            // branch.
            m_bShowFlightDemoButton  = true;    /* We always have flight demo in ASXi */
            m_bShowWaypointsButton = false;
        }

        m_strLanguage = LanguageUtilities.getLanguageTwoLett();
        m_strResolution = MainInitializer.getResolutionString();
        // On a phone the resolution becomes a nested folder, so a resolution "X" turns into the
        // path segment "X/phone" in both CSS and image paths.
        if (HardwareCapabilities.isPhone(context))
        {
            m_strResolution += "/phone";
        }

        // Folder from which createRootViews loads the background and selected-button images; the
        // trailing slash lets file names be appended directly.
        m_strImagePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/"
                     + m_strResolution + "/images/hidden_settings/";

        createCssParser();
        createRootViews();

        // With showScene equal to None nothing is shown, since switchCurrentScene returns at once
        // when old and new scenes match.
        switchCurrentScene(showScene);

        // Listeners are attached after the first switch; setChecked in that switch does not need
        // them.
        addRootListeners();

        /*
         * By default, we keep the screen on any time this page is visible.
         */
        setKeepScreenOn(true);
    }


    /*************************************************************************
     * 
     * createCssParser ()
     * 
     *************************************************************************/
    public void
    createCssParser()
    {
        // Tries the language-specific sheet first, for example language "de" gives
        // hidden_settings_de.css, and falls back to the generic hidden_settings.css when that file
        // does not exist.
        String file = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/"
                    + m_strResolution + "/style/hidden_settings_" + m_strLanguage + ".css";

        File cssFile = new File (file);
        if (!cssFile.exists())
        {
            file = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/"
                + m_strResolution + "/style/hidden_settings.css";
        }

        // A null result means the file, either the language one or the generic one, could not be
        // parsed; the CSS built in code below then takes its place.
        m_CssParser = Utilities.parseCSSFile(m_Context, file, m_strLanguage, true);
        if (m_CssParser == null)
        {
            /*
             * Fall back to built-in CSS chosen by the screen's aspect ratio.
             */
            Log.e (TAG, "Failed to load parser with %s", file);
            m_CssParser = new CssParser();

            // Uses the system display metrics here, while the scaling methods use
            // MainInitializer's metrics.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            // For 1920x1080 the ratio is 1.778 and the 16:9 sheet is chosen; for 1024x768 it is
            // 1.333 and the 4:3 sheet is chosen; the threshold lies between those two ratios.
            float aspect = ((float)dm.widthPixels)/((float)dm.heightPixels);

            String css;
            if (aspect >= 1.5555556f)
            {
                css = generateCSS_16by9();
            }
            else
            {
                css = generateCSS_4by3();
            }

            // The generated text is fed through the same parser as a file, so every lookup in
            // createRootViews works the same on both paths.
            m_CssParser.Parse(css, m_strLanguage, true, false);
        }
    }


    /*************************************************************************
     * 
     * generateCSS_4by3 ()
     * 
     *************************************************************************/
    private String
    generateCSS_4by3()
    {
        // All coordinates are in a 1920x1080 design space and are scaled later by scaleRectangle
        // and scaleFont. Only PageOutAnimationWidth, PageInAnimationWidth, HeadingLabel,
        // ButtonTextIndent and Button1 to Button4 are looked up in this class.
        String css = "";

        // Scaled slide distances: on a 1280-wide display the outgoing page moves 100*1280/1920 =
        // 66 px left and the incoming page starts 200 px to the right.
        css += "PageOutAnimationWidth {width: 100px;}";
        css += "PageInAnimationWidth {width: 300px;}";

        // Heading box and font; the heading text itself is set in code, not in CSS.
        css += "HeadingLabel {font-family: andalewtj, sans-serif; "
            +  "color: #78AFFF; font-size: 100; "
            +  "text-align:left; top:200px; left:100px; width:600px; height:160px;}";

        /*
         * Left Side - Buttons
         */
        css += "ButtonTextIndent {width: 50px;}";

        // The four slots step by 120 px with a height of 119 px, which leaves a 1 px gap that
        // createRootViews turns into top margins.
        css += "Button1 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:370px; left:100px; width:522px; height:119px;}";

        css += "Button2 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:490px; left:100px; width:522px; height:119px;}";

        css += "Button3 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:610px; left:100px; width:522px; height:119px;}";

        css += "Button4 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:730px; left:100px; width:522px; height:119px;}";

        // These four blocks repeat the geometry of Button1 to Button4; this class positions its
        // buttons through the numbered slots instead.
        css += "FlightDemoButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:370px; left:100px; width:522px; height:119px;}";

        css += "DiagnosticsButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:490px; left:100px; width:522px; height:119px;}";

        css += "FlightDataButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:610px; left:100px; width:522px; height:119px;}";

        css += "WaypointsButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:730px; left:100px; width:522px; height:119px;}";

        /*
         * Right Side - Flight Demo
         */
        css += "DemoRoutesHeadingLabel {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:320px; left:675px; width:600px; height:80px;}";

        css += "RouteButtonTextIndent {width: 40px;}";

        css += "FlightDemoRoute1Button {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 30; "
            +  "text-align:left; top:400px; left:675px; width:800px; height:80px;}";

        css += "FlightDemoRoute2Button {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 30; "
            +  "text-align:left; top:480px; left:675px; width:800px; height:80px;}";

        css += "FlightDemoRoute3Button {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 30; "
            +  "text-align:left; top:560px; left:675px; width:800px; height:80px;}";


        // A 4 px wide vertical rule, against 1 px in the 16:9 sheet, dividing the route list from
        // the demo controls.
        css += "FlightDemoSeparator {top:320px; left:1315px; width:4px; height:320px;}";


        css += "FlightDemoHeading {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:320px; left:1350px; width:500px; height:80px;}";

        // Instruction text uses the same colour as the heading, unlike the white labels around it.
        css += "FlightDemoInstructions {font-family: andalewtj, sans-serif; "
            + "color: #78AFFF; font-size: 32; "
            + "text-align:left; top:400px; left:1350px; width:500px; height:100px;}";

        css += "FlightDemoStartButton {font-family: andalewtj, sans-serif; "
            +  "color: #181818; font-size: 40; "
            +  "text-align:left; top:510px; left:1350px; width:500px; height:92px;}";

        // Padding and corner radius are carried as widths because the parser returns them as
        // boxes.
        css += "FlightDemoStartButtonPadding {width:40px;}";
        css += "FlightDemoButtonCornerRadius {width:8px;}";

        css += "FlightDemoPlayingImage {top:510px; left:1350px; width:500px; height:92px;}";

        // Three 150 px controls placed 175 px apart from x 1350, so each pair has a 25 px gap and
        // the row ends at x 1850.
        css += "FlightDemoSpeedButton {top:620px; left:1350px; width:150px; height:92px;}";
        css += "FlightDemoStopButton {top:620px; left:1525px; width:150px; height:92px;}";
        css += "FlightDemoPauseButton {top:620px; left:1700px; width:150px; height:92px;}";


        css += "DefaultAircraftHeading {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:670px; left:675px; width:800px; height:80px;}";

        css += "BusinessJetButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 30; "
            +  "text-align:left; top:750px; left:675px; width:400px; height:80px;}";

        css += "AirTransportButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 30; "
            +  "text-align:left; top:830px; left:675px; width:400px; height:80px;}";


        // Info text sits beside the aircraft buttons, from x 1200, at the same top as the first
        // aircraft button.
        css += "DefaultAcInfoText {font-family: andalewtj, sans-serif; "
            + "color: #FFFFAC; font-size: 30; "
            + "text-align:left; top:750px; left:1200px; width:580px; height:160px;}";

        /*
         * Scrolling Data Pages
         */
        css += "FlightDataScrollView {font-family: andalewtj, sans-serif; "
            + "color: #FFFFFF; font-size: 30; "
            + "text-align:left; top:100px; left:750px; width:1150px; height:880px;}";

        // Column widths for the flight data rows; these are wider than the 16:9 values of 500, 140
        // and 280.
        css += "FlightDataIndent {width:560px;}";
        css += "FlightDataEnglishMargin {width:180px;}";
        css += "FlightDataMetricMargin {width:360px;}";


        // Four 261 px buttons placed 280 px apart from x 700, so each pair has a 19 px gap.
        css += "DiagnosticsResetButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:700px; width:261px; height:80px;}";

        css += "DiagnosticsShowCacheHitsButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:980px; width:261px; height:80px;}";

        css += "DiagnosticsShowFailuresButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:1260px; width:261px; height:80px;}";

        css += "DiagnosticsClearCacheButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:1540px; width:261px; height:80px;}";

        // Starts at y 250, below the button row that ends at y 180, and is shorter than the other
        // scroll views to make room for it.
        css += "DiagnosticsScrollView {font-family: andalewtj, sans-serif; "
            + "color: #FFFFFF; font-size: 30; "
            + "text-align:left; top:250px; left:750px; width:1150px; height:750px;}";

        css += "DiagnosticsPadding {width:20px;}";
        css += "DiagnosticsIndent {width:540px;}";

        css += "WaypointsScrollView {font-family: andalewtj, sans-serif; "
            + "color: #FFFFFF; font-size: 30; "
            + "text-align:left; top:100px; left:750px; width:1150px; height:880px;}";

        // Row layout values for the waypoints list, identical in both sheets.
        css += "WaypointsRowMargins {left:20px; top:10px;}";
        css += "WaypointsRowRightColumnIndent {width:600px;}";
        css += "WaypointsRowValueIndent {width:20px;}";
        css += "WaypointsRowSeparatorMargin {height:15px;}";
        css += "WaypointsRowSeparatorThickness {height:6px;}";


        return(css);
    }


    /*************************************************************************
     * 
     * generateCSS_16by9 ()
     * 
     *************************************************************************/
    private String
    generateCSS_16by9()
    {
        // Holds the same selectors as the 4:3 sheet; the differences are the button text indent,
        // the route and aircraft columns, the separator width, the demo control sizes and the
        // flight data and diagnostics indents.
        String css = "";

        css += "PageOutAnimationWidth {width: 100px;}";
        css += "PageInAnimationWidth {width: 300px;}";

        css += "HeadingLabel {font-family: andalewtj, sans-serif; "
            +  "color: #78AFFF; font-size: 100; "
            +  "text-align:left; top:200px; left:100px; width:600px; height:160px;}";

        /*
         * Left Side - Buttons
         */
        css += "ButtonTextIndent {width: 100px;}";

        css += "Button1 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:370px; left:100px; width:522px; height:119px;}";

        css += "Button2 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:490px; left:100px; width:522px; height:119px;}";

        css += "Button3 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:610px; left:100px; width:522px; height:119px;}";

        css += "Button4 {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:730px; left:100px; width:522px; height:119px;}";

        css += "FlightDemoButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:370px; left:100px; width:522px; height:119px;}";

        css += "DiagnosticsButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:490px; left:100px; width:522px; height:119px;}";

        css += "FlightDataButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:610px; left:100px; width:522px; height:119px;}";

        css += "WaypointsButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 60; "
            +  "text-align:left; top:730px; left:100px; width:522px; height:119px;}";


        /*
         * Right Side - Flight Demo
         */
        css += "DemoRoutesHeadingLabel {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:320px; left:700px; width:600px; height:80px;}";

        // Route buttons here use 40 px text and start at x 700, 25 px further right than in the
        // 4:3 sheet.
        css += "RouteButtonTextIndent {width: 40px;}";

        css += "FlightDemoRoute1Button {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:400px; left:700px; width:800px; height:80px;}";

        css += "FlightDemoRoute2Button {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:480px; left:700px; width:800px; height:80px;}";

        css += "FlightDemoRoute3Button {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:560px; left:700px; width:800px; height:80px;}";


        // Only 1 px wide here, where the 4:3 sheet uses 4 px.
        css += "FlightDemoSeparator {top:320px; left:1360px; width:1px; height:320px;}";


        css += "FlightDemoHeading {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:320px; left:1400px; width:500px; height:80px;}";

        css += "FlightDemoInstructions {font-family: andalewtj, sans-serif; "
            + "color: #78AFFF; font-size: 32; "
            + "text-align:left; top:400px; left:1400px; width:500px; height:100px;}";

        // Narrower start button (392 px) than the 4:3 sheet's 500 px, with the playing image 4 px
        // smaller in both directions.
        css += "FlightDemoStartButton {font-family: andalewtj, sans-serif; "
            +  "color: #181818; font-size: 40; "
            +  "text-align:left; top:510px; left:1400px; width:392px; height:92px;}";

        css += "FlightDemoStartButtonPadding {width:40px;}";
        css += "FlightDemoButtonCornerRadius {width:8px;}";

        css += "FlightDemoPlayingImage {top:510px; left:1400px; width:388px; height:88px;}";

        // Speed, stop and pause controls are packed tighter here: 132, 92 and 92 px wide starting
        // at x 1430, with 8 px gaps.
        css += "FlightDemoSpeedButton {top:620px; left:1430px; width:132px; height:92px;}";
        css += "FlightDemoStopButton {top:620px; left:1570px; width:92px; height:92px;}";
        css += "FlightDemoPauseButton {top:620px; left:1670px; width:92px; height:92px;}";

        css += "DefaultAircraftHeading {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:670px; left:700px; width:800px; height:80px;}";

        css += "BusinessJetButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:750px; left:700px; width:400px; height:80px;}";

        css += "AirTransportButton {font-family: andalewtj, sans-serif; "
            +  "color: #FFFFFF; font-size: 40; "
            +  "text-align:left; top:830px; left:700px; width:400px; height:80px;}";


        css += "DefaultAcInfoText {font-family: andalewtj, sans-serif; "
            + "color: #FFFFAC; font-size: 30; "
            + "text-align:left; top:750px; left:1200px; width:580px; height:160px;}";

        /*
         * Scrolling Data Pages
         */
        css += "FlightDataScrollView {font-family: andalewtj, sans-serif; "
            + "color: #FFFFFF; font-size: 30; "
            + "text-align:left; top:100px; left:750px; width:1150px; height:880px;}";

        // Narrower flight data columns than the 4:3 values of 560, 180 and 360.
        css += "FlightDataIndent {width:500px;}";
        css += "FlightDataEnglishMargin {width:140px;}";
        css += "FlightDataMetricMargin {width:280px;}";


        css += "DiagnosticsResetButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:700px; width:261px; height:80px;}";

        css += "DiagnosticsShowCacheHitsButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:980px; width:261px; height:80px;}";

        css += "DiagnosticsShowFailuresButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:1260px; width:261px; height:80px;}";

        css += "DiagnosticsClearCacheButton {font-family: andalewtj, sans-serif; "
            + "color: #181818; font-size: 26; "
            + "text-align:left; top:100px; left:1540px; width:261px; height:80px;}";

        css += "DiagnosticsScrollView {font-family: andalewtj, sans-serif; "
            + "color: #FFFFFF; font-size: 30; "
            + "text-align:left; top:250px; left:750px; width:1150px; height:750px;}";

        css += "DiagnosticsPadding {width:20px;}";
        // Diagnostics indent of 500 px, against 540 px in the 4:3 sheet.
        css += "DiagnosticsIndent {width:500px;}";

        css += "WaypointsScrollView {font-family: andalewtj, sans-serif; "
            + "color: #FFFFFF; font-size: 30; "
            + "text-align:left; top:100px; left:750px; width:1150px; height:880px;}";

        css += "WaypointsRowMargins {left:20px; top:10px;}";
        css += "WaypointsRowRightColumnIndent {width:600px;}";
        css += "WaypointsRowValueIndent {width:20px;}";
        css += "WaypointsRowSeparatorMargin {height:15px;}";
        css += "WaypointsRowSeparatorThickness {height:6px;}";


        return(css);
    }

    /**
     * Picks the outgoing page from the current scene and the incoming page from the new one,
     * creating the incoming page if needed, then either animates or flips visibility. Diagnostics
     * and DiscoveryInfo share the diagnostics page.
     */
    private void
    switchCurrentScene(Scenes newScene)
    {
        Scenes oldScene = m_CurrentScene;

        // Asking for the scene already shown does nothing, so the animation and button lock never
        // start for a repeated click.
        if (newScene == oldScene) return;

        // When the old scene is None, m_OldSceneView keeps its previous value, which is null on
        // the first switch.
        switch (oldScene)
        {
        case FlightDemo:
            m_OldSceneView = m_FlightDemoPage;
            break;

        case Diagnostics:
        case DiscoveryInfo:
            m_OldSceneView = m_DiagnosticsPage;
            break;

        case FlightData:
            m_OldSceneView = m_FlightDataPage;
            break;

        case Waypoints:
            m_OldSceneView = m_WaypointsPage;
            break;

        default:
            break;
        }

        switch (newScene)
        {
        case FlightDemo:
            // Checking the button keeps the radio group in step when the switch comes from the
            // constructor rather than a click; the RadioGroup unchecks the other buttons. The null
            // check covers buttons hidden on this hardware.
            if (m_FlightDemoButton != null) m_FlightDemoButton.setChecked(true);
            // The page must be loaded before its field is copied, because the field is null until
            // the first load.
            loadFlightDemoPage();
            m_NewSceneView = m_FlightDemoPage;
            break;

        case Diagnostics:
        case DiscoveryInfo:
            if (m_DiagnosticsButton != null) m_DiagnosticsButton.setChecked(true);
            loadDiagnosticsPage();
            m_NewSceneView = m_DiagnosticsPage;
            break;

        case FlightData:
            if (m_FlightDataButton != null) m_FlightDataButton.setChecked(true);
            loadFlightDataPage();
            m_NewSceneView = m_FlightDataPage;
            break;

        case Waypoints:
            if (m_WaypointsButton != null) m_WaypointsButton.setChecked(true);
            loadWaypointsPage();
            m_NewSceneView = m_WaypointsPage;
            break;

        default:
            break;
        }

        // Updated before the animation starts so that getSceneType, resume and pause called during
        // the transition already see the new scene.
        m_CurrentScene = newScene;

        if (m_bAnimationEnabled)
        {
            // The outgoing page animates only when there was a previous scene; on the first show
            // only the incoming animation runs.
            if (oldScene != StateChangeListener.Scenes.None)
            {
                // Passing true makes the translate and the fade share one interpolator, so they
                // move in step.
                AnimationSet pageOutAnimationSet = new AnimationSet(true);

                // Slides the old page left by the scaled out-width while it fades out over 600 ms;
                // the listener hides it when done.
                Animation translate = new TranslateAnimation(0.0f, -m_PageOutAnimationRect.getWidth(), 0.0f, 0.0f);
                translate.setDuration(600);
                pageOutAnimationSet.addAnimation(translate);

                Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(600);
                pageOutAnimationSet.addAnimation(fadeOut);

                pageOutAnimationSet.setAnimationListener(new PageAnimationOutListener());
                m_OldSceneView.startAnimation(pageOutAnimationSet);
            }

            AnimationSet pageInAnimationSet = new AnimationSet(true);

            // The new page starts the scaled in-width to the right and slides back to its place
            // while fading in, also over 600 ms.
            Animation translate = new TranslateAnimation(m_PageInAnimationRect.getWidth(), 0.0f, 0.0f, 0.0f);
            translate.setDuration(600);
            pageInAnimationSet.addAnimation(translate);

            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(600);
            pageInAnimationSet.addAnimation(fadeIn);

            pageInAnimationSet.setAnimationListener(new PageAnimationInListener());
            m_NewSceneView.startAnimation(pageInAnimationSet);

            // Locks the buttons until both listeners report completion, so another click cannot
            // overwrite the shared old and new view fields in the middle of a transition.
            enableButtons(false);
        }
        else
        {
            // Without animation the pages are swapped at once, and the buttons are never locked on
            // this path.
            if (m_OldSceneView != null)
            {
                m_OldSceneView.setVisibility(View.GONE);
            }

            if (m_NewSceneView != null)
            {
                m_NewSceneView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Buttons that were not created on this hardware stay null and are skipped. A checked button
     * stays highlighted while disabled because its state list maps checked-and-disabled to the
     * selected drawable.
     */
    private void
    enableButtons(boolean bEnable)
    {
        if (m_FlightDemoButton != null)
        {
            m_FlightDemoButton.setEnabled(bEnable);
        }

        if (m_DiagnosticsButton != null)
        {
            m_DiagnosticsButton.setEnabled(bEnable);
        }

        if (m_FlightDataButton != null)
        {
            m_FlightDataButton.setEnabled(bEnable);
        }

        if (m_WaypointsButton != null)
        {
            m_WaypointsButton.setEnabled(bEnable);
        }
    }

    /**********************************************************************
     * 
     * loadUnalteredBitmapAsDrawable()
     * 
     * Loads the image file with no density set, so it is drawn without
     * density scaling.  Returns null if the file can't be decoded.
     * 
     **********************************************************************/
    static public Drawable
    loadUnalteredBitmapAsDrawable(String filename)
    {
        Bitmap bm = BitmapFactory.decodeFile(filename);
        if (bm == null) return(null);

        // Marking the bitmap with no density stops the drawable from rescaling it for the screen
        // density.
        bm.setDensity(Bitmap.DENSITY_NONE);
        return(new BitmapDrawable(bm));
    }

    /**
     * Built when settings-background.png cannot be decoded: an opaque two-colour gradient from top
     * to bottom with square corners.
     */
    private Drawable
    createDefaultBackground()
    {
        Drawable resultDrawableTemp = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF161A21, 0xFF273247});

        ((GradientDrawable)resultDrawableTemp).setCornerRadius(0);

        return (resultDrawableTemp);
    }

    /**
     * Built when selected_background.png cannot be decoded: an opaque gradient from left to right,
     * used as the background of the checked button.
     */
    private Drawable
    createDefaultSelectedButton()
    {
        Drawable resultDrawableTemp = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] {0xFF1481B7, 0xFF0A3347});

        ((GradientDrawable)resultDrawableTemp).setCornerRadius(0);

        return (resultDrawableTemp);
    }

    /**
     * Changes the rectangle in place, so a rectangle scaled twice shrinks twice; each box from the
     * parser is scaled exactly once below. Position and width scale by display width/1920, and top
     * and height by display height/1080.
     */
    public static void
    scaleRectangle (Rectangle rect)
    {
        /* Scale from the 1920x1080 layout to the actual display. */
        float xRatio = MainInitializer.getDisplayMetrics().widthPixels/1920.0f;
        float yRatio = MainInitializer.getDisplayMetrics().heightPixels/1080.0f;

        // Casting truncates: on 1280x720, a top of 370 becomes 246.67 and then 246, and a height
        // of 119 becomes 79.
        rect.setX((int)((float)rect.getX()*xRatio));
        rect.setY((int)((float)rect.getY()*yRatio));

        rect.setWidth((int)((float)rect.getWidth()*xRatio));
        rect.setHeight((int)((float)rect.getHeight()*yRatio));
    }

    /**
     * Scales by height only, so text keeps its design proportion to the screen height; a size of
     * 60 on a 720-high display becomes 40.
     */
    public static void
    scaleFont(FontRecordInfo fontInfo)
    {
        float scaleFactor = MainInitializer.getDisplayMetrics().heightPixels/1080.0f;
        fontInfo.setFontSize((int)((float)fontInfo.getFontSize()*scaleFactor));
    }

    /**
     * Builds the heading and the button column from parser boxes scaled to the display, and loads
     * both images with generated fallbacks.
     */
    private void
    createRootViews()
    {
        // Both animation rectangles are needed later by switchCurrentScene, so this must run
        // before the first switch.
        m_PageOutAnimationRect = m_CssParser.getBoxInfo(m_strLanguage, "PageOutAnimationWidth");
        scaleRectangle(m_PageOutAnimationRect);

        m_PageInAnimationRect = m_CssParser.getBoxInfo(m_strLanguage, "PageInAnimationWidth");
        scaleRectangle(m_PageInAnimationRect);

        // Both images come from the resolution-specific folder; any file that is missing or cannot
        // be decoded gives null and is replaced by a generated gradient.
        Drawable rootBackgroundDrawable = loadUnalteredBitmapAsDrawable(m_strImagePath + "settings-background.png");
        Drawable selectedButtonDrawable = loadUnalteredBitmapAsDrawable(m_strImagePath + "selected_background.png");

        if (rootBackgroundDrawable == null) rootBackgroundDrawable = createDefaultBackground();
        if (selectedButtonDrawable == null) selectedButtonDrawable = createDefaultSelectedButton();

        setBackground(rootBackgroundDrawable);

        FontRecordInfo fontRecord = m_CssParser.getFontInfo(m_strLanguage, "HeadingLabel");
        scaleFont(fontRecord);
        Rectangle rectangle = m_CssParser.getBoxInfo(m_strLanguage, "HeadingLabel");
        scaleRectangle(rectangle);

        m_Heading = new TextView(m_Context);
        // Pixel units are used because the size has already been scaled to display pixels; scaled
        // units would apply density a second time.
        m_Heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontRecord.getFontSize());
        m_Heading.setTextColor(fontRecord.getFontColor());
        // The heading text is fixed in code and does not depend on the language.
        m_Heading.setText("Settings");
        m_Heading.setTypeface(Utilities.getTypeFace(fontRecord));

        /* Layout */
        LayoutParams newParameters = new RelativeLayout.LayoutParams(
            rectangle.getWidth(), rectangle.getHeight());

        // Placed by margins from the layout's top-left corner, so the heading keeps its absolute
        // CSS position.
        newParameters.leftMargin = rectangle.GetLeft();
        newParameters.topMargin  = rectangle.GetTop();
        m_Heading.setLayoutParams(newParameters);

        addView(m_Heading);

        Rectangle indentRect = m_CssParser.getBoxInfo(m_strLanguage, "ButtonTextIndent");
        scaleRectangle(indentRect);

        // Scaled indent that becomes the left padding of every button's text.
        int button1X = indentRect.getWidth();

        // Counts the buttons created so far and selects each one's slot. On a PAC device, for
        // example, flight demo is hidden, so Diagnostics takes slot 0 at the top of the column and
        // Flight Data takes slot 1.
        int index = 0;

        /* Get the fonts and dimensions once for all buttons */
        m_ButtonFontArray[0] = m_CssParser.getFontInfo(m_strLanguage, "Button1");
        scaleFont(m_ButtonFontArray[0]);
        m_ButtonRectArray[0] = m_CssParser.getBoxInfo(m_strLanguage, "Button1");
        scaleRectangle(m_ButtonRectArray[0]);

        m_ButtonFontArray[1] = m_CssParser.getFontInfo(m_strLanguage, "Button2");
        scaleFont(m_ButtonFontArray[1]);
        m_ButtonRectArray[1] = m_CssParser.getBoxInfo(m_strLanguage, "Button2");
        scaleRectangle(m_ButtonRectArray[1]);

        m_ButtonFontArray[2] = m_CssParser.getFontInfo(m_strLanguage, "Button3");
        scaleFont(m_ButtonFontArray[2]);
        m_ButtonRectArray[2] = m_CssParser.getBoxInfo(m_strLanguage, "Button3");
        scaleRectangle(m_ButtonRectArray[2]);

        m_ButtonFontArray[3] = m_CssParser.getFontInfo(m_strLanguage, "Button4");
        scaleFont(m_ButtonFontArray[3]);
        m_ButtonRectArray[3] = m_CssParser.getBoxInfo(m_strLanguage, "Button4");
        scaleRectangle(m_ButtonRectArray[3]);

        if (m_bShowFlightDemoButton)
        {
            m_FlightDemoButton = new RadioButton(m_Context);
            // An empty state list as the button drawable hides the radio circle and leaves only
            // the text and background.
            m_FlightDemoButton.setButtonDrawable(new StateListDrawable());
            m_FlightDemoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[index].getFontSize());
            m_FlightDemoButton.setTextColor(m_ButtonFontArray[index].getFontColor());
            m_FlightDemoButton.setText("Flight Demo");
            m_FlightDemoButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[index]));
            m_FlightDemoButton.setPadding(button1X, 0, 0, 0);

            // RadioGroup extends LinearLayout, so its children take LinearLayout parameters.
            // Flight demo needs no top margin because, when shown, it always takes slot 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                m_ButtonRectArray[index].getWidth(), m_ButtonRectArray[index].getHeight());
            m_FlightDemoButton.setLayoutParams(layoutParams);

            /* We need a state list drawable as the background where the state really makes a difference */
            StateListDrawable stateList = new StateListDrawable();
            // Checked maps to the selected drawable whether enabled or not, so the highlight
            // survives the lock during animation; unchecked shows no background.
            stateList.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {android.R.attr.state_checked, -android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            stateList.addState(new int [] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_FlightDemoButton.setBackground(stateList);

            ++index;
        }

        if (m_bShowDiagnosticsButton)
        {
            m_DiagnosticsButton = new RadioButton(m_Context);
            m_DiagnosticsButton.setButtonDrawable(new StateListDrawable());
            m_DiagnosticsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[index].getFontSize());
            m_DiagnosticsButton.setTextColor(m_ButtonFontArray[index].getFontColor());
            m_DiagnosticsButton.setText("Diagnostics");
            m_DiagnosticsButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[index]));
            m_DiagnosticsButton.setPadding(button1X, 0, 0, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                m_ButtonRectArray[index].getWidth(), m_ButtonRectArray[index].getHeight());

            // Horizontal position comes from the RadioGroup's own left margin, so each button adds
            // none.
            layoutParams.leftMargin = 0;

            if (index == 0)
            {
                layoutParams.topMargin = 0;
            }
            else
            {
                // The margin equals the gap between this slot's top and the bottom of the slot
                // above, which is 490 - (370 + 119) = 1 in design space; on 1280x720 it is 326 -
                // (246 + 79) = 1 after scaling.
                layoutParams.topMargin = m_ButtonRectArray[index].GetTop() -
                    (m_ButtonRectArray[index - 1].GetTop() + m_ButtonRectArray[index - 1].getHeight());
            }

            m_DiagnosticsButton.setLayoutParams(layoutParams);

            /* We need a state list drawable as the background where the state really makes a difference */
            StateListDrawable stateList = new StateListDrawable();
            stateList.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {android.R.attr.state_checked, -android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            stateList.addState(new int [] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_DiagnosticsButton.setBackground(stateList);

            ++index;
        }

        if (m_bShowFlightDataButton)
        {
            m_FlightDataButton = new RadioButton(m_Context);
            m_FlightDataButton.setButtonDrawable(new StateListDrawable());
            m_FlightDataButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[index].getFontSize());
            m_FlightDataButton.setTextColor(m_ButtonFontArray[index].getFontColor());
            m_FlightDataButton.setText("Flight Data");
            m_FlightDataButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[index]));
            m_FlightDataButton.setPadding(button1X, 0, 0, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                m_ButtonRectArray[index].getWidth(), m_ButtonRectArray[index].getHeight());

            // Same slot rule as for Diagnostics: slot 0 gets no top margin, and any later slot
            // gets the gap below the previous slot.
            layoutParams.leftMargin = 0;

            if (index == 0)
            {
                layoutParams.topMargin = 0;
            }
            else
            {
                layoutParams.topMargin = m_ButtonRectArray[index].GetTop() -
                    (m_ButtonRectArray[index - 1].GetTop() + m_ButtonRectArray[index - 1].getHeight());
            }

            m_FlightDataButton.setLayoutParams(layoutParams);

            /* We need a state list drawable as the background where the state really makes a difference */
            StateListDrawable stateList = new StateListDrawable();
            stateList.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {android.R.attr.state_checked, -android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            stateList.addState(new int [] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_FlightDataButton.setBackground(stateList);

            ++index;
        }

        if (m_bShowWaypointsButton)
        {
            m_WaypointsButton = new RadioButton(m_Context);
            m_WaypointsButton.setButtonDrawable(new StateListDrawable());
            m_WaypointsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[index].getFontSize());
            m_WaypointsButton.setTextColor(m_ButtonFontArray[index].getFontColor());
            m_WaypointsButton.setText("Waypoints");
            m_WaypointsButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[index]));
            m_WaypointsButton.setPadding(button1X, 0, 0, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                m_ButtonRectArray[index].getWidth(), m_ButtonRectArray[index].getHeight());

            // Waypoints is the last possible button, so index is not advanced after it.
            layoutParams.leftMargin = 0;

            if (index == 0)
            {
                layoutParams.topMargin = 0;
            }
            else
            {
                layoutParams.topMargin = m_ButtonRectArray[index].GetTop() -
                    (m_ButtonRectArray[index - 1].GetTop() + m_ButtonRectArray[index - 1].getHeight());
            }

            m_WaypointsButton.setLayoutParams(layoutParams);

            /* We need a state list drawable as the background where the state really makes a difference */
            StateListDrawable stateList = new StateListDrawable();
            stateList.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {android.R.attr.state_checked, -android.R.attr.state_enabled}, selectedButtonDrawable);
            stateList.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            stateList.addState(new int [] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_WaypointsButton.setBackground(stateList);

        }

        // RadioGroup stacks its children vertically by default and keeps only one button checked
        // at a time.
        m_ButtonGroup = new RadioGroup(m_Context);

        newParameters = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The group is placed at slot 0's position, and every visible button starts from slot 0,
        // so the first visible button always sits at the Button1 position.
        newParameters.leftMargin = m_ButtonRectArray[0].GetLeft();
        newParameters.topMargin  = m_ButtonRectArray[0].GetTop();

        // Buttons are added in the same order as their slots were given out, which makes the
        // margin arithmetic above line up.
        if (m_bShowFlightDemoButton)  m_ButtonGroup.addView(m_FlightDemoButton);
        if (m_bShowDiagnosticsButton) m_ButtonGroup.addView(m_DiagnosticsButton);
        if (m_bShowFlightDataButton)  m_ButtonGroup.addView(m_FlightDataButton);
        if (m_bShowWaypointsButton)   m_ButtonGroup.addView(m_WaypointsButton);

        m_ButtonGroup.setLayoutParams(newParameters);

        addView(m_ButtonGroup);
    }


    /**
     * Creates the page at most once; later calls return at once, so the page keeps its state
     * between visits.
     */
    private void
    loadFlightDemoPage()
    {
        if (m_FlightDemoPage != null) return;  // Already loaded

        m_FlightDemoPage = new FlightDemoLayout(m_Context);
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Fills the whole layout and is added after the heading and button group, so it is drawn
        // above them.
        addView(m_FlightDemoPage, params);
    }


    /**
     * Creates the diagnostics page once; used for both Diagnostics and DiscoveryInfo.
     */
    private void
    loadDiagnosticsPage()
    {
        if (m_DiagnosticsPage != null) return;  // Already loaded

        m_DiagnosticsPage = new DiagnosticsLayout(m_Context);

        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(m_DiagnosticsPage, params);
    }


    /**
     * Creates the flight data page once and attaches it full size like the other pages.
     */
    private void
    loadFlightDataPage()
    {
        if (m_FlightDataPage != null) return;  // Already loaded

        m_FlightDataPage = new FlightDataLayout(m_Context);

        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(m_FlightDataPage, params);
    }


    /**
     * Creates the waypoints page once and attaches it full size like the other pages.
     */
    private void
    loadWaypointsPage()
    {
        if (m_WaypointsPage != null) return;  // Already loaded

        m_WaypointsPage = new WaypointsLayout(m_Context);

        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(m_WaypointsPage, params);
    }


    /*************************************************************************
     * 
     * performClick ()
     * 
     *************************************************************************/
    public boolean
    performClick()
    {
        // Only calls the base implementation.
        return (super.performClick());
    }


    /*************************************************************************
     * 
     * onPause ()
     * 
     * Not needed, we pause on visibility change.
     *************************************************************************/
    public void
    onPause(boolean isFinishing)
    {
        return;
    }


    /*************************************************************************
     * 
     * init ()
     * 
     * Not needed.
     *************************************************************************/
    public void
    init(String pageName, boolean noAnimation)
    {
        return;
    }


    /*************************************************************************
     * 
     * refresh ()
     * 
     *************************************************************************/
    public void
    refresh()
    {
        // Refreshing means resuming the current page; no page is created or reloaded here.
        resume();
    }


    /*************************************************************************
     * 
     * start ()
     * 
     *************************************************************************/
    public void
    start()
    {
        // Starting also resumes the current page; the flight demo page and the None scene have no
        // resume step.
        resume();
    }


    /*************************************************************************
     * 
     * getSceneType ()
     * 
     *************************************************************************/
    public Scenes getSceneType()
    {
        // Returns None when the layout was built with None and no button has been clicked.
        return (m_CurrentScene);
    }


    /*************************************************************************
     * 
     * setOnTouchListener ()
     * 
     * Touch listeners are ignored.
     *************************************************************************/
    public void
    setOnTouchListener(OnTouchListener listener)
    {
    }


    /*************************************************************************
     * 
     * onVisibilityChanged ()
     * 
     *************************************************************************/
    protected void
    onVisibilityChanged(View changedView, int visibility)
    {
        // The decision uses this view's own visibility flag; the visibility argument is not read.
        super.onVisibilityChanged(changedView, visibility);

        if (getVisibility() == VISIBLE)
        {
            resume();
        }
        else
        {
            pause();
        }
    }


    /*************************************************************************
     * 
     * resume ()
     * 
     *************************************************************************/
    public void
    resume()
    {
        // Only the current page is resumed; pages never visited are still null and are skipped.
        switch (m_CurrentScene)
        {
        case Diagnostics:
        case DiscoveryInfo:
            if (m_DiagnosticsPage != null) m_DiagnosticsPage.resume();
            break;

        case FlightData:
            if (m_FlightDataPage != null) m_FlightDataPage.resume();
            break;

        case Waypoints:
            if (m_WaypointsPage != null) m_WaypointsPage.resume();
            break;

        default:
        }
    }


    /*************************************************************************
     * 
     * pause ()
     * 
     *************************************************************************/
    public void
    pause()
    {
        // Mirrors resume; only the current page is paused.
        switch (m_CurrentScene)
        {
        case Diagnostics:
        case DiscoveryInfo:
            if (m_DiagnosticsPage != null) m_DiagnosticsPage.pause();
            break;

        case FlightData:
            if (m_FlightDataPage != null) m_FlightDataPage.pause();
            break;

        case Waypoints:
            if (m_WaypointsPage != null) m_WaypointsPage.pause();
            break;

        default:
        }
    }


    /*************************************************************************
     * 
     * unload ()
     * 
     *************************************************************************/
    public void
    unload()
    {
        // Does nothing; the pages stay attached.
        return;
    }


    /*************************************************************************
     * 
     * addRootListeners ()
     * 
     *************************************************************************/
    private void
    addRootListeners()
    {
        // Each listener switches scene and then pauses the other pages, because switchCurrentScene
        // only moves views and does not pause them. The three data pages are also resumed after
        // the switch.
        if (m_FlightDemoButton != null)
        {
            m_FlightDemoButton.setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Flight demo has no resume or pause of its own, so only the other three
                        // pages are paused.
                        switchCurrentScene (StateChangeListener.Scenes.FlightDemo);

                        if (m_FlightDataPage != null) m_FlightDataPage.pause();
                        if (m_DiagnosticsPage != null) m_DiagnosticsPage.pause();
                        if (m_WaypointsPage != null) m_WaypointsPage.pause();
                    }
                }
            );
        }

        if (m_DiagnosticsButton != null)
        {
            m_DiagnosticsButton.setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchCurrentScene (StateChangeListener.Scenes.Diagnostics);
                        // No null check is needed: switchCurrentScene has just loaded this page,
                        // or returned early because it was already the current page and therefore
                        // already loaded.
                        m_DiagnosticsPage.resume();

                        if (m_FlightDataPage != null) m_FlightDataPage.pause();
                        if (m_WaypointsPage != null) m_WaypointsPage.pause();
                    }
                }
            );
        }

        if (m_FlightDataButton != null)
        {
            m_FlightDataButton.setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchCurrentScene (StateChangeListener.Scenes.FlightData);
                        // Safe to call directly for the same reason as the diagnostics listener:
                        // the switch loads the page before this line runs.
                        m_FlightDataPage.resume();

                        if (m_DiagnosticsPage != null) m_DiagnosticsPage.pause();
                        if (m_WaypointsPage != null) m_WaypointsPage.pause();
                    }
                }
            );
        }

        if (m_WaypointsButton != null)
        {
            m_WaypointsButton.setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchCurrentScene (StateChangeListener.Scenes.Waypoints);
                        // The waypoints page exists by now, because the switch created it or it
                        // was already current.
                        m_WaypointsPage.resume();

                        if (m_FlightDataPage != null) m_FlightDataPage.pause();
                        if (m_DiagnosticsPage != null) m_DiagnosticsPage.pause();
                    }
                }
            );
        }
    }

    /**
     * Ends the outgoing side of a transition by hiding the old page, which would otherwise show
     * again once its animation stops.
     */
    private class PageAnimationOutListener implements AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            m_OldSceneView.setVisibility(View.GONE);
            // Clearing the field marks the outgoing side as done for the shared completion check.
            m_OldSceneView = null;

            // Both animations last 600 ms, but their end order is not fixed, so whichever listener
            // finishes second re-enables the buttons.
            if ((m_OldSceneView == null) && (m_NewSceneView == null))
            {
                enableButtons(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    }

    /**
     * Ends the incoming side of a transition. On the first show there is no outgoing animation and
     * m_OldSceneView is already null, so this listener alone re-enables the buttons.
     */
    private class PageAnimationInListener implements AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Makes sure the new page stays visible once its fade-in ends, then clears the field
            // for the shared completion check.
            m_NewSceneView.setVisibility(View.VISIBLE);
            m_NewSceneView = null;

            if ((m_OldSceneView == null) && (m_NewSceneView == null))
            {
                enableButtons(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    }
}
