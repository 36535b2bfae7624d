/*
 * Lays out a panel for one geographic reference point: a background image, the place name,
 * population, elevation and distance rows, an optional street-maps button and a close button, all
 * placed from CSS boxes looked up for the current language. initView builds the layout once and
 * registers the panel for flight data and tab navigation. activate creates the close button on
 * first use and picks which control is focused. onButtonPressed runs arrow and Enter keys through
 * a small focus state machine held in mCurrentTNState and then repaints the highlight. A repeating
 * task started by startStreetMapsServerMonitor shows or hides the street-maps button every second
 * until stopStreetMapsServerMonitor ends it.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

@SuppressLint("ViewConstructor")
public class POIPanelDisconnected extends POIPanel {
    /**
     * Keypad focus states for the panel; NO_HIGHLIGHT means no control is focused, and the key
     * handlers move between the other two.
     */
    public enum DISCONNECTED_PANEL_TAB_NAV_STATE {
        NO_HIGHLIGHT(0), EXIT_BUTTON(1), STREET_MAPS(2);
        private int id;

        DISCONNECTED_PANEL_TAB_NAV_STATE(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Created lazily by createCloseButton on the first activate call, so it stays null until then
     * and every use checks for null.
     */
    ImageView closeButton = null;
    Rectangle boundingBox = null;
    private HighlightButton streetMapsButton = null;
    /**
     * Non-null only while the availability monitor runs; the polling task checks this field to
     * decide whether to schedule itself again.
     */
    Handler streetMapsServerMonitorHandler = null;

    /**
     * Normal and highlighted close-button bitmaps; updateTNHighlight swaps between them because
     * the close button is a plain ImageView with no drawable states.
     */
    private Bitmap mCloseBtnImg = null;
    private Bitmap mCloseBtnHLImg = null;

    /**
     * The focused control, changed by the tabNavInput methods and by activate, then shown by
     * updateTNHighlight.
     */
    DISCONNECTED_PANEL_TAB_NAV_STATE mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Focus saved when the panel is deactivated, so a later activation with no key function can
     * restore it.
     */
    DISCONNECTED_PANEL_TAB_NAV_STATE mLastTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;

    public POIPanelDisconnected(Context context, int nPOIType, int x, int y, int nPOIGeoRefId) {
        super(context, "POIPanelDisconnected", nPOIType, x, y, nPOIGeoRefId, false);
    }

    @Override
    protected boolean getCSS() {
        return true;
    }

    @Override
    protected boolean initView(int x, int y, boolean bActivated) {
        // A panel already marked invalid is not built again; callers get false.
        if (!bPanelValid) {
            return false;
        }

        // Incremented after each stage so the log line in the catch block shows which stage threw,
        // for example 3 if the exception came from the layout parameters.
        int codeBlock = 1;

        try {
            Context context = getContext();
            codeBlock++;

            // Without the panel box there is no size to lay out, so the panel is marked invalid
            // rather than built at zero size.
            rectPanel = cssParser.getBoxInfo(sLang, "POINoConnPanel");
            if (rectPanel == null) {
                bPanelValid = false;
                return false;
            }

            // Panel bounds in parent coordinates, for example x=100, y=50 with a 300x200 box gives
            // a rectangle from (100,50) sized 300x200.
            boundingBox = new Rectangle(x, y, rectPanel.getWidth(), rectPanel.getHeight());
            codeBlock++;

            RelativeLayout.LayoutParams rllp =
                    new RelativeLayout.LayoutParams(rectPanel.getWidth(),
                            rectPanel.getHeight());
            setLayoutParams(rllp);
            setX(x);
            setY(y);
            codeBlock++;

            ImageView imgPanel = Utilities.createImageView(
                    context,
                    NativeInterface.getResource("/asxic/images/poi_panels/" +
                            "cityinfonocon_panel.png", true),
                    rectPanel);

            // Scale the image
            if (MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f) {
                // No scaling needed
                imgPanel.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                // Needs to be scaled
                Matrix mat = imgPanel.getImageMatrix();
                // Scales the bitmap by the global width and height factors, for example 1.5 and
                // 1.5 turns a 200x100 image into 300x150; at 1.0 and 1.0 the image is simply
                // centered.
                mat.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
                imgPanel.setImageMatrix(mat);

                imgPanel.setScaleType(ImageView.ScaleType.MATRIX);
            }

            // The background is added first so the text and buttons that addViews adds later draw
            // on top of it.
            addView(imgPanel);
            if (!addViews()) {
                return false;
            }

            // Registration happens only after every child view exists; an exception before this
            // point leaves the panel unregistered and invalid.
            FlightDataNotifier.register(this);
        } catch (Exception ex) {
            Log.e(TAG, "initView, code block %d, Exception: %s", codeBlock,
                    ex.toString());
            bPanelValid = false;
            return false;
        }

        // Added to tab navigation only on success, so an invalid panel never receives key events
        // through the manager.
        TabNavManager.addHandler(this);
        bPanelValid = true;
        return true;
    }

    /**
     * Builds the name, the optional street-maps button and the three info rows; any exception,
     * including one from a missing CSS box, is caught, logged and turns the result into false with
     * the panel invalid.
     */
    private boolean addViews() {
        int codeBlock = 1;

        try {
            // Earlier copies of the name and rows are removed first, so rebuilding replaces them
            // instead of stacking duplicates.
            removeView(tvPOIName);
            removeView(pivDistance);
            removeView(pivElevation);
            removeView(pivPopulation);
            Context context = getContext();

            // Gap between a value and its unit, taken from the width of its CSS box and passed to
            // every info row.
            int nUnitGap = cssParser.getBoxInfo(sLang, "POIValueUnitGap").getWidth();
            codeBlock++;

            String sCityName = NativeInterface.georefGetName(nGeoRefId);

            Rectangle rc = cssParser.getBoxInfo(sLang, "POINoConnName");
            tvPOIName = Utilities.createTextView(context, sCityName,
                    cssParser.getFontInfo(sLang, "POINoConnName"));
            tvPOIName.setSingleLine();
            // Measuring with unspecified size gives the text's natural width before setWidth fixes
            // it to the box, and the street-maps button is later placed from this natural width.
            tvPOIName.measure(0, 0);
            tvPOIName.setGravity(bIsRightToLeft ? Gravity.RIGHT : Gravity.LEFT);
            tvPOIName.setWidth(rc.getWidth());
            tvPOIName.setX(rc.GetLeft());
            // The CSS box top is used as the text baseline: subtracting the baseline offset moves
            // the view up so its baseline lands on that y value.
            tvPOIName.setY(rc.GetTop() - tvPOIName.getBaseline());
            tvPOIName.setEllipsize(TextUtils.TruncateAt.END);
            addView(tvPOIName);

            // The street-maps button exists only when the feature is enabled and its CSS box and
            // all three images are found; otherwise streetMapsButton stays null and key navigation
            // skips that state.
            if (NativeInterface.streetMapsEnabled()) {
                int margin=20;
                // Street maps button
                {
                    Rectangle streetMapButtonBounds = cssParser.getBoxInfo(sLang, "POINoConnStreetMapsButton");
                    if(streetMapButtonBounds!=null){
                        String resPath = "/asxic/" + MainApp.getResolutionString() + "/images/poi_panels/";
                        final String streetMapsInactiveButtonImageFilename = NativeInterface.getResource(resPath + "btn_osm_inactive.png", true);
                        final String streetMapsInactiveHighlightedButtonImageFilename = NativeInterface.getResource(resPath + "btn_osm_inactive_highlighted.png", true);
                        final String streetMapsActiveButtonImageFilename = NativeInterface.getResource(resPath + "btn_osm_active.png", true);

                        if (streetMapsInactiveButtonImageFilename != null &&
                                streetMapsInactiveHighlightedButtonImageFilename != null &&
                                streetMapsActiveButtonImageFilename != null) {

                            streetMapsButton = new HighlightButton(context);

                            // Maps the custom highlighted state and the platform pressed state to
                            // images: pressed shows the active image whether or not it is
                            // highlighted; not pressed shows the highlighted or plain inactive
                            // image.
                            StateListDrawable states = new StateListDrawable();

                            final int highligted = R.attr.state_highlighted;

                            BitmapDrawable streetMapsInactiveHighlightedButtonImageDrawable = new BitmapDrawable(context.getResources(), streetMapsInactiveHighlightedButtonImageFilename);
                            BitmapDrawable streetMapsInactiveButtonImageDrawable = new BitmapDrawable(context.getResources(), streetMapsInactiveButtonImageFilename);
                            BitmapDrawable streetMapsActiveButtonImageDrawable = new BitmapDrawable(context.getResources(), streetMapsActiveButtonImageFilename);

                            states.addState(new int[] { highligted, android.R.attr.state_pressed }, streetMapsActiveButtonImageDrawable);
                            states.addState(new int[] { -highligted, android.R.attr.state_pressed }, streetMapsActiveButtonImageDrawable);
                            states.addState(new int[] { highligted, -android.R.attr.state_pressed }, streetMapsInactiveHighlightedButtonImageDrawable);
                            states.addState(new int[] { -highligted, -android.R.attr.state_pressed }, streetMapsInactiveButtonImageDrawable);

                            streetMapsButton.setBackgroundDrawable(states);

                            // Starts invisible; the availability monitor makes it visible only
                            // while the server reports available.
                            streetMapsButton.setVisibility(View.INVISIBLE);

                            Paint.FontMetrics metrics = tvPOIName.getPaint().getFontMetrics();

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(streetMapButtonBounds.getWidth(), streetMapButtonBounds.getHeight());

                            // The font ascent is negative, so this puts the button top at the top
                            // of the glyphs; for example a baseline at 40 with ascent -18 gives a
                            // top margin of 22.
                            params.topMargin = rc.GetTop() + (int) metrics.ascent;

                            if(LanguageUtilities.isRightToLeft()){
                                // Right-to-left puts the button left of the name: right edge minus
                                // text width minus the 20-pixel margin minus the button width, for
                                // example 400 - 150 - 20 - 48 = 182.
                                params.leftMargin = (rc.GetRight() - tvPOIName.getMeasuredWidth()) - margin - streetMapButtonBounds.getWidth();
                            }else{
                                // Left-to-right puts it after the text: left 10 plus text width
                                // 150 plus margin 20 gives 180.
                                params.leftMargin = rc.GetLeft() + tvPOIName.getMeasuredWidth() + margin;
                            }

                            addView(streetMapsButton, params);

                            if (streetMapsButton != null) {
                                streetMapsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clicking asks the native layer whether this point can be
                                        // shown at street-maps zoom, and only then moves the
                                        // camera there, the same as Enter on the focused button.
                                        if (NativeInterface.canZoomToStreetMapsLevel(fLatitude, fLongitude)) {
                                            NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude, fLongitude);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

            }


            codeBlock++;

            // One array, indexed by the _FieldType ordinals, is refilled for each of the three
            // rows.
            FontRecordInfo fontRecordInfos[] = new FontRecordInfo[3];

            // Population rows
            rc = cssParser.getBoxInfo(sLang, "POINoConnPopulationLabel");
            fontRecordInfos[_FieldType.ftLabel.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnPopulationLabel");
            fontRecordInfos[_FieldType.ftValue.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnPopulationValue");
            // Population has no unit, so its unit font slot is null.
            fontRecordInfos[_FieldType.ftUnit.ordinal()] = null;
            pivPopulation = createInfoRow(_InfoType.itPOP, rc, nUnitGap, fontRecordInfos);
            addView(pivPopulation);
            codeBlock++;

            // Elevation info.
            rc = cssParser.getBoxInfo(sLang, "POINoConnElevationLabel");
            fontRecordInfos[_FieldType.ftLabel.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnElevationLabel");
            fontRecordInfos[_FieldType.ftValue.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnElevationValue");
            fontRecordInfos[_FieldType.ftUnit.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnElevationUnit");
            pivElevation = createInfoRow(_InfoType.itELEV, rc, nUnitGap, fontRecordInfos);
            addView(pivElevation);
            codeBlock++;

            // Distance info.
            rc = cssParser.getBoxInfo(sLang, "POINoConnDistanceLabel");
            fontRecordInfos[_FieldType.ftLabel.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnDistanceLabel");
            fontRecordInfos[_FieldType.ftValue.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnDistanceValue");
            fontRecordInfos[_FieldType.ftUnit.ordinal()] = cssParser.getFontInfo(sLang, "POINoConnDistanceUnit");
            pivDistance = createInfoRow(_InfoType.itDIST, rc, nUnitGap, fontRecordInfos);
            addView(pivDistance);
        } catch (Exception ex) {
            Log.e(TAG, "initView, code block %d, Exception: %s", codeBlock,
                    ex.toString());
            bPanelValid = false;
            return false;
        }

        bPanelValid = true;
        return true;
    }

    /**
     * Mirrors the name and the three rows only when the direction actually changes; it
     * dereferences the views that addViews creates, so it needs a successful build first.
     */
    public void setRightToLeft(boolean bIsRTL) {
        if (bIsRTL && !bIsRightToLeft || !bIsRTL && bIsRightToLeft) {
            tvPOIName.setGravity(bIsRTL ? Gravity.RIGHT : Gravity.LEFT);
            pivPopulation.setRightToLeft(bIsRTL);
            pivElevation.setRightToLeft(bIsRTL);
            pivDistance.setRightToLeft(bIsRTL);

            bIsRightToLeft = bIsRTL;
            invalidate();
        }
    }

    @Override
    public StateChangeListener.TabNavType getType() {
        return StateChangeListener.TabNavType.PoiPanel;
    }

    /**
     * Left-key focus moves. On non-MPU hardware the releasing flag is inverted, so the move
     * happens on key press there and on key release on MPU hardware. Left-to-right: none or close
     * goes to street maps when it exists, and none falls back to close. Right-to-left: none or
     * street maps goes to close.
     */
    private StateChangeListener.TabNavType tabNavInputLeft(boolean releasing) {

        StateChangeListener.TabNavType type = getType();
        if (!HardwareCapabilities.isMPU()) {
            releasing = !releasing;
        }

        if (releasing) {
            switch (mCurrentTNState) {

                case NO_HIGHLIGHT: {
                    if (LanguageUtilities.isRightToLeft()) {
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    } else {
                        if(streetMapsButton!=null){
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }else{
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                        }
                    }
                    break;
                }
                case EXIT_BUTTON: {
                    if (LanguageUtilities.isRightToLeft()) {
                        // do nothing
                    } else {
                        if(streetMapsButton!=null){
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }
                    }
                    break;
                }
                case STREET_MAPS: {
                    if (LanguageUtilities.isRightToLeft()) {
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    } else {
                        // do nothing
                    }
                    break;
                }

                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Up focuses the close button from no focus, on both press and release, since the releasing
     * flag is not checked; it leaves any other focus unchanged.
     */
    private StateChangeListener.TabNavType tabNavInputUp(boolean releasing) {

        StateChangeListener.TabNavType type = getType();

        switch (mCurrentTNState) {

            case NO_HIGHLIGHT: {
                mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                break;
            }

            default:
                break;
        }
        return type;
    }

    /**
     * Right-key focus moves, the mirror of tabNavInputLeft with the same press or release timing.
     * Left-to-right: any state goes to close. Right-to-left: none or close goes to street maps
     * when it exists, and none falls back to close.
     */
    private StateChangeListener.TabNavType tabNavInputRight(boolean releasing) {

        StateChangeListener.TabNavType type = getType();

        if (!HardwareCapabilities.isMPU()) {
            releasing = !releasing;
        }

        if (releasing) {
            switch (mCurrentTNState) {

                case NO_HIGHLIGHT: {
                    if (LanguageUtilities.isRightToLeft()) {
                        if(streetMapsButton!=null){
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }else{
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                        }
                    } else {
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                    break;
                }
                case EXIT_BUTTON: {
                    if (LanguageUtilities.isRightToLeft()) {
                        if(streetMapsButton!=null){
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }
                    } else {
                        // do nothing
                    }
                    break;
                }
                case STREET_MAPS: {
                    if (LanguageUtilities.isRightToLeft()) {
                        // do nothing
                    } else {
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                    break;
                }

                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Down never changes focus; it still returns the panel type so the caller keeps routing keys
     * here.
     */
    private StateChangeListener.TabNavType tabNavInputDown(boolean releasing) {

        StateChangeListener.TabNavType type = getType();

        switch (mCurrentTNState) {

            case NO_HIGHLIGHT: {
                break;
            }

            default:
                break;
        }
        return type;
    }

    /**
     * Enter acts on the same press or release edge as the arrow keys: on close it dismisses the
     * panel, on street maps it zooms when the native layer allows it, and with no focus it does
     * nothing.
     */
    private StateChangeListener.TabNavType tabNavInputEnter(boolean releasing) {

        StateChangeListener.TabNavType type = getType();

        if (!HardwareCapabilities.isMPU()) {
            releasing = !releasing;
        }

        if (releasing) {
            switch (mCurrentTNState) {
                case NO_HIGHLIGHT: {
                    break;
                }

                case EXIT_BUTTON: {
                    dismiss();
                    break;
                }

                case STREET_MAPS: {
                    if (NativeInterface.canZoomToStreetMapsLevel(fLatitude, fLongitude)) {
                        NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude, fLongitude);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return type;

    }

    /**
     * Every helper returns getType(), so the panel always reports PoiPanel, and the highlight is
     * repainted after every key, including unhandled ones.
     */
    @Override
    public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function eButtonFunction, boolean releasing) {

        StateChangeListener.TabNavType type = getType();

        switch (eButtonFunction) {

            case Left:
                // Called when the cursor is to be moved left
                type = tabNavInputLeft(releasing);
                break;

            case Right:
                // Called when the cursor is to be moved right
                type = tabNavInputRight(releasing);
                break;

            case Up:
                // Called when the cursor is to be moved up
                type = tabNavInputUp(releasing);
                break;

            case Down:
                // Called when the cursor is to be moved down
                type = tabNavInputDown(releasing);
                break;

            case Enter:
                // Called when the Enter key is pressed.
                type = tabNavInputEnter(releasing);
                break;

            default:
                break;
        }
        updateTNHighlight();
        return type;
    }

    /**
     * Builds the close button only once, and only if its CSS box exists; it starts hidden until
     * activate shows it.
     */
    private void createCloseButton() {
        if (closeButton == null) {
            Rectangle rc = cssParser.getBoxInfo(sLang, "POINoConnCloseButton");
            if (rc != null) {
                String resPath ="/asxic/" + MainInitializer.getResolutionString() + "/images/poi_panels/";

                mCloseBtnImg=ImageCache.getBitmap(NativeInterface.getResource(resPath +"cityinfo_btn_close.png", true));

                mCloseBtnHLImg = ImageCache.getBitmap(NativeInterface.getResource(resPath + "cityinfo_btn_close_highlighted.png", true));


                closeButton = Utilities.createImageView(getContext(), mCloseBtnImg, rc);
                closeButton.setVisibility(View.GONE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
                addView(closeButton);
            }
        }
    }

    /**
     * Clears both highlights first, then highlights only the focused control, so at most one
     * control appears focused at a time.
     */
    private void updateTNHighlight() {


        if (closeButton != null) {
            closeButton.setImageBitmap(mCloseBtnImg);
        }
        if (streetMapsButton != null) {
            streetMapsButton.setHighlighted(false);
        }


        switch (mCurrentTNState) {
            case NO_HIGHLIGHT: {
                break;
            }
            case EXIT_BUTTON: {
                if (closeButton != null)
                    closeButton.setImageBitmap(mCloseBtnHLImg);
                break;
            }
            case STREET_MAPS: {
                if (streetMapsButton != null) {
                    streetMapsButton.setHighlighted(true);
                }
                break;
            }
        }

        // The highlight flag only changes the state the StateListDrawable reads, so the drawable
        // state must be refreshed for the new image to appear.
        if (streetMapsButton != null) {
            streetMapsButton.refreshDrawableState();
        }

    }

    /**
     * Activation with no key function restores the saved focus when one exists; otherwise focus
     * starts on street maps when that button exists, or on nothing. Deactivation saves the focus,
     * clears it and hides the close button.
     */
    @Override
    public void activate(boolean nowActive, KeyMap.Function eButtonFunction, Point offset) {

        Log.d(TAG, "Activating POIPanel : %b", nowActive);
        createCloseButton();
        if (nowActive) {
            if (eButtonFunction == KeyMap.Function.None && mLastTNState != DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT) {
                mCurrentTNState = mLastTNState;
            } else {
                if (streetMapsButton != null) {
                    mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                } else {
                    mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
                }
            }

            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } else {
            mLastTNState = mCurrentTNState;
            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        }
        updateTNHighlight();
    }

    @Override
    public Rectangle getEntryRectangle() {
        return new Rectangle(initialPOICenter.x,initialPOICenter.y,1,1);
    }

    @Override
    public Point getExitPoint() {
        return initialPOICenter;
    }

    /**
     * Checks server availability right away and then every 1000 ms; the repeat goes through the
     * panel's own postDelayed, as Runnable has no such method, and stops once the handler field is
     * null.
     */
    @Override
    public void startStreetMapsServerMonitor() {
        Log.d(TAG, "POIPanelDisconnected.startStreetMapsServerMonitor()");
        streetMapsServerMonitorHandler = new Handler();
        streetMapsServerMonitorHandler.post(new Runnable() {
            @Override
            public void run() {

                if (streetMapsButton != null) {
                    if (StreetMapsLayout.streetMapsServerAvailable()) {
                        streetMapsButton.setVisibility(View.VISIBLE);
                    } else {
                        streetMapsButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (streetMapsServerMonitorHandler != null) {
                    postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Clears pending work on the handler and nulls the field, which stops the task from scheduling
     * itself again; the handler is used without a null check, so this must follow
     * startStreetMapsServerMonitor.
     */
    @Override
    public void stopStreetMapsServerMonitor() {
        Log.d(TAG, "POIPanelDisconnected.stopStreetMapsServerMonitor()");
        streetMapsServerMonitorHandler.removeCallbacksAndMessages(null);
        streetMapsServerMonitorHandler = null;
    }
}
