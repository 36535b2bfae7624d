/*
 * Builds and drives the command center screen: a transparent relative layout whose geometry comes
 * from a CSS parser. It holds a ticker, an info panel, one horizontal or vertical instruments
 * panel, scene page indicators and two hidden highlight overlays, plus background image pieces
 * that cover the screen everywhere except the 3D scene rectangles. The constructor lays everything
 * out; start() loads the background bitmaps, subscribes to flight data and begins a self-reposting
 * scripted scroll; unload() undoes those steps, so start and unload are meant to alternate.
 * Periodic flight data is passed on to the child panels, throttled on PAC devices. Directional and
 * Enter keys drive a small tab-navigation state machine across the map, ticker and instrument
 * areas, and the state is saved whenever focus is handed back through the Auto type.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

/**
 * CommandCenterLayout for AirshowLib.
 */
public class CommandCenterLayout extends RelativeLayout implements PerspectiveItem, TabNavHandler, FlightDataListener
{
    //========================================================
    // Private Constants
    //========================================================
    private static final String TAG = "CommandCenterLayout";

    //========================================================
    // Public Constants
    //========================================================
    public static final String SPLIT_CHAR = ";";
    public static final int IDX_LABEL = 0;
    public static final int IDX_VALUE = 1;
    public static final int IDX_UNIT = 2;

    /**
     * One piece of the screen background outside the 3D scene rectangles: its rectangle, the
     * bitmap cut from the background image for that rectangle, and the ImageView that shows it at
     * the rectangle's position.
     */
    public static class BackgroundFragment
    {
        public Rectangle m_Rect = null;
        public Bitmap    m_Bitmap = null;
        public ImageView m_ImageView = null;
    }

    //========================================================
    // Private Data Members
    //========================================================
    private static String     s_sCCResourcePath = null;
    /**
     * Static, so the language, lite flags and resource path set by one instance are seen by every
     * other instance and by the static helpers.
     */
    private static String     s_sLang = "";
    private static boolean    s_bUseLiteCss       = false;
    /**
     * Set by getParser according to which CSS family was found, and read by
     * getCommandCenterResourcePath only on its first call, when the path is cached.
     */
    private static boolean    s_bUseLiteFolder    = false;
    private boolean _defaultUnits = true;
    private boolean _defaultClockUnits = true;

    // only used on PAC devices: selects which panel is refreshed on each periodic update.
    private int ccFdPanelIndex = 0;
    private Rectangle main3dRect;
    private Rectangle aircraft3dRect = null;
    private Point tabNavExitPoint = null;

    /**
     * Comes from the hardware capability settings but is forced to false on PAC devices; it is
     * handed to the ticker before the ticker's init().
     */
    private boolean _animationEnabled;
    private boolean _isPaused = false;

    private ArrayList<BackgroundFragment> m_BackgroundFragments = null;

    private CCTickerLayout tickerLayout;
    private CCInfoPanelLayout infoPanelLayout;
    private CCInstrumentsLayout instrumentsLayout = null;
    private CCInstrumentsLayoutVert instrumentsLayoutVert = null;

    /**
     * Created lazily on the first update3dScenePage call, one ImageView per scene page;
     * s_currentViewIdx is the index of the one showing the selected bitmap.
     */
    private ArrayList<ImageView> s_arrIndicators;
    private Bitmap bmpIndicator, bmpIndicatorSelected;
    private Rectangle indicatorBox, indicatorGap;
    private int s_currentViewIdx;

    /**
     * Which area of the screen has tab-navigation focus. The numeric ids are used only in the
     * debug log in updateTabNavHighlight.
     */
    public enum CC_TAB_NAV_STATE
    {
        NO_HIGHLIGHT        (0),
        MAP_VIEWS           (1),
        TICKER_VIEWS        (2),
        INSTRUMENT_VIEWS    (3);

        private int id;

        CC_TAB_NAV_STATE(int id) { this.id = id; }
        public int getId()       { return id;    }
    }

    private CC_TAB_NAV_STATE mTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Holds the state that was active when focus last left this layout, either through
     * deactivation or an Auto return, so activate() can restore it on re-entry.
     */
    private CC_TAB_NAV_STATE mPrevTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Spans from the top-left of the main 3D scene to the bottom-right of the instruments panel;
     * it is returned as the entry rectangle and its center is the default exit point.
     */
    private Rectangle mTabNavRect = null;

    private ImageView mSceneHLImage = null;
    private ImageView mInfoPanelHLImage = null;

    /**
     * Created with no Looper argument, so it posts to the thread that constructed this view; it
     * carries only the scripted scroll chain, which unload() clears.
     */
    private Handler mScriptedHandler = new Handler();
    /**
     * Copied from the ticker's update interval in the constructor; it stays 0 if construction
     * fails before the ticker exists, and the scroll chain is then posted with no delay.
     */
    private int mScriptedScrollTimeout = 0;
    private boolean mScriptedMode = false;

    /**
     * Full background bitmap used on 4K DEU hardware, kept across start() calls and recycled only
     * by unloadBackgroundFragmentBitmaps().
     */
    private Bitmap m4KLamBackground = null;
    
    //========================================================
    // Constructor
    //========================================================
    public CommandCenterLayout(Context context)
    {
        super(context);
        // Alpha is 0, so the layout's own background is fully transparent and whatever lies behind
        // it shows through wherever no child view covers it.
        setBackgroundColor(Color.argb(0, 40, 50, 80));

        _animationEnabled = MainApp.getInitCfg().getHardwareCapability().isJavaAnimation();
        if (HardwareCapabilities.isPACDevice())
        {
            _animationEnabled = false;
        }

        m_BackgroundFragments = new ArrayList<BackgroundFragment>();

        // Lite styling is used only when the config version is at least 2 and the init config asks
        // for it; once set, nothing in this class clears the flag.
        if (MainInitializer.getCfgVer() >= 2)
        {
            if (MainApp.getInitCfg().isCommandCenterLite())
            {
                s_bUseLiteCss = true;
            }
        }

        try
        {
            CssParser pParser = getParser(context);
            if (pParser == null)
            {
                // Without a parser no geometry is known, so the constructor returns with no child
                // panels created and no tab-navigation registration.
                return;
            }

            // Called only to cache the resource path as a side effect. It must come after
            // getParser, because the lite-folder flag that picks the path is decided there.
            getCommandCenterResourcePath();
            s_sLang = LanguageUtilities.getLanguageTwoLett();

            // The Background box sizes the whole layout and pins it to the parent's top-left
            // corner with margins taken from the box.
            Rectangle Box = pParser.getBoxInfo(s_sLang, "Background");
            LayoutParams lp = new LayoutParams(Box.getWidth(), Box.getHeight());
            lp.addRule(ALIGN_PARENT_TOP);
            lp.addRule(ALIGN_PARENT_LEFT);
            lp.topMargin = Box.GetTop();
            lp.leftMargin = Box.GetLeft();
            setLayoutParams(lp);

            main3dRect = pParser.getBoxInfo(s_sLang, "Main3DScene");
            if (!s_bUseLiteCss)
            {
                // Lite styling has no secondary scene, so aircraft3dRect stays null and is also
                // skipped when the background fragments are computed.
                aircraft3dRect = pParser.getBoxInfo(s_sLang, "Secondary3DScene");
                if (MainApp.getInitCfg().isOverhead())
                {
                    // In overhead mode the secondary scene is stretched to the Background's right
                    // edge; for example, a Background right edge of 1280 and a scene left of 900
                    // give a width of 380.
                    aircraft3dRect.setWidth(pParser.getBoxInfo(s_sLang, "Background").GetRight() - aircraft3dRect.GetLeft());
                }
            }

            // Fragment rectangles depend on main3dRect and aircraft3dRect, so they are computed
            // here, after both are known. Only the views are created now; their bitmaps are loaded
            // in start().
            determineBackgroundFragmentRects();
            createBackgroundFragmentImageViews();

            // scene indicator parameters
            indicatorBox = pParser.getBoxInfo(s_sLang, "Main3DSceneIndicator");
            indicatorGap = pParser.getBoxInfo(s_sLang, "Main3DSceneIndicatorGap");
            bmpIndicator = ImageCache.getBitmap(NativeInterface.getResource(s_sCCResourcePath + "page_indicator_default.png", true));
            bmpIndicatorSelected = ImageCache.getBitmap(NativeInterface.getResource(s_sCCResourcePath + "page_indicator_selected.png", true));

            // ticker layout parameters
            Rectangle tickerBox = pParser.getBoxInfo(s_sLang, "TickerPanelLayout");
            LayoutParams tickerlp = new LayoutParams(tickerBox.getWidth(), tickerBox.getHeight());
            tickerlp.topMargin = tickerBox.GetTop();
            tickerlp.leftMargin = tickerBox.GetLeft();
            // The ticker's update interval also sets the period of the scripted scroll that
            // start() begins.
            tickerLayout = new CCTickerLayout(context, pParser, 3, 1, false);
            addView(tickerLayout, tickerlp);
            mScriptedScrollTimeout = (int)tickerLayout.getUpdateIntervalMs();

            // info panel layout parameters
            Rectangle infoPanelBox = pParser.getBoxInfo(s_sLang, "InfoPanelLayout");
            LayoutParams infoPanellp = new LayoutParams(infoPanelBox.getWidth(), infoPanelBox.getHeight());
            infoPanellp.topMargin = infoPanelBox.GetTop();
            infoPanellp.leftMargin = infoPanelBox.GetLeft();
            infoPanelLayout = new CCInfoPanelLayout(context, pParser, false);
            addView(infoPanelLayout, infoPanellp);

            // instruments panel layout parameters
            Rectangle instrument = pParser.getBoxInfo(s_sLang, "InstrumentsPanelLayout");
            RelativeLayout.LayoutParams instrlp = new RelativeLayout.LayoutParams(instrument.getWidth(), instrument.getHeight());
            instrlp.topMargin = instrument.GetTop();
            instrlp.leftMargin = instrument.GetLeft();

            // Determine if we need a horizontal or vertical instruments layout
            if (instrument.getWidth() > instrument.getHeight())
            {
                instrumentsLayout = new CCInstrumentsLayout(context, pParser);
                addView(instrumentsLayout, instrlp);
            }
            else
            {
                instrumentsLayoutVert = new CCInstrumentsLayoutVert(context, pParser);
                addView(instrumentsLayoutVert, instrlp);
            }

            // scene highlighting
            FontRecordInfo SceneGlowFont = pParser.getFontInfo(s_sLang, "Main3DSceneGlow");
            Rectangle SceneGlowBox = pParser.getBoxInfo(s_sLang, "Main3DSceneGlow");
            if (SceneGlowFont != null && SceneGlowBox != null)
            {
                // The glow bitmap and its rectangle are derived from the main scene box and the
                // glow box's width and offsets. The image starts hidden and is shown only by
                // updateTabNavHighlight in the MAP_VIEWS state.
                Bitmap sceneHLBmp = Utilities.CreateHighlightImage(main3dRect, SceneGlowBox.getWidth(), SceneGlowBox.GetLeft(), SceneGlowBox.GetTop(), SceneGlowFont.getFontColor());
                Rectangle sceneHLRect = Utilities.CreateHighlightRect(main3dRect, SceneGlowBox.getWidth(), SceneGlowBox.GetLeft(), SceneGlowBox.GetTop());
                if (sceneHLBmp != null && sceneHLRect != null)
                {
                    mSceneHLImage = Utilities.createImageView(getContext(), sceneHLBmp, sceneHLRect);
                    addView(mSceneHLImage);
                    mSceneHLImage.setVisibility(GONE);
                }
            }

            // info panel highlighting
            FontRecordInfo InfoGlowFont = pParser.getFontInfo(s_sLang, "InfoPanelLayoutGlow");
            Rectangle InfoGlowBox = pParser.getBoxInfo(s_sLang, "InfoPanelLayoutGlow");
            // The glow is drawn around the info panel's own box, reread here; it is shown for the
            // TICKER_VIEWS state.
            Rectangle InfoPanelGlow = pParser.getBoxInfo(s_sLang, "InfoPanelLayout");
            if (InfoGlowFont != null && InfoGlowBox != null)
            {
                Bitmap infoHLBmp = Utilities.CreateHighlightImage(InfoPanelGlow, InfoGlowBox.getWidth(), InfoGlowBox.GetLeft(), InfoGlowBox.GetTop(), InfoGlowFont.getFontColor());
                Rectangle infoHLRect = Utilities.CreateHighlightRect(InfoPanelGlow, InfoGlowBox.getWidth(), InfoGlowBox.GetLeft(), InfoGlowBox.GetTop());
                if (infoHLBmp != null && infoHLRect != null)
                {
                    mInfoPanelHLImage = Utilities.createImageView(getContext(), infoHLBmp, infoHLRect);
                    addView(mInfoPanelHLImage);
                    mInfoPanelHLImage.setVisibility(GONE);
                }
            }

            // tab navigation input rectangle
            mTabNavRect = new Rectangle(main3dRect.getX(),
                                        main3dRect.getY(),
                                        instrument.GetRight() - main3dRect.getX(),
                                        instrument.GetBottom() - main3dRect.getY());
        }
        catch (Exception ex)
        {
            // After an exception the constructor still continues to the init steps below, as long
            // as both the ticker and the info panel were built.
            Log.e(TAG, "ctor Exception: %s", ex.toString());
            if (tickerLayout == null || infoPanelLayout == null)
                return;
        }

        // This runs only when the ticker and info panel have been created.
        tickerLayout.setAnimationEnabled(_animationEnabled);
        tickerLayout.init();
        infoPanelLayout.init();

        if(this.instrumentsLayout != null)
        {
            this.instrumentsLayout.init();
        }

        if(this.instrumentsLayoutVert != null)
        {
            this.instrumentsLayoutVert.init();
        }

        // The layout registers for tab navigation only when both highlight images exist, because
        // updateTabNavHighlight uses both without null checks.
        if (mSceneHLImage != null && mInfoPanelHLImage != null)
        {
                TabNavManager.addHandler(this);
        }
    }

    @Override
    public void onPause(boolean paused)
    {
        // While paused, onFlightDataNotify drops every notification; the flag is also forwarded to
        // each child panel that exists.
        _isPaused = paused;

        if (tickerLayout != null)
        {
            tickerLayout.onPause(paused);
        }
        if (infoPanelLayout != null)
        {
            infoPanelLayout.onPause(paused);
        }
        if (instrumentsLayout != null)
        {
            instrumentsLayout.onPause(paused);
        }
        if (instrumentsLayoutVert != null)
        {
            instrumentsLayoutVert.onPause(paused);
        }
    }

    //========================================================
    // Public Methods
    //========================================================
    public Rectangle getMain3dRect()
    {
        return main3dRect;
    }

    public Rectangle getAircraft3dRect()
    {
        return aircraft3dRect;
    }

    /**
     * Lazily builds and caches the image folder path. The lite or normal folder is chosen by
     * s_bUseLiteFolder at the first call only; later changes to that flag do not alter the cached
     * path.
     */
    public static String getCommandCenterResourcePath()
    {
        if (s_sCCResourcePath == null)
        {
            if (s_bUseLiteFolder)
            {
                s_sCCResourcePath = "/asxic/" + MainApp.getResolutionString() + "/images/command_center_lite/";
            }
            else
            {
                s_sCCResourcePath = "/asxic/" + MainApp.getResolutionString() + "/images/command_center/";
            }
        }
        return s_sCCResourcePath;
    }

    //========================================================
    // Private Methods
    //========================================================
    private void determineBackgroundFragmentRects()
    {
        // Splits the screen into vertical strips at the screen edges and at every overlay
        // rectangle's left and right X values, then within each strip emits the gaps above,
        // between and below the overlays. Example on a 1280x720 screen: main scene at X 0 to 800
        // and Y 0 to 500, secondary scene at X 800 to 1279 and Y 0 to 300. The X values become 0,
        // 800, 1279. The first strip gives a fragment (0,500,800,220) and the second gives
        // (800,300,479,420).
        ArrayList<Rectangle> tmpOverlayRects = new ArrayList<Rectangle>();
        ArrayList<Integer> tmpListX = new ArrayList<Integer>();
        ArrayList<Integer> tmpListTB = new ArrayList<Integer>();

        // Get all overlay rectangles
        tmpOverlayRects.add(main3dRect);
        if (!s_bUseLiteCss)
        {
            tmpOverlayRects.add(aircraft3dRect);
        }

        // Add screen edges LeftX and RightX values
        tmpListX.add(Integer.valueOf(0));
        // The right screen edge is widthPixels minus 1. Overlay edges below are clamped to the
        // range 0 to that value, so no strip extends past the screen.
        tmpListX.add(Integer.valueOf(MainInitializer.getDisplayMetrics().widthPixels - 1));

        // Add all X coordinates
        for (Rectangle pRect: tmpOverlayRects)
        {
            tmpListX.add(Integer.valueOf(Math.max(0, pRect.GetLeft())));
            tmpListX.add(Integer.valueOf(Math.min(MainInitializer.getDisplayMetrics().widthPixels - 1, pRect.GetRight())));
        }

        // Sort and remove duplicates
        HashSet<Integer> tmpHS = new HashSet<Integer>();
        tmpHS.addAll(tmpListX);
        tmpListX.clear();
        tmpListX.addAll(tmpHS);
        Collections.sort(tmpListX);

        // iterate using the Left and Right X values
        for (int i = 0; i < tmpListX.size() - 1; i++)
        {
            // Collects the top and bottom Y values of every overlay that overlaps the current
            // strip. The strict comparisons exclude a rectangle that only touches the strip's
            // edge.
            tmpListTB.clear();

            for (Rectangle pRect: tmpOverlayRects)
            {
                // intersect
                if ((pRect.GetLeft() < tmpListX.get(i + 1)) && (pRect.GetRight() > tmpListX.get(i)))
                {
                    // this rectangle is in our X range add the top and bottom Y coordinates to the list
                    tmpListTB.add(Integer.valueOf(pRect.GetTop()));
                    tmpListTB.add(Integer.valueOf(pRect.GetBottom()));
                }
            }

            // Sorted values are consumed as top and bottom pairs, so overlays sharing a strip are
            // expected not to overlap each other vertically.
            Collections.sort(tmpListTB);
            int currTop = 0;
            int cutBoxLeft = 0;
            int cutBoxRight = 0;

            // j steps through the pairs. When it reaches the list size, the remaining space from
            // currTop to the bottom of the screen becomes the strip's last fragment; with no
            // overlays in the strip, that fragment is the whole strip.
            for (int j = 0; j <= tmpListTB.size(); j+=2)
            {
                // have we reached the last pair of coordinates?
                if (j == tmpListTB.size())
                {
                    BackgroundFragment pFrag = new BackgroundFragment();
                    pFrag.m_Rect = new Rectangle(tmpListX.get(i), currTop, tmpListX.get(i + 1) - tmpListX.get(i),
                            MainInitializer.getDisplayMetrics().heightPixels - currTop);

                    m_BackgroundFragments.add(pFrag);
                    break;
                }
                // if the Y coordinate is in the list then the pair represents an edge
                else if (tmpListTB.get(j) == currTop)
                {
                    currTop = tmpListTB.get(j + 1);
                }
                else
                {
                    // Otherwise the space from currTop down to the overlay's top is a visible gap
                    // and becomes a fragment, and currTop then moves to that overlay's bottom.
                    cutBoxLeft = tmpListX.get(i);
                    cutBoxRight = tmpListX.get(i + 1);

                    BackgroundFragment pFrag = new BackgroundFragment();
                    pFrag.m_Rect = new Rectangle(cutBoxLeft, currTop, cutBoxRight - cutBoxLeft, tmpListTB.get(j) - currTop);
                    m_BackgroundFragments.add(pFrag);

                    currTop = tmpListTB.get(j + 1);
                }
            }
        }
    }

    private void createBackgroundFragmentImageViews()
    {
        // Each view is placed with setX and setY at its fragment's top-left corner. On 4K DEU
        // hardware only the first fragment gets a view: it fills the parent with FIT_XY scaling,
        // the loop stops, and the later fragments keep a null ImageView.
        for (int i = 0; i < m_BackgroundFragments.size(); i++)
        {
            ImageView tmpView = new ImageView(getContext());
            int left = m_BackgroundFragments.get(i).m_Rect.GetLeft();
            int top = m_BackgroundFragments.get(i).m_Rect.GetTop();
            tmpView.setX(left);
            tmpView.setY(top);
            m_BackgroundFragments.get(i).m_ImageView = tmpView;
            if (i == 0 && HardwareCapabilities.Is4KDEU())
            {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                tmpView.setLayoutParams(lp);
                tmpView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(m_BackgroundFragments.get(i).m_ImageView);
                break;
            }
            else
            {
                addView(m_BackgroundFragments.get(i).m_ImageView);
            }
        }
    }

    private void loadBackgroundFragmentBitmaps()
    {
        // Picks one of three loading paths. When the display scale is exactly 1.0 on both axes,
        // each fragment is decoded straight from the file region. On 4K DEU hardware one full
        // bitmap is used. Otherwise the whole image is decoded, scaled for the system and cropped
        // per fragment.
        String backgroundPath = NativeInterface.getResource(s_sCCResourcePath + "command_center_background.png", true);

        if ((MainInitializer.getHeightScale() == 1.0f && MainInitializer.getWidthScale() == 1.0f))
        {
            BitmapRegionDecoder decoder = null;
            try
            {
                // If the region decoder cannot be created, the IOException is only printed,
                // decoder stays null, and no fragment in this branch gets a bitmap.
                decoder = BitmapRegionDecoder.newInstance(backgroundPath, false);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (decoder != null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferQualityOverSpeed = false;
                options.inPurgeable = true;
                // RGB_565 stores 16 bits per pixel instead of 32 for ARGB_8888, halving memory, at
                // the cost of dropping alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inTargetDensity = 160;

                for (int i = 0; i < m_BackgroundFragments.size(); i++)
                {
                    // The fragment's left, top, right and bottom become the android Rect region to
                    // decode.
                    Rect rect = new Rect(m_BackgroundFragments.get(i).m_Rect.GetLeft(),
                            m_BackgroundFragments.get(i).m_Rect.GetTop(),
                            m_BackgroundFragments.get(i).m_Rect.GetRight(),
                            m_BackgroundFragments.get(i).m_Rect.GetBottom());
                    Bitmap tmpBmp = decoder.decodeRegion(rect, options);
                    // In standalone mode, a region that fails to decode is rebuilt by decoding the
                    // whole image, cropping the fragment from it and recycling the full image;
                    // this is repeated for each fragment that fails.
                    if (MainInitializer.IsStandalone() && (tmpBmp == null))
                    {
                        Bitmap platformBmp = Utilities.getBitmapFile(getContext(), backgroundPath, false, true, 1);
                        tmpBmp = Bitmap.createBitmap(platformBmp, m_BackgroundFragments.get(i).m_Rect.GetLeft(),
                                m_BackgroundFragments.get(i).m_Rect.GetTop(),
                                m_BackgroundFragments.get(i).m_Rect.getWidth(),
                                m_BackgroundFragments.get(i).m_Rect.getHeight());
                        platformBmp.recycle();
                    }

                    m_BackgroundFragments.get(i).m_Bitmap = tmpBmp;
                    m_BackgroundFragments.get(i).m_ImageView.setImageBitmap(m_BackgroundFragments.get(i).m_Bitmap);
                }
                // Frees the decoder's native resources once all regions have been read; the
                // decoded fragment bitmaps stay valid.
                decoder.recycle();
            }
        }
        else if (HardwareCapabilities.Is4KDEU())
        {
            Bitmap pBmp = null;
            if (m4KLamBackground == null)
                m4KLamBackground = Utilities.getBitmapFile(getContext(), backgroundPath, false, true, 2, 1920, 1080);
            if( m4KLamBackground != null)
            {
                pBmp = m4KLamBackground;
                // The first fragment's rectangle is overwritten to start at the origin with the
                // bitmap's own size, since this path shows one bitmap in the full-size view set up
                // for 4K DEU.
                m_BackgroundFragments.get(0).m_Rect.setX(0);         // single bitmap at the moment.
                m_BackgroundFragments.get(0).m_Rect.setY(0);
                m_BackgroundFragments.get(0).m_Rect.setWidth(pBmp.getWidth());
                m_BackgroundFragments.get(0).m_Rect.setHeight(pBmp.getHeight());
                m_BackgroundFragments.get(0).m_Bitmap = pBmp;
                m_BackgroundFragments.get(0).m_ImageView.setImageBitmap(m_BackgroundFragments.get(0).m_Bitmap);
            }
        }
        else
        {
            Bitmap platformBmp = Utilities.getBitmapFile(getContext(), backgroundPath, false, true, 0);
            Bitmap pBmp = Utilities.getSystemScaledBitmap(platformBmp);

            try
            {
                for (int i = 0; i < m_BackgroundFragments.size(); i++)
                {
                    Rectangle pRect = m_BackgroundFragments.get(i).m_Rect;
                    // Clamps the fragment to the scaled bitmap so the crop stays in bounds. For
                    // example, a bitmap width of 1280 with a fragment at left 1000 and width 300
                    // gives a cut of 20, so the width becomes 280. The stored rectangle is changed
                    // permanently.
                    if (pRect.GetLeft() + pRect.getWidth() > pBmp.getWidth())
                    {
                        int cutLength = pRect.GetLeft() + pRect.getWidth() - pBmp.getWidth();
                        pRect.setWidth(pRect.getWidth() - cutLength);
                    }
                    if (pRect.GetTop() + pRect.getHeight() > pBmp.getHeight())
                    {
                        int cutLength = pRect.GetTop() + pRect.getHeight() - pBmp.getHeight();
                        pRect.setHeight(pRect.getHeight() - cutLength);
                    }

                    Bitmap tmpBmp = Bitmap.createBitmap(pBmp, m_BackgroundFragments.get(i).m_Rect.GetLeft(),
                                                        m_BackgroundFragments.get(i).m_Rect.GetTop(),
                                                        m_BackgroundFragments.get(i).m_Rect.getWidth(),
                                                        m_BackgroundFragments.get(i).m_Rect.getHeight());

                    m_BackgroundFragments.get(i).m_Bitmap = tmpBmp;
                    m_BackgroundFragments.get(i).m_ImageView.setImageBitmap(m_BackgroundFragments.get(i).m_Bitmap);
                }
            }
            catch (Exception ex)
            {
                // A failed crop is logged and the remaining fragments are skipped; fragments
                // before it keep their bitmaps.
                Log.e("CCenter", "CommandCenter.loadBackgroundFragmentBitmaps Exception:" + ex.getMessage());
            }

            pBmp.recycle();
        }
    }

    private void unloadBackgroundFragmentBitmaps()
    {
        // On 4K DEU only the first fragment holds a bitmap, so clearing it and the cached
        // background is enough and the loop is skipped.
        if(HardwareCapabilities.Is4KDEU() && m4KLamBackground != null)
        {
            m4KLamBackground.recycle();
            m4KLamBackground = null;
            m_BackgroundFragments.get(0).m_Bitmap = null;
            m_BackgroundFragments.get(0).m_ImageView.setImageBitmap(null);
            return;
        }

        for (int i = 0; i < m_BackgroundFragments.size(); i++)
        {
            // Each live bitmap is detached from its view before it is recycled, so the view never
            // draws a recycled bitmap; bitmaps that are null or already recycled are skipped.
            if (m_BackgroundFragments.get(i).m_Bitmap != null && !m_BackgroundFragments.get(i).m_Bitmap.isRecycled())
            {
                m_BackgroundFragments.get(i).m_ImageView.setImageBitmap(null);
                m_BackgroundFragments.get(i).m_ImageView.setImageDrawable(null);
                m_BackgroundFragments.get(i).m_Bitmap.recycle();
                m_BackgroundFragments.get(i).m_Bitmap = null;
            }
        }
    }

    //========================================================
    // Interface Implementation - PerspectiveItem
    //========================================================
    @Override
	public boolean performClick()
	{
	    return super.performClick();
	}

	@Override
    public void init(String filename, boolean defaultUnits)
    {
        // The filename argument is ignored. Clock units always return to the default, and only the
        // general units flag comes from the caller.
        _defaultUnits  = defaultUnits;
        _defaultClockUnits = true;
    }

    @Override
    public void refresh()
    {
        Log.v("Airshow", "CommandCenter.refresh TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        // Refreshing restarts only the ticker; the memory logs before and after track the change
        // in free memory.
        tickerLayout.start();
        Log.v("Airshow", "CommandCenter.refresh BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    @Override
    public void start()
    {
        Log.v("Airshow", "CommandCenter.start TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        
        // Order: background bitmaps first, then flight data registration, which also starts the
        // ticker and info panel, then the scripted scroll loop. Each call posts a new scroll
        // chain, which unload() clears.
        loadBackgroundFragmentBitmaps();
        registerFlightData();
        runScriptedScroll();

        Log.v("Airshow", "CommandCenter.start BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    private void runScriptedScroll()
    {
        // The runnable reposts itself at the end of each run, so the loop continues every
        // mScriptedScrollTimeout ms until unload() removes the handler's callbacks. Each tick
        // turns scripting on, advances the info panel selection and scrolls the horizontal
        // instruments panel if one exists.
        mScriptedHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                StateEngine.setScripting(true, false);
                infoPanelLayout.tabNavSelect();
                if(CommandCenterLayout.this.instrumentsLayout != null)
                {
                    CommandCenterLayout.this.instrumentsLayout.scriptedScroll();
                }
                runScriptedScroll();
            }
        }, mScriptedScrollTimeout);
    }

    @Override
    public StateChangeListener.Scenes getSceneType()
    {
        return StateChangeListener.Scenes.CommandCenter;
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
	    super.onLayout(changed, left, top, right, bottom);
   	}

	public boolean isDefaultUnits()
	{
	    return _defaultUnits;
	}

    public boolean isDefaultClockUnits()
    {
        return _defaultClockUnits;
    }

	//========================================================
    // Public Helper Methods
    //========================================================
    public static CssParser getParser(Context context)
    {
        // Looks for the stylesheet in this order, using the two-letter language and resolution:
        // lite for the language, lite generic (both only when lite CSS is on), then full for the
        // language, then full generic. s_bUseLiteFolder is set to match the family of the first
        // file found. Returns null after logging if parsing fails or anything throws.
        CssParser pParser = null;
        try
        {
            String lang        = LanguageUtilities.getLanguageTwoLett();
            String resolution  = MainApp.getResolutionString();
            String absFilename = null;

            if(s_bUseLiteCss)
            {
                s_bUseLiteFolder = true;
                absFilename = NativeInterface.getResource(String.format(Locale.US,
                                                                        "/asxic/%s/style/command_center_lite_%s.css",
                                                                        resolution,
                                                                        lang), true);
                if (absFilename == null)
                {
                    absFilename = NativeInterface.getResource(String.format(Locale.US,
                                                                            "/asxic/%s/style/command_center_lite.css",
                                                                            resolution), true);
                }
            }

            if (absFilename == null)
            {
                s_bUseLiteFolder = false;
                absFilename = NativeInterface.getResource(String.format(Locale.US,
                                                                        "/asxic/%s/style/command_center_%s.css",
                                                                        resolution,
                                                                        lang), true);
                if (absFilename == null)
                {
                    absFilename = NativeInterface.getResource(String.format(Locale.US,
                                                                            "/asxic/%s/style/command_center.css",
                                                                            resolution), true);
                }
            }

            pParser = Utilities.parseCSSFile(context, absFilename, lang, true);
            if (pParser == null)
            {
                Log.e("CommandCenterLayout", "Failed to load parser with %s", absFilename);
            }
        }
        catch (Exception ex)
        {
            Log.e("CommandCenterLayout", "getParser failed with exception: %s", ex.getMessage());
        }

        return pParser;
    }

    //========================================================
    // Private Helper Methods
    //========================================================
    private void registerFlightData()
    {
        // Subscribes this layout to flight data notifications and starts the two panels that
        // depend on them; unregisterFlightData reverses both steps.
        FlightDataNotifier.register(this);
        tickerLayout.start();
        infoPanelLayout.start();
    }

    private void unregisterFlightData()
    {
        FlightDataNotifier.unregister(this);
        tickerLayout.stop();
        infoPanelLayout.stop();
    }

    //========================================================
    // Interface Implementation - FlightDataListener
    //========================================================
    public void onFlightDataNotify(FDNotifyTypes type, FlightData data)
    {
        // Only Periodic notifications are acted on, and none at all while paused.
        if (_isPaused)
        {
            return;
        }

        switch (type)
        {
            case Periodic:
                updateFlightData(data);
                break;
            default:
                break;
        }
    }

    private void updateFlightData(FlightData data)
    {
        // On PAC devices showing the first scene, only one panel is refreshed per notification:
        // position 0 refreshes the ticker, 3 the info panel and 7 the instruments, and the other
        // positions refresh nothing. For example, a counter at 10 becomes 11, exceeds 10 and wraps
        // to 0.
        if (s_currentViewIdx == 0 && HardwareCapabilities.isPACDevice())
        {
            // refresh one panel per notification, cycling through ccFdPanelIndex
            if (ccFdPanelIndex == 0)
            {
                tickerLayout.updateFlightData();
            }
            else if (ccFdPanelIndex == 3)
            {
                infoPanelLayout.update(data);
            }
            else if (ccFdPanelIndex == 7)
            {
                if (instrumentsLayout != null)
                {
                    instrumentsLayout.updateFlightData(data);
                }
                if (instrumentsLayoutVert != null)
                {
                    instrumentsLayoutVert.updateFlightData(data);
                }
            }

            ++ccFdPanelIndex;
            if (ccFdPanelIndex > 10)
            {
                ccFdPanelIndex = 0;
            }
        }
        else
        {
            // In every other case, each existing panel is refreshed on every notification.
            tickerLayout.updateFlightData();
            infoPanelLayout.update(data);
            if (instrumentsLayout != null)
            {
                instrumentsLayout.updateFlightData(data);
            }
            if (instrumentsLayoutVert != null)
            {
                instrumentsLayoutVert.updateFlightData(data);
            }
        }
    }

    @Override
    public void unload()
    {
        Log.v("Airshow", "CommandCenter.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));

        // Undoes start(): stops flight data and its panels, frees the background bitmaps, and
        // removes every pending scroll runnable, since a null token removes all callbacks and
        // messages.
        unregisterFlightData();
        unloadBackgroundFragmentBitmaps();
        mScriptedHandler.removeCallbacksAndMessages(null); // disable the scripted scroll handler
        System.gc();

        Log.v("Airshow", "CommandCenter.unload BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    public boolean update3dScenePage(CommandCenterPageInfo pPageInfo)
    {
        // Returns false for missing page info, or when the indicators could not be built because
        // the indicator boxes were missing; in that case each later call tries to build them
        // again.
        if(pPageInfo == null)
        {
            return false;
        }

        // check to see if the indicators have been set up already or not
        if(s_arrIndicators == null)
        {
            // if not, set up the required number of indicators
            initializePageIndicators(pPageInfo.total);
        }

        // set the indicators to default
        if(s_arrIndicators != null && s_arrIndicators.size() > 0)
        {
            // The previously current indicator goes back to the default bitmap before the new one
            // is marked, so exactly one appears selected.
            s_arrIndicators.get(s_currentViewIdx).setImageBitmap(bmpIndicator);
            s_arrIndicators.get(pPageInfo.current).setImageBitmap(bmpIndicatorSelected);
            s_currentViewIdx = pPageInfo.current;

            // restart the PAC panel update rotation
            ccFdPanelIndex = 0;

            return true;
        }
        return false;
    }

    private void initializePageIndicators(int total)
    {
        if(indicatorBox == null || indicatorGap == null)
        {
            return;
        }
        
        // Resets the current index to 0 and marks the first indicator selected, matching the
        // initial state.
        s_currentViewIdx = 0;
        s_arrIndicators = new ArrayList<ImageView>(total);
        // Centers the row in the main scene. For example, a scene width of 800 at left 0, with 4
        // indicators of width 20 and a gap of 10, gives (800 - 80 - 40 - 1) / 2 = 339 by integer
        // division. The indicators then sit at 339, 369, 399 and 429.
        int xOffset = ((main3dRect.getWidth() - (indicatorBox.getWidth() * total) - (indicatorGap.getWidth() * total) - 1) / 2) + main3dRect.GetLeft();

        // now create all the images
        for (int i = 0; i < total; i++)
        {
            String indicatorPath = NativeInterface.getResource(s_sCCResourcePath + "page_indicator_default.png", true);
            ImageView image = Utilities.createImageView(MainApp.getAppContext(), indicatorPath, indicatorBox);
            // The layout params are reused from the ImageView the helper built, and only the left
            // margin is changed; the x offset then advances by one box width plus one gap.
            LayoutParams lp = (LayoutParams)image.getLayoutParams();

            lp.leftMargin = xOffset;
            image.setLayoutParams(lp);
            xOffset += indicatorBox.getWidth() + indicatorGap.getWidth();

            if(i == 0)
            {
                image.setImageBitmap(bmpIndicatorSelected);
            }

            this.addView(image);
            s_arrIndicators.add(image);
        }
    }

    //========================================================
    // Interface Implementation - TabNavHandler
    //========================================================
    public StateChangeListener.TabNavType getType()
    {
        return StateChangeListener.TabNavType.CommandCenter;
    }

    public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function button, boolean bDown)
    {
        // Each input helper returns CommandCenter to keep focus here, or Auto; every Auto return
        // also saves the current state in mPrevTabNavState. The highlight is refreshed after any
        // button, even one with no handler.
        StateChangeListener.TabNavType retVal = getType();

        switch (button)
        {
        case Left:
            retVal = tabNavInputLeft(bDown);
            break;

        case Up:
            retVal = tabNavInputUp(bDown);
            break;

        case Right:
            retVal = tabNavInputRight(bDown);
            break;

        case Down:
            retVal = tabNavInputDown(bDown);
            break;

        case Enter:
            retVal = tabNavInputEnter(bDown);
            break;

        default:
            break;
        }

        updateTabNavHighlight();
        return retVal;        
    }

    public void activate(boolean bActivate, KeyMap.Function inputButton, Point pos)
    {
        Log.d(TAG, "CommandCenterLayout activate(%b)", bActivate);

        // On entry, Right selects the map and Left selects the instruments if the vertical layout
        // exists, otherwise the map. Any other button restores a saved state and consumes it. Down
        // selects the instruments only when no state is saved. Up keeps the current state. Right
        // and Left entries leave the saved state untouched.
        if (bActivate)
        {
            if (inputButton == KeyMap.Function.Right)
            {
                mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
            }
            else if (inputButton == KeyMap.Function.Left)
            {
                if(instrumentsLayoutVert != null)
                {
                    mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
                }
                else
                {
                    mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                }
            }
            else if (mPrevTabNavState != CC_TAB_NAV_STATE.NO_HIGHLIGHT)
            {
                    mTabNavState = mPrevTabNavState;
                    mPrevTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
            }
            else if (inputButton == KeyMap.Function.Down)
            {
                mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
            }
            else if (inputButton == KeyMap.Function.Up)
            {
                // nothing to do
            }

            // Entering the instruments also activates the panel's own highlight, using the key for
            // the horizontal layout and the position for the vertical one.
            if(mTabNavState == CC_TAB_NAV_STATE.INSTRUMENT_VIEWS)
            {
                if(instrumentsLayout != null)
                {
                    instrumentsLayout.Activate(inputButton);
                }
                else if(instrumentsLayoutVert != null)
                {
                    instrumentsLayoutVert.Activate(pos);
                }
            }
        }
        else
        {
            // On deactivation the state is saved for re-entry, instrument highlights are cleared,
            // and nothing stays highlighted.
            mPrevTabNavState = mTabNavState;
            if( mTabNavState == CC_TAB_NAV_STATE.INSTRUMENT_VIEWS)
            {
                if(instrumentsLayout != null)
                {
                    instrumentsLayout.clearAllTNHighlights();
                }
                else if(instrumentsLayoutVert != null)
                {
                    instrumentsLayoutVert.clearAllTNHighlights();
                }
            }
            mTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
        }

        updateTabNavHighlight();
    }

    public Rectangle getEntryRectangle()
    {
        return mTabNavRect;
    }

    private void updateTabNavHighlight()
    {
        Log.d(TAG, "CommandCenterLayout updateTabNavHighlight(%d)", mTabNavState.getId());

        // turn on/off highlighting
        mSceneHLImage.setVisibility(GONE);
        mInfoPanelHLImage.setVisibility(GONE);

        switch (mTabNavState)
        {
            case MAP_VIEWS:
                mSceneHLImage.setVisibility(VISIBLE);
                break;

            case TICKER_VIEWS:
                mInfoPanelHLImage.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }

    //========================================================
    // Private Methods - TabNav Input
    //========================================================
    public StateChangeListener.TabNavType tabNavInputLeft(boolean bDown)
    {
        StateChangeListener.TabNavType retVal = getType();

        // On non-MPU hardware the flag is inverted, so the action runs when bDown is false,
        // meaning on release rather than press. The same inversion is repeated in every input
        // helper below.
        if( !HardwareCapabilities.isMPU())
        {
            bDown = !bDown;
        }

        if (bDown)
        {
            switch (mTabNavState)
            {
                // Left from the map or ticker hands focus out with Auto.
                case MAP_VIEWS:
                case TICKER_VIEWS:
                    {
                        retVal = StateChangeListener.TabNavType.Auto;
                        mPrevTabNavState = mTabNavState;
                    }
                    break;

                case INSTRUMENT_VIEWS:
                    // The horizontal panel moves left internally, and only when it cannot move
                    // further does focus pass to the ticker.
                    if(instrumentsLayout != null)
                    {
                        if(!instrumentsLayout.TabNavInputLeft())
                        {
                            mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                        }
                    }
                    else if(instrumentsLayoutVert != null)
                    {
                        // For the vertical panel, focus goes to the ticker when the highlight lies
                        // below the main scene's bottom edge, otherwise to the map; the panel's
                        // highlight is cleared either way.
                        if(instrumentsLayoutVert.getTabNavHighlightLocation().y > main3dRect.GetBottom())
                        {
                            mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                        }
                        else
                        {
                            mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                        }

                        instrumentsLayoutVert.clearAllTNHighlights();
                    }
                    else
                    {
                        //default state should never be instruments page if it can't be found. Default to threeDee scene.
                        mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                    }
                    break;
                    
                default:
                    break;
            }
        }
        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputUp(boolean bDown)
    {
        StateChangeListener.TabNavType retVal = getType();

        if( !HardwareCapabilities.isMPU())
        {
            bDown = !bDown;
        }

        if (bDown)
        {
            switch (mTabNavState)
            {
                // With the horizontal panel, Up from the map or instruments exits with Auto. With
                // the vertical panel, the move is passed to that panel even when the map has
                // focus, and the state stays unchanged.
                case MAP_VIEWS:
                case INSTRUMENT_VIEWS:
                    if(instrumentsLayout != null)
                    {
                        retVal = StateChangeListener.TabNavType.Auto;
                        mPrevTabNavState = mTabNavState;
                    }
                    else if(instrumentsLayoutVert != null)
                    {
                        instrumentsLayoutVert.TabNavInputUp();
                    }
                    break;

                case TICKER_VIEWS:
                    // Up from the ticker always lands on the map.
                    mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                    break;
                    
                default:
                    break;
            }
        }
        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputRight(boolean bDown)
    {
        StateChangeListener.TabNavType retVal = getType();

        if( !HardwareCapabilities.isMPU())
        {
            bDown = !bDown;
        }

        // Cleared on every Right press, so a vertical exit point only survives the press that set
        // it; otherwise getExitPoint falls back to the entry center.
        tabNavExitPoint = null;
        if (bDown)
        {
            switch (mTabNavState)
            {
            case MAP_VIEWS:
                // With a vertical panel, Right from the map tries to enter the instruments at the
                // main scene's center and falls back to the map if activation fails; without one,
                // focus exits with Auto.
                if(instrumentsLayoutVert != null)
                {
                    mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
                    if(!instrumentsLayoutVert.Activate(main3dRect.Center()))
                    {
                        mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                    }
                }
                else
                {
                    retVal = StateChangeListener.TabNavType.Auto;
                    mPrevTabNavState = mTabNavState;
                }
                break;

            case TICKER_VIEWS:
                // Right from the ticker tries to enter the instruments, starting from the ticker's
                // center for the vertical panel. If the activation fails or no panel exists, the
                // state returns to the ticker.
                mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
                if(instrumentsLayout != null)
                {
                    if(!instrumentsLayout.Activate(KeyMap.Function.Right))
                    {
                        mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                    }
                }
                else if(instrumentsLayoutVert != null)
                {
                    if(!instrumentsLayoutVert.Activate((new Point(tickerLayout.getLeft() + tickerLayout.getWidth()/2, tickerLayout.getTop() + tickerLayout.getHeight()/2))))
                    {
                        mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                    }
                }
                else
                {
                    mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                }

                break;

            case INSTRUMENT_VIEWS:
                // The horizontal panel exits with Auto only when it cannot move further right;
                // otherwise focus stays inside it.
                if(instrumentsLayout != null)
                {
                    if(!instrumentsLayout.TabNavInputRight())
                    {
                        retVal = StateChangeListener.TabNavType.Auto;
                        mPrevTabNavState = mTabNavState;
                    }
                }
                else
                {
                    retVal = StateChangeListener.TabNavType.Auto;

                    // instrumentsLayoutVert needs the exit point to not centered in the StateEngine
                    if(instrumentsLayoutVert != null)
                    {
                        // The exit point keeps the vertical highlight's Y but is centered
                        // horizontally in this layout.
                        tabNavExitPoint = instrumentsLayoutVert.getTabNavHighlightLocation();
                        tabNavExitPoint.x = this.getWidth()/2;
                    }

                    mPrevTabNavState = mTabNavState;
                }
                break;
                
            default:
                break;
            }
        }
        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputDown(boolean bDown)
    {
        StateChangeListener.TabNavType retVal = getType();

        if( !HardwareCapabilities.isMPU())
        {
            bDown = !bDown;
        }

        if (bDown)
        {
            switch (mTabNavState)
            {
            // Down from the map moves to the ticker. From the ticker or instruments, the
            // horizontal panel exits with Auto, while the vertical panel moves its own highlight
            // and keeps focus.
            case MAP_VIEWS:
                mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                break;
                
            case TICKER_VIEWS:
            case INSTRUMENT_VIEWS:
                if(instrumentsLayout != null)
                {
                    retVal = StateChangeListener.TabNavType.Auto;
                    mPrevTabNavState = mTabNavState;
                }
                else if(instrumentsLayoutVert != null)
                {
                    instrumentsLayoutVert.TabNavInputDown();
                }
                break;
                
            default:
                break;
            }
        }
        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputEnter(boolean pressed)
    {
        StateChangeListener.TabNavType retVal = getType();

        if( !HardwareCapabilities.isMPU())
        {
            pressed = !pressed;
        }

        if (pressed)
        {
            switch (mTabNavState)
            {
                case MAP_VIEWS:
                {
                    // Cycles to the next scene and wraps to 0; for example, with 3 indicators and
                    // the current index at 2, the next is 3, which is not less than 3, so scene 0
                    // is requested. This relies on the indicators already existing.
                    int newView = s_currentViewIdx + 1;
                    if (newView >= s_arrIndicators.size()) newView = 0;
                    NativeInterface.setCommandCenterDisplayScene(newView);
                }
                break;

                case TICKER_VIEWS:
                {
                    // Enter on the ticker area advances the info panel, the same call the scripted
                    // scroll makes on each tick.
                    infoPanelLayout.tabNavSelect();
                }
                break;

                case INSTRUMENT_VIEWS:
                {
                    // Enter on the instruments is handed to whichever instruments layout exists.
                    if(instrumentsLayout != null)
                    {
                        instrumentsLayout.TabNavInputEnter();
                    }
                    else if(instrumentsLayoutVert != null)
                    {
                        instrumentsLayoutVert.TabNavInputEnter();
                    }
                }
                break;

                default:
                    break;
            }
        }
        return retVal;
    }

    public Point getExitPoint()
    {
        // A point saved by a vertical-panel Right exit takes priority; otherwise the center of the
        // tab-navigation rectangle is returned.
        if (tabNavExitPoint != null)
        {
            return tabNavExitPoint;
        }
        return getEntryRectangle().Center();
    }
}
