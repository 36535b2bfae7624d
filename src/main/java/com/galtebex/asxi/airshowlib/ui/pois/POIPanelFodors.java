package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollListener;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollView;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.util.FodorImageRecord;
import com.galtebex.asxi.airshowlib.util.FodorRecord;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The panel implements ASXiSnapScrollListener so that the gallery scroller, which is built with
 * this panel as its listener, reports the page it settles on through onSnapTo.
 */
@SuppressLint("ViewConstructor")
public class POIPanelFodors extends POIPanel implements ASXiSnapScrollListener {

    /**
     * Caps how many image records are read. The loop counts records rather than added images, so a
     * record whose file is missing still uses a slot; for example, with seven records and the
     * second one missing, four images are shown.
     */
    private static final int MAX_IMAGES = 5;

    /**
     * These are static, so every instance shares them. getCSS fills them, and it returns early
     * without reloading whenever rectPanel is already set.
     */
    private static FontRecordInfo frPOIName;
    private static FontRecordInfo frImageCaption;
    private static FontRecordInfo frInfoBox;

    /**
     * Layout boxes from the style sheet, also shared across instances. rectCloseBtn and
     * rectPOIStreetMapsButton may stay null, and then initView builds no close button or
     * street-maps button.
     */
    private static Rectangle rectPOIName;
    private static Rectangle rectImage;
    private static Rectangle rectImageCaption;
    private static Rectangle rectInfoBox;
    private static Rectangle rectPageIndicator;
    private static Rectangle rectIndicatorGap;
    private static Rectangle rectCloseBtn;
    private static Rectangle rectPOIStreetMapsButton;
    private static Rectangle rectPrevBtn;
    private static Rectangle rectNextBtn;

    /**
     * Each array is indexed by the ordinal of POIPanel._InfoType for population, elevation and
     * distance. getCSS never fills the population slot of fontUnits, so the population row is
     * built with a null unit font.
     */
    protected static FontRecordInfo fontLabels[] = new FontRecordInfo[3];
    protected static FontRecordInfo fontValues[] = new FontRecordInfo[3];
    protected static FontRecordInfo fontUnits[] = new FontRecordInfo[3];

    /**
     * Read once, when the class loads, from the Perspectives category of the custom menu. It
     * decides whether initView adds the full-screen button that opens the rotating view of the
     * selected image.
     */
    private static boolean isRotatingPOIEnabled;
    static {
        isRotatingPOIEnabled = MainInitializer
                .getCustomConfig()
                .getCustomMenu()
                .getMenuItem(
                		CustomMenuCategory.CategoryType.Perspectives,
                		ConstantsManager.AM_VIEWS.rotating_poi.getKey()
                ).isEnabled();
    }


    /**
     * initView reads this record. If it is still null, initView marks the panel invalid and builds
     * nothing.
     */
    private FodorRecord fodorRec = null;
    /**
     * arrIndicators, arrCaptions, m_arrImages and _imagePaths grow together, one entry per image
     * that is actually loaded, so index i in each refers to the same gallery page.
     */
    private ArrayList<ImageView> arrIndicators = null;
    private ArrayList<String> arrCaptions = null;
    /**
     * Holds the resource paths of the loaded gallery images, so dismiss can remove exactly those
     * bitmaps from ImageCache.
     */
    private ArrayList<String> _imagePaths = null;
    private TextView tvCaption = null;
    private Bitmap bmpIndicator = null;
    private Bitmap bmpIndicatorSelected = null;
    /**
     * Index of the gallery page currently shown. Only onSnapTo changes it; the key handlers ask
     * the scroller to move and read this value to decide the next page.
     */
    private int nSelectedImage = 0;
    /**
     * The snapping gallery. It is set to null at the start of initView, so postInitView skips it
     * when initView fails before it is created.
     */
    private ASXiSnapScrollView m_hzScrollImages = null;
    /**
     * The description scroller, which exists only outside snapshot mode. The up and down handlers
     * scroll it while focus is FODORS_TEXT.
     */
    private ScrollView m_fodorsInfo = null;
    private ArrayList<View> m_arrImages = null;

    /**
     * Which part of the panel has keyboard focus. activate copies the current state into
     * mLastTNState on deactivation and can restore it on reactivation.
     */
    PANEL_TAB_NAV_STATE mCurrentTNState = PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
    PANEL_TAB_NAV_STATE mLastTNState = PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Glow overlays for the gallery and the description box. They are kept GONE until
     * updateTNHighlight shows the one matching the focus state.
     */
    private ImageView mSnapshotHLImage = null;
    private ImageView mFodorsTextHLImage = null;
    ImageView closeButton = null;
    /**
     * The normal and highlighted close-button images. updateTNHighlight swaps between them when
     * focus reaches or leaves EXIT_BUTTON.
     */
    private Bitmap mCloseBtnImg = null;
    private Bitmap mCloseBtnHLImg = null;

    /**
     * Each press that starts text scrolling replaces this handler with a new one, and releasing
     * the key removes its pending callbacks, which stops the repeat.
     */
    private Handler m_pScrollWaitHandler = null;
    /**
     * The two press flags allow only one scroll burst at a time. Each handler returns early while
     * either flag is set, and the repeating runnables keep going as long as either flag is set.
     */
    private boolean mDownPressed = false;
    private boolean mUpPressed = false;
    /**
     * Records whether the current up press actually scrolled, so that releasing at the top only
     * moves focus to the gallery when the press did not just bring the text there.
     */
    private boolean mDidScrollUp = false;

    /**
     * Non-null only when street maps are enabled, a style box exists and all three button images
     * resolve. The navigation handlers include or skip the STREET_MAPS state by checking this
     * field.
     */
    private HighlightButton streetMapsButton = null;

    public POIPanelFodors(Context context,
                          int x, int y,
                          int width, int height,
                          boolean asSnapshot) {
        super(context, "POIPanelFodors", x, y, width, height, asSnapshot);
    }

    public void setFodorRecord(FodorRecord fodorRec) {
        this.fodorRec = fodorRec;
    }

    /**
     * Builds the whole view tree and returns bPanelValid. Any exception is caught, logged with the
     * last stage number reached, and marks the panel invalid. The method is synchronized, like
     * dismiss, so a dismiss call cannot clear the image paths while they are being filled.
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected synchronized boolean initView(int nX, int nY, boolean asSnapshot) {
        // These are cleared before any early return so that postInitView never passes views from
        // an earlier build to the scroller.
        m_arrImages = null;
    	m_hzScrollImages = null;

    	// A panel already marked invalid, for example by getCSS, is not built.
    	if(!bPanelValid) return false;

        if(fodorRec == null) {
            bPanelValid = false;
            return false;
        }

        int nInfoValueGap;
        ArrayList arrImages;
        String sDesc;
        int elementMargin;
        Context ctx;
        RelativeLayout.LayoutParams layoutParams;
        // Stage marker written into the exception log. For example, an exception while building
        // the caption outside snapshot mode is logged as "code block 8".
        int nTNCBlock = 1;
        View.OnClickListener streetMapsButtonClickListener;
        
        try {
        	ctx = getContext();
        	// The list is raw and each element is cast to FodorImageRecord inside the loop. A cast
        	// failure is caught by the outer handler.
        	arrImages = fodorRec.GetFodorRecords();

            // In right-to-left languages the record order is reversed before any views are made,
            // so the indicators, captions and file names all follow the reversed order.
            if(LanguageUtilities.isRightToLeft()) {
                Collections.reverse(arrImages);
            }

            sDesc = fodorRec.GetOverView();
            // Snapshot mode never shows the description, so only a missing image list fails there.
            // In the full panel a missing overview also fails it.
            if ((arrImages == null) || (sDesc == null && !bSnapshotsOnly)) {
                bPanelValid = false;
                return false;
            }

            nTNCBlock = 2;
            // Only one dimension of each style box is used here, as a single number: the width for
            // the value-unit gap, and the heights for the bottom margins.
            nInfoValueGap = cssParser.getBoxInfo(sLang, "POIValueUnitGap").getWidth();
            elementMargin = cssParser.getBoxInfo(sLang, "POIFodorsInfoBottomMargin").getHeight();
            int copyrightMargin = cssParser.getBoxInfo(sLang, "POIFodorsCopyrightBottomMargin").getHeight();
            int statMargin = cssParser.getBoxInfo(sLang, "POIFodorsStatBottomMargin").getHeight();


            // The panel takes the size of the style panel box and is placed at the given
            // coordinates.
            this.setLayoutParams(new RelativeLayout.LayoutParams(rectPanel.getWidth(), rectPanel.getHeight()));
            this.setX(nX);
            this.setY(nY);

            nTNCBlock = 3;
            // Snapshot mode uses its own background image, because that panel has no description
            // area.
            ImageView imgBackground = Utilities.createImageView(
            		ctx,
                    NativeInterface.getResource("/asxic/images/poi_panels/" +
                    		(bSnapshotsOnly ?
                            "cityinfo_panel_snapshots.png" :
                            "cityinfo_panel.png")
                        , true),
                    rectPanel
            );

            // At unit scale the background is drawn centered and unscaled. Otherwise a matrix
            // stretches it by the global scale factors; for example, factors of 1.5 and 1.25 widen
            // it by half and heighten it by a quarter.
            if(MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f) {
                imgBackground.setScaleType(ImageView.ScaleType.CENTER);
            }
            else {
            	Matrix matrix = imgBackground.getImageMatrix();
                matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
                imgBackground.setImageMatrix(matrix);
                imgBackground.setScaleType(ImageView.ScaleType.MATRIX);
            }
            this.addView(imgBackground);
            // The two indicator bitmaps are loaded once and shared by every indicator view;
            // onSnapTo only swaps which bitmap each view shows.
            bmpIndicator = ImageCache.getBitmap(
            		NativeInterface.getResource(
            		"/asxic/images/poi_panels/" + "pageindicators_default.png", true)
            );
            bmpIndicatorSelected = ImageCache.getBitmap(
            		NativeInterface.getResource(
                    "/asxic/images/poi_panels/" + "pageindicators_selected.png", true)
            		);
            nTNCBlock = 4;
            // measure(0, 0) measures with unspecified specs and gives the natural text width
            // before setWidth clamps the view. That measured width is used later to place the
            // street-maps button just after the name.
            TextView textView = Utilities.createTextView(ctx, NativeInterface.georefGetName(nGeoRefId), frPOIName);
            textView.setSingleLine();
            textView.measure(0, 0);
            textView.setWidth(rectPOIName.getWidth());
            textView.setX(rectPOIName.GetLeft());
            // The style top of the name box is treated as a baseline. For example, with a top of
            // 40 and a text baseline of 18 the view is placed at y 22, so the glyph baseline lands
            // on 40.
            textView.setY(rectPOIName.GetTop() - textView.getBaseline());
            textView.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(textView);
            
            if(rectPOIStreetMapsButton != null && NativeInterface.streetMapsEnabled()) {
            	String streetMapsDefault = NativeInterface.getResource("/asxic/images/poi_panels/" + "btn_streetmaps_default.png", true);
            	String streetMapsHighlighted = NativeInterface.getResource("/asxic/images/poi_panels/" + "btn_streetmaps_highlighted.png", true);
            	String streetMapsSelected = NativeInterface.getResource("/asxic/images/poi_panels/" + "btn_streetmaps_selected.png", true);
                if (streetMapsDefault != null && streetMapsHighlighted != null && streetMapsSelected != null) {
	            	streetMapsButton = new HighlightButton(ctx);

	                // A StateListDrawable uses the first entry whose states match, so the pressed
	                // entries come first and show the selected image whether or not the button is
	                // highlighted. When not pressed, the button shows the highlighted image while
	                // focus is on it, and the default image otherwise.
	                StateListDrawable drawable = new StateListDrawable();
	            	int ATTR_HIGHLIGHTED = R.attr.state_highlighted;
	            	// A negative attribute id in a state set means that state must be absent.
	            	int ATTR_NO_HIGHLIGHT = -ATTR_HIGHLIGHTED;
	            	int ATTR_NOT_PRESSED = -android.R.attr.state_pressed;
	            	int ATTR_PRESSED = android.R.attr.state_pressed;
	            	BitmapDrawable disabled = new BitmapDrawable(ctx.getResources(), streetMapsHighlighted);
	            	BitmapDrawable normal = new BitmapDrawable(ctx.getResources(), streetMapsDefault);
	            	BitmapDrawable highlight = new BitmapDrawable(ctx.getResources(), streetMapsSelected);
	            	drawable.addState(new int[] {ATTR_HIGHLIGHTED, ATTR_PRESSED}, highlight);
	            	drawable.addState(new int[] {ATTR_NO_HIGHLIGHT, ATTR_PRESSED}, highlight);
	            	drawable.addState(new int[] {ATTR_HIGHLIGHTED, ATTR_NOT_PRESSED}, disabled);
	            	drawable.addState(new int[] {ATTR_NO_HIGHLIGHT, ATTR_NOT_PRESSED}, normal);
	            	streetMapsButton.setBackgroundDrawable(drawable);
	
	
	            	// The ascent is negative, so adding it to the name's baseline gives the top of
	            	// the text, and the button's top aligns with it. In left-to-right layouts the
	            	// button sits 20 pixels after the measured name; for example, a left edge of
	            	// 30 and a text width of 200 give a left margin of 250. In right-to-left
	            	// layouts it is mirrored from the right edge, and its own width is subtracted.
	            	Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
	            	layoutParams = new RelativeLayout.LayoutParams(rectPOIStreetMapsButton.getWidth(), rectPOIStreetMapsButton.getHeight());
	            	layoutParams.topMargin = rectPOIName.GetTop() + (int) (fontMetrics.ascent);
	            	if(LanguageUtilities.isRightToLeft()) {
	            		layoutParams.leftMargin = rectPOIName.GetRight() - textView.getMeasuredWidth() - 20 - rectPOIStreetMapsButton.getWidth();
	            	}
	            	else {
	            		layoutParams.leftMargin = rectPOIName.GetLeft() + textView.getMeasuredWidth() + 20;
	            	}
	            	this.addView(streetMapsButton, layoutParams);
	        		// A click only moves the camera when the native layer reports that the panel's
	        		// coordinates can be zoomed to street level; otherwise nothing happens.
	        		streetMapsButtonClickListener = new OnClickListener() {
	        			@Override
	        			public void onClick(View view) {
	        		    	if (NativeInterface.canZoomToStreetMapsLevel(fLatitude, fLongitude)) {
	       						NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude, fLongitude);
	        		    	}
	        				
	        		    }
	        		};
	
	        		if (streetMapsButton != null) {
	        			streetMapsButton.setOnClickListener(streetMapsButtonClickListener);
	        		}
                }
            }
            nTNCBlock = 5;
            // The scroller covers the image box and reports page changes to this panel through
            // onSnapTo.
            layoutParams = new RelativeLayout.LayoutParams(rectImage.getWidth(), rectImage.getHeight());
            m_hzScrollImages = new ASXiSnapScrollView(ctx, this);
            m_hzScrollImages.setX(rectImage.GetLeft());
            m_hzScrollImages.setY(rectImage.GetTop());
            m_hzScrollImages.setBackgroundColor(Color.DKGRAY);
        	m_hzScrollImages.setHorizontalScrollBarEnabled(false);
            this.addView(m_hzScrollImages, layoutParams);


            nTNCBlock = 6;
            // Indicators are laid out from the left of the indicator box, each one step further
            // than the last, where a step is the indicator width plus the gap width. For example,
            // with a left of 100, a width of 12 and a gap of 6, they sit at x 100, 118 and 136.
            int nNextIndicatorX = rectPageIndicator.GetLeft();
            arrIndicators = new ArrayList<ImageView>(arrImages.size());
            arrCaptions   = new ArrayList<String>(arrImages.size());
            m_arrImages   = new ArrayList<View>();
            _imagePaths   = new ArrayList<String>();
            // Final so the full-screen click listener can capture it; it parallels m_arrImages, so
            // nSelectedImage picks the file of the image on screen.
            final ArrayList<String> arrFileNames = new ArrayList<String>();

            nTNCBlock = 7;
            ImageView view;
            // Starts at the origin because each image is positioned inside the scroller rather
            // than inside the panel.
            Rectangle rectImg = new Rectangle(0, 0, rectImage.getWidth(), rectImage.getHeight());
            boolean bFirstIndicator = true;

            String sImagePath;
            for(int i = 0, n = arrImages.size(); i < n && i < MAX_IMAGES; i++) {
                sImagePath = NativeInterface.getResource("/asxig/web/content/wguide/" + ((FodorImageRecord)arrImages.get(i)).GetFileName(), false);
                // A missing image is logged and skipped before anything is added to the lists,
                // which keeps the captions, indicators and paths aligned with the images.
                if(sImagePath == null) {
                    Log.e(TAG, "initView: content image %s missing! ", ((FodorImageRecord)arrImages.get(i)).GetFileName());
                    continue;
                }
                arrCaptions.add(((FodorImageRecord)arrImages.get(i)).GetCaption());
             	view = Utilities.createImageView(ctx, sImagePath, rectImg);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                m_arrImages.add(view);
                _imagePaths.add(sImagePath); //keep for deletion in dismiss()
                arrFileNames.add(((FodorImageRecord)arrImages.get(i)).GetFileName());

            	view = Utilities.createImageView(ctx, bmpIndicator, rectPageIndicator);

                view.setX(nNextIndicatorX);
                nNextIndicatorX += rectPageIndicator.getWidth() + rectIndicatorGap.getWidth();
                // The first indicator actually added starts selected, which matches nSelectedImage
                // starting at 0.
                if(bFirstIndicator) {
                    view.setImageBitmap(bmpIndicatorSelected);
                    bFirstIndicator = false;
                }
                this.addView(view);
                arrIndicators.add(view);
            }

            // If every image file was missing, the panel is marked invalid instead of showing an
            // empty gallery.
            if(m_arrImages.size() == 0) {
                Log.i(TAG, "initView: no content images for poi %d! Bailing...", nGeoRefId);
                bPanelValid = false;
                return false;
            }
            bIsFodors = true;
            arrCaptions.trimToSize();
            arrIndicators.trimToSize();

            // The close button and the gallery glow are built only when the style defines a
            // close-button box. The close button stays hidden until activate shows it, and a click
            // dismisses the panel.
            if(rectCloseBtn != null) {
        		mCloseBtnImg = ImageCache.getBitmap(
                    NativeInterface.getResource("/asxic/images/poi_panels/" + "cityinfo_btn_close.png",true)
        		);
        		mCloseBtnHLImg = ImageCache.getBitmap(
                    NativeInterface.getResource("/asxic/images/poi_panels/" + "cityinfo_btn_close_highlighted.png",true)
        		);
        		closeButton = Utilities.createImageView(ctx, mCloseBtnImg, rectCloseBtn);
                closeButton.setVisibility(GONE);
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                this.addView(closeButton);

                FontRecordInfo hlFont = cssParser.getFontInfo(  sLang, "POISnapshotsImageGlow");
                Rectangle hlRect = cssParser.getBoxInfo(    sLang, "POISnapshotsImageGlow");

                // The glow style box supplies a blur radius (its width) and an offset (its left
                // and top), and the glow font supplies the color. The overlay is only added when
                // both the bitmap and its rectangle come back non-null.
                if(hlFont != null && hlRect != null){
                    int radius = hlRect.getWidth();
                    int offX   = hlRect.GetLeft();
                    int offY   = hlRect.GetTop();
                    int nColor = hlFont.getFontColor();

                    Bitmap bmpSnapshotHLImage = Utilities.CreateHighlightImage(rectImage, radius, offX, offY,nColor);
                    Rectangle rectSnapshotHLRect = Utilities.CreateHighlightRect(rectImage, radius, offX, offY);

                    if(bmpSnapshotHLImage != null && rectSnapshotHLRect != null) {
		                mSnapshotHLImage = Utilities.createImageView(ctx, bmpSnapshotHLImage, rectSnapshotHLRect);
		                mSnapshotHLImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		                this.addView(mSnapshotHLImage);
		                mSnapshotHLImage.setVisibility(GONE);
		                }
                }
            }

            // In right-to-left layouts the full-screen icon is mirrored across the panel. For
            // example, a panel width of 600, an icon width of 40 and a left of 20 give x 540. The
            // button is square, because the icon width is used for both dimensions.
            if (isRotatingPOIEnabled) {
            	String sIcon = NativeInterface.getResource("/asxic/images/poi_panels/" + "poi_fullscreen.png", true);
            	Rectangle rectIcon = cssParser.getBoxInfo(sLang, "POIFullScreenButton");
            	if(rectIcon != null) {
                    int nX2 = rectIcon.GetLeft();
                    if(LanguageUtilities.isRightToLeft()) {
                        nX2 = this.getLayoutParams().width - rectIcon.getWidth() - rectIcon.GetLeft();
                    }
                    ImageButton btnFullScreen = Utilities.createImageButton(ctx, sIcon, nX2, rectIcon.GetTop(), rectIcon.getWidth(), rectIcon.getWidth());
                    this.addView(btnFullScreen);
                    btnFullScreen.setOnClickListener(new OnClickListener() {
                    	@Override
                        public void onClick(View v) {
                        	// Opens the rotating view for the file of the image currently on
                        	// screen. Any failure is only printed, and the panel stays as it is.
                        	try {
                                String sfileName = arrFileNames.get(nSelectedImage);
                        		NativeInterface.setNextRotatingPOI(nGeoRefId,sfileName,1);
                        		StateEngine.setPerspective(StateChangeListener.Scenes.RotatingPOI,
                        				StateChangeListener.ViewModes.Interactive);
                        	} catch(Exception ex) {
                        		ex.printStackTrace();
                        	}
                        }
                    });
            	}
            }

            // Snapshot mode places the caption on a baseline, like the name, and positions each
            // info row at its own style box with no relative layout rules.
            if(bSnapshotsOnly) {
                tvCaption = Utilities.createTextView(ctx, arrCaptions.get(0), frImageCaption);
                tvCaption.setMaxLines(2);
                tvCaption.setEllipsize(TextUtils.TruncateAt.END);
                tvCaption.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                tvCaption.setWidth(rectImageCaption.getWidth());
                tvCaption.setX(rectImageCaption.GetLeft());
                tvCaption.setY(rectImageCaption.GetTop() - tvCaption.getBaseline());
                this.addView(tvCaption);

            	Rectangle rectInnerInfo;
            	// This one array is reused for all three rows and indexed by the ordinal of
            	// POIPanel._FieldType. The population row gets no unit font.
            	FontRecordInfo[] fontRecs = new FontRecordInfo[3];
            	
            	rectInnerInfo = cssParser.getBoxInfo(sLang, "POISnapshotsPopLabel");
            	fontRecs[POIPanel._FieldType.ftLabel.ordinal()] = fontLabels[POIPanel._InfoType.itPOP.ordinal()];
                fontRecs[POIPanel._FieldType.ftValue.ordinal()] = fontValues[POIPanel._InfoType.itPOP.ordinal()];
                fontRecs[POIPanel._FieldType.ftUnit.ordinal()] = null;
                this.pivPopulation = createInfoRow(POIPanel._InfoType.itPOP, rectInnerInfo, nInfoValueGap, fontRecs);
                this.addView(pivPopulation);

                rectInnerInfo = cssParser.getBoxInfo(sLang, "POISnapshotsElevLabel");
                fontRecs[POIPanel._FieldType.ftLabel.ordinal()] = fontLabels[POIPanel._InfoType.itELEV.ordinal()];
                fontRecs[POIPanel._FieldType.ftValue.ordinal()] = fontValues[POIPanel._InfoType.itELEV.ordinal()];
                fontRecs[POIPanel._FieldType.ftUnit.ordinal()] = fontUnits[POIPanel._InfoType.itELEV.ordinal()];
                this.pivElevation = createInfoRow(POIPanel._InfoType.itELEV, rectInnerInfo, nInfoValueGap, fontRecs);
                this.addView(pivElevation);

                rectInnerInfo = cssParser.getBoxInfo(sLang, "POISnapshotsDistLabel");
                fontRecs[POIPanel._FieldType.ftLabel.ordinal()] = fontLabels[POIPanel._InfoType.itDIST.ordinal()];
                fontRecs[POIPanel._FieldType.ftValue.ordinal()] = fontValues[POIPanel._InfoType.itDIST.ordinal()];
                fontRecs[POIPanel._FieldType.ftUnit.ordinal()] = fontUnits[POIPanel._InfoType.itDIST.ordinal()];
                this.pivDistance = createInfoRow(POIPanel._InfoType.itDIST, rectInnerInfo, nInfoValueGap, fontRecs);
                this.addView(pivDistance);
            }
            else {
            	// In the full panel the caption is placed at the top of its box without baseline
            	// adjustment. The three info rows form a vertical chain through
            	// RelativeLayout.BELOW rules: population below id 500, elevation below population
            	// (501), and distance below elevation (502).
            	nTNCBlock = 8;
            	tvCaption = Utilities.createTextView(ctx, arrCaptions.get(0), frImageCaption);
                tvCaption.setMaxLines(2);
                tvCaption.setEllipsize(TextUtils.TruncateAt.END);
                tvCaption.setWidth(rectImageCaption.getWidth());
                tvCaption.setX(rectImageCaption.GetLeft());
                tvCaption.setY(rectImageCaption.GetTop());
                this.addView(tvCaption);
                Rectangle rectInnerInfo;
            	FontRecordInfo[] fontRecs = new FontRecordInfo[3];
                nTNCBlock = 9;
            	rectInnerInfo = cssParser.getBoxInfo(sLang, "POIFodorsPopLabel");
            	fontRecs[POIPanel._FieldType.ftLabel.ordinal()] = fontLabels[POIPanel._InfoType.itPOP.ordinal()];
                fontRecs[POIPanel._FieldType.ftValue.ordinal()] = fontValues[POIPanel._InfoType.itPOP.ordinal()];
                fontRecs[POIPanel._FieldType.ftUnit.ordinal()] = null;
                this.pivPopulation = createInfoRow(POIPanel._InfoType.itPOP, rectInnerInfo, nInfoValueGap, fontRecs);
                layoutParams = (RelativeLayout.LayoutParams) pivPopulation.getLayoutParams();
                layoutParams.bottomMargin = statMargin;
                layoutParams.addRule(RelativeLayout.BELOW, 500);
                pivPopulation.setId(501);
                this.addView(pivPopulation, layoutParams);
                nTNCBlock = 10;
                fontRecs[POIPanel._FieldType.ftLabel.ordinal()] = fontLabels[POIPanel._InfoType.itELEV.ordinal()];
                fontRecs[POIPanel._FieldType.ftValue.ordinal()] = fontValues[POIPanel._InfoType.itELEV.ordinal()];
                fontRecs[POIPanel._FieldType.ftUnit.ordinal()] = fontUnits[POIPanel._InfoType.itELEV.ordinal()];
                // Elevation and distance reuse the population label box, so their vertical
                // position comes from the BELOW rules and statMargin rather than from their own
                // style boxes.
                this.pivElevation = createInfoRow(POIPanel._InfoType.itELEV, rectInnerInfo, nInfoValueGap, fontRecs);
                layoutParams = (RelativeLayout.LayoutParams) pivElevation.getLayoutParams();
                layoutParams.bottomMargin = statMargin;
                layoutParams.addRule(RelativeLayout.BELOW, 501);
                pivElevation.setId(502);
                this.addView(pivElevation, layoutParams);

                nTNCBlock = 11;
                fontRecs[POIPanel._FieldType.ftLabel.ordinal()] = fontLabels[POIPanel._InfoType.itDIST.ordinal()];
                fontRecs[POIPanel._FieldType.ftValue.ordinal()] = fontValues[POIPanel._InfoType.itDIST.ordinal()];
                fontRecs[POIPanel._FieldType.ftUnit.ordinal()] = fontUnits[POIPanel._InfoType.itDIST.ordinal()];
                this.pivDistance = createInfoRow(POIPanel._InfoType.itDIST, rectInnerInfo, nInfoValueGap, fontRecs);
                layoutParams = (RelativeLayout.LayoutParams) pivDistance.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, 502);
                pivDistance.setId(503);
                this.addView(pivDistance, layoutParams);
                nTNCBlock = 12;
                // The description scroller fills the info box, and its scrollbar stays visible
                // instead of fading out.
                m_fodorsInfo = new ScrollView(ctx);
                m_fodorsInfo.setLayoutParams(new RelativeLayout.LayoutParams(rectInfoBox.getWidth(), rectInfoBox.getHeight()));
                m_fodorsInfo.setX(rectInfoBox.GetLeft());
                m_fodorsInfo.setY(rectInfoBox.GetTop());
                m_fodorsInfo.setScrollbarFadingEnabled(false);
                this.addView(m_fodorsInfo);

                FontRecordInfo hlFont = cssParser.getFontInfo(  sLang, "POIFodorsInfoBoxGlow");
                Rectangle hlRect = cssParser.getBoxInfo(    sLang, "POIFodorsInfoBoxGlow");

                if(hlFont != null && hlRect != null){
                    int radius = hlRect.getWidth();
                    int offX   = hlRect.GetLeft();
                    int offY   = hlRect.GetTop();
                    int nColor = hlFont.getFontColor();

                    Bitmap bmpFodorsTextHLImage = Utilities.CreateHighlightImage(rectInfoBox, radius, offX, offY,nColor);
                    Rectangle rectFodorsTextHLRect = Utilities.CreateHighlightRect(rectInfoBox, radius, offX, offY);

                    if(bmpFodorsTextHLImage != null && rectFodorsTextHLRect != null) {
		                mFodorsTextHLImage = Utilities.createImageView(ctx, bmpFodorsTextHLImage, rectFodorsTextHLRect);
		                this.addView(mFodorsTextHLImage);
		                mFodorsTextHLImage.setVisibility(GONE);
		                }
                }
                nTNCBlock = 13;
                RelativeLayout layout = new RelativeLayout(ctx);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                nTNCBlock = 14;
                // Joins the overview, the features and the sights, separated by HTML line breaks,
                // before the text is rendered as HTML.
                sDesc+="<br>"+fodorRec.GetFeature()+"<br>"+fodorRec.GetSights();
                // An escaped quote becomes an HTML entity before rendering. For example, a \"b\"
                // becomes a &quot;b&quot;.
                sDesc = sDesc.replace("\\\"", "&quot;");

                TextView tvDesc = Utilities.createTextView(ctx, sDesc, frInfoBox);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.bottomMargin = elementMargin;
                tvDesc.setId(503);
                // The view is created with the raw string and then given the parsed HTML, so tags
                // such as the inserted line breaks are rendered rather than shown as text.
                tvDesc.setText(Html.fromHtml(sDesc));
                tvDesc.setWidth(rectInfoBox.getWidth());
                tvDesc.setX(0);
                tvDesc.setY(0);
                layout.addView(tvDesc, rlp);
                nTNCBlock = 15;
                String sCopyright = fodorRec.getCopyright();
                if(sCopyright != null)  {
                    TextView tvCopy = Utilities.createTextView(ctx, sCopyright, frInfoBox);
                    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rlp.bottomMargin = copyrightMargin;
                    rlp.addRule(RelativeLayout.BELOW, 503);
                    tvCopy.setId(504);
                    tvCopy.setText(Html.fromHtml(sCopyright));
                    tvCopy.setWidth(rectInfoBox.getWidth());
                    tvCopy.setX(0);
                    tvCopy.setY(0);
                    layout.addView(tvCopy, rlp);
                }
                m_fodorsInfo.addView(layout);
            }
            
            
            // Registration for flight-data updates only happens after every view has been built,
            // because an exception on the way skips this line.
            FlightDataNotifier.register(this);
        }
        catch(Exception e) {
            Log.e(TAG, "initView, code block %d, Exception: %s", nTNCBlock, e.toString());
            bPanelValid = false;
        }

        // tab nav
        if (bPanelValid && mSnapshotHLImage != null && mCloseBtnHLImg != null)
        {
	        if(bSnapshotsOnly || mFodorsTextHLImage != null) {
	        	TabNavManager.addHandler(this);
	        }
        }
        
        return bPanelValid;
    }

    /**
     * Runs as a separate step after initView and gives the scroller its pages. It does nothing
     * when initView stopped before the image list or the scroller existed.
     */
    @Override
    public void postInitView() {
    	if(m_hzScrollImages != null && m_arrImages != null) {
        	m_hzScrollImages.setViews(m_arrImages);
    	}
    }
    
    /**
     * Evicts from ImageCache every gallery bitmap that initView loaded, then lets the base class
     * tear down the panel. The background, indicator and close-button bitmaps are not evicted
     * here.
     */
    @Override
    public synchronized void dismiss() {
        int i,n;
        for (i=0,n = _imagePaths.size();i < n;++i){
            ImageCache.removeBitmap(_imagePaths.get(i));
        }
        _imagePaths.clear();
        super.dismiss();
    }

    /**
     * Ignores a snap to the page already shown and any index past the last caption. Otherwise it
     * deselects the old indicator, shows the new caption and selects the new indicator. For
     * example, moving from page 0 to page 2 resets indicator 0, shows caption 2 and highlights
     * indicator 2. The parameter shadows the field, and the field is updated inside the get call.
     */
    @Override
    public void onSnapTo(final int nSelectedImage) {
        Log.d(TAG, "onSnapTo(%d)", nSelectedImage);
        if(nSelectedImage != this.nSelectedImage && nSelectedImage < arrCaptions.size()) {
            arrIndicators.get(this.nSelectedImage).setImageBitmap(bmpIndicator);
            tvCaption.setText(arrCaptions.get(this.nSelectedImage = nSelectedImage));
            arrIndicators.get(this.nSelectedImage).setImageBitmap(bmpIndicatorSelected);
        }
    }

    /**
     * Loads every layout box and font once. It returns true at once when rectPanel is already set.
     * The close-button and street-maps boxes are optional; every other lookup is required, and the
     * first missing one marks the panel invalid. Keys are chosen by bSnapshotsOnly, except the
     * info box, which always uses the full-panel keys.
     */
    @Override
    protected boolean getCSS() {
        if(cssParser == null) {
            bPanelValid = false;
            return false;
        }
        if(rectPanel != null) {
            bPanelValid = true;
            return true;
        }

    	rectCloseBtn = cssParser.getBoxInfo(sLang, bSnapshotsOnly ? "POISnapshotsCloseButton" : "POIFodorsCloseButton");
        if ((rectPanel = cssParser.getBoxInfo(sLang, bSnapshotsOnly ?
            "POISnapshotsPanel" :
            "POIFodorsPanel")) == null) {
            bPanelValid = false;
            return false;
        }
        if ((rectPOIName = cssParser.getBoxInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsName" :
                "POIFodorsName")) == null){
            bPanelValid = false;
            return false;
        }
        
        // The street-maps box is only looked up when street maps are enabled. Otherwise the static
        // field keeps whatever value it already had.
        if (NativeInterface.streetMapsEnabled()) {
	        if ((rectPOIStreetMapsButton = cssParser.getBoxInfo(sLang, bSnapshotsOnly ?
	            "POISnapshotsStreetMapsButton" :
	            "POIFodorsStreetMapsButton")) == null){
	            rectPOIStreetMapsButton = null;
	        }
        }
        if ((frPOIName = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsName" :
                "POIFodorsName")) == null){
            bPanelValid = false;
            return false;
        }

        if ((rectImage = cssParser.getBoxInfo(sLang, bSnapshotsOnly ?
            "POISnapshotsImage" :
            "POIFodorsImage")) == null){
            bPanelValid = false;
            return false;
        }
        if ((rectImageCaption = cssParser.getBoxInfo(sLang, bSnapshotsOnly ?
            "POISnapshotsImageCaption" :
            "POIFodorsImageCaption")) == null){
            bPanelValid = false;
            return false;
        }
        if ((frImageCaption = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
            "POISnapshotsImageCaption" :
            "POIFodorsImageCaption")) == null){
            bPanelValid = false;
            return false;
        }
        if ((rectInfoBox = cssParser.getBoxInfo(sLang, "POIFodorsInfoBox")) == null){
            bPanelValid = false;
            return false;
        }
        if ((frInfoBox = cssParser.getFontInfo(sLang, "POIFodorsInfoBox")) == null){
            bPanelValid = false;
            return false;
        }
        if ((rectPageIndicator = cssParser.getBoxInfo(sLang, bSnapshotsOnly ?
            "POISnapshotsPageIndicator" :
            "POIFodorsPageIndicator")) == null){
            bPanelValid = false;
            return false;
        }
        if ((rectIndicatorGap = cssParser.getBoxInfo(sLang, bSnapshotsOnly ?
            "POISnapshotsIndicatorGap" :
            "POIFodorsIndicatorGap")) == null){
            bPanelValid = false;
            return false;
        }

        if ((fontLabels[POIPanel._InfoType.itPOP.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsPopLabel" :
                "POIFodorsPopLabel")) == null){
            bPanelValid = false;
            return false;
        }
        if ((fontValues[POIPanel._InfoType.itPOP.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsPopValue" :
                "POIFodorsPopValue")) == null){
            bPanelValid = false;
            return false;
        }
        if ((fontLabels[POIPanel._InfoType.itELEV.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsElevLabel" :
                "POIFodorsElevLabel")) == null){
            bPanelValid = false;
            return false;
        }
        if ((fontValues[POIPanel._InfoType.itELEV.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsElevValue" :
                "POIFodorsElevValue")) == null){
            bPanelValid = false;
            return false;
        }
        if ((fontUnits[POIPanel._InfoType.itELEV.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsElevUnit" :
                "POIFodorsElevUnit")) == null){
            bPanelValid = false;
            return false;
        }
        if ((fontLabels[POIPanel._InfoType.itDIST.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsDistLabel" :
                "POIFodorsDistLabel")) == null){
            bPanelValid = false;
            return false;
        }
        if ((fontValues[POIPanel._InfoType.itDIST.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsDistValue" :
                "POIFodorsDistValue")) == null){
            bPanelValid = false;
            return false;
        }
        if ((fontUnits[POIPanel._InfoType.itDIST.ordinal()] = cssParser.getFontInfo(sLang, bSnapshotsOnly ?
                "POISnapshotsDistUnit" :
                "POIFodorsDistUnit")) == null){
            bPanelValid = false;
            return false;
        }

        bPanelValid = true;
        return true;
    }

    /**
     * The focus targets of the keyboard navigation. NO_HIGHLIGHT is used while the panel is
     * inactive and lights nothing.
     */
    public enum PANEL_TAB_NAV_STATE {
    	NO_HIGHLIGHT(0),
    	EXIT_BUTTON(1),
    	FODORS_IMAGES(2),
    	FODORS_TEXT(3),
    	STREET_MAPS(4),
    	;
    	
    	private int id;
    	PANEL_TAB_NAV_STATE(int id) {this.id = id;}
    	public int getId() {return this.id;}
    }
    
	/**
	 * Hides every highlight, then shows the one for the current state. Refreshing the drawable
	 * state makes the street-maps StateListDrawable switch images after setHighlighted changes.
	 */
	private void updateTNHighlight()
	{
		mSnapshotHLImage.setVisibility(GONE);
        if(mFodorsTextHLImage != null){
			mFodorsTextHLImage.setVisibility(GONE);
        }
		closeButton.setImageBitmap(mCloseBtnImg);
		if (streetMapsButton != null) {
			streetMapsButton.setHighlighted(false);
		}
		
		switch(mCurrentTNState) {
		case FODORS_IMAGES:
			mSnapshotHLImage.setVisibility(VISIBLE);
			break;
		case FODORS_TEXT:
             if(mFodorsTextHLImage != null){
			    mFodorsTextHLImage.setVisibility(VISIBLE);
            }
			break;
		case EXIT_BUTTON:
			closeButton.setImageBitmap(mCloseBtnHLImg);
			break;
		case STREET_MAPS:
			if (streetMapsButton != null) {
				streetMapsButton.setHighlighted(true);
			}
			break;
		default:
			break;
		}
		
		if (streetMapsButton != null) {
			streetMapsButton.refreshDrawableState();
		}
	}

    /**
     * Left key. When HardwareCapabilities.isMPU() is false, the press flag is inverted, so the
     * action fires on the opposite key edge. In the gallery it moves to the previous page; at page
     * 0 the index would be -1, so in right-to-left layouts focus moves to the close button
     * instead. From the close button, left-to-right layouts move to the street-maps button, or to
     * the gallery when that button does not exist. The method always returns this panel's own nav
     * type.
     */
    private StateChangeListener.TabNavType tabNavInputLeft(boolean bPressed)
    {
        StateChangeListener.TabNavType retVal = getType();
        if(!HardwareCapabilities.isMPU()) {
            // android build, so reverse polarity
        	bPressed = bPressed ? false : true;
        }
    	if (bPressed) {
	    	switch(mCurrentTNState)
			{
				case FODORS_IMAGES:
					int iNewImage = nSelectedImage - 1;
					if (iNewImage >= 0){
                        // The scroller is asked to move; nSelectedImage changes only when onSnapTo
                        // runs.
                        m_hzScrollImages.setActiveView(iNewImage);
						break;
                    }
	                if(LanguageUtilities.isRightToLeft()) {
	                    mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
	                }
					break;
				case FODORS_TEXT:
	                if(LanguageUtilities.isRightToLeft()) {
	                    mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
	                }
	                break;
				case EXIT_BUTTON:
	                if(!LanguageUtilities.isRightToLeft()) {
						if(streetMapsButton != null) {
			    			mCurrentTNState = PANEL_TAB_NAV_STATE.STREET_MAPS;
						} else {
							mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
						}
	                }
					break;
				case STREET_MAPS:
	                if(LanguageUtilities.isRightToLeft()) {
	                    mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
	                }
	                break;
				default:
					break;
			}
    	}
        return retVal;
    }

    /**
     * Up key. Leaving the gallery uses the inverted flag on the same condition as left, but
     * scrolling the text reacts to the raw key state. A press scrolls the text up by three
     * quarters of its height when it is not already at the top; for example, a 400-pixel view
     * scrolls by 300.
     */
    private StateChangeListener.TabNavType tabNavInputUp(boolean bPressed)
    {
        StateChangeListener.TabNavType retVal = getType();
        boolean bNavPressed = bPressed;
        if(!HardwareCapabilities.isMPU()) {
            // android build, so reverse polarity
            bNavPressed = bPressed ? false : true;
        }
	    switch(mCurrentTNState)
		{
			case FODORS_IMAGES:
				if (bNavPressed) {
					if (streetMapsButton != null) {
						mCurrentTNState = PANEL_TAB_NAV_STATE.STREET_MAPS;
					} else {
						mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
					}
				}
				break;
			case FODORS_TEXT:
				// scrolling reacts to the raw key state
				if(bPressed) {
                    if (mUpPressed || mDownPressed)
                    {
                        break;
                    }
                    mUpPressed = true;

                    // A scroll at the top would do nothing, so mDidScrollUp is only set when the
                    // text actually moves.
                    int scrollOffset = (int)(m_fodorsInfo.getHeight() * 0.75f);
                    if(m_fodorsInfo.getScrollY() != 0) {
                        m_fodorsInfo.smoothScrollBy(0, -scrollOffset);
                        mDidScrollUp = true;
                    }

                    // after 600 ms keep scrolling up by 75 % of the height every 200 ms while the key is held
                    m_pScrollWaitHandler = new Handler();
                    m_pScrollWaitHandler.post(new Runnable() {
                        boolean bFirstRun = true;
                        final int scrollHeight = (int)(m_fodorsInfo.getHeight() * 0.75f);
                        @Override
                        public void run() {
                            // The first run only re-posts itself, which creates the initial delay.
                            // Later runs keep re-posting while either press flag is set.
                            if(bFirstRun) {
                                bFirstRun = false;
                                m_pScrollWaitHandler.postDelayed(this, 600);
                                return;
                            }
                            if(mDownPressed || mUpPressed) {
                                if(m_fodorsInfo.getScrollY() != 0) {
                                    m_fodorsInfo.smoothScrollBy(0, -scrollHeight);
                                    mDidScrollUp = true;
                                }
                                m_pScrollWaitHandler.postDelayed(this, 200);
                            }
                        }
                    });
				}
	        	else {
                    // letting go of up arrow, move to the images if we were already at the top
                    final int scrollY = m_fodorsInfo.getScrollY();
                    // mDidScrollUp is only set when this press moved the text, so focus jumps to
                    // the gallery only when the key went down and up while the text was already at
                    // the top.
                    if(scrollY == 0 && !mDidScrollUp) {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                    }
                    if(m_pScrollWaitHandler != null) {
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    }
                    mUpPressed = false;
                    mDidScrollUp = false;
                }
				break;
            default:
			    break;
		}
        return retVal;
    }

    /**
     * Right key, the mirror of the left key. In the gallery it moves to the next page; past the
     * last page, left-to-right layouts move focus to the close button. From the close button,
     * right-to-left layouts move to the street-maps button, or to the gallery when that button
     * does not exist. The street-maps button and the description hand focus to the close button in
     * left-to-right layouts.
     */
    private StateChangeListener.TabNavType tabNavInputRight(boolean bPressed)
    {
        StateChangeListener.TabNavType retVal = getType();
        if(!HardwareCapabilities.isMPU()) {
            // android build, so reverse polarity
        	bPressed = bPressed ? false : true;
        }
    	if (bPressed) {
	    	switch(mCurrentTNState)
			{
				case FODORS_IMAGES:
					int iNewImage = nSelectedImage + 1;
					if (iNewImage < m_arrImages.size()) {
                        m_hzScrollImages.setActiveView(iNewImage);
                        break;
                    }
	                if(!LanguageUtilities.isRightToLeft()) {
	                    mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
	                }
	                break;
				case FODORS_TEXT:
	                if(!LanguageUtilities.isRightToLeft()) {
	                    mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
	                }
	                break;
				case EXIT_BUTTON:
	                if(LanguageUtilities.isRightToLeft()) {
						if(streetMapsButton != null) {
							mCurrentTNState = PANEL_TAB_NAV_STATE.STREET_MAPS;
						} else {
							mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
						}
	                }
					break;
				case STREET_MAPS:
	                if(!LanguageUtilities.isRightToLeft()) {
	                    mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
	                }
	                break;
				default:
					break;
			}
    	}
        return retVal;
    }

    /**
     * Down key. The close button and the street-maps button pass focus to the gallery, and the
     * gallery passes it to the description only outside snapshot mode. In the description, a press
     * scrolls down while more content lies below. The inverted flag drives the focus moves, and
     * the raw flag drives scrolling.
     */
    private StateChangeListener.TabNavType tabNavInputDown(boolean bPressed)
    {
        StateChangeListener.TabNavType retVal = getType();
        boolean bNavPressed = bPressed;
        if(!HardwareCapabilities.isMPU()) bNavPressed = bPressed ? false : true;
        Log.d(TAG, "POIPanelFodors::tabNavInputDown(%b)", bNavPressed);
	    switch(mCurrentTNState) {
            case EXIT_BUTTON:
                if(bNavPressed) {
                    mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                }
                break;
			case FODORS_IMAGES:
				if(bNavPressed && !bSnapshotsOnly) {
                    mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_TEXT;
                }
			    break;
			case FODORS_TEXT:
                // scrolling reacts to the raw key state
                if(bPressed) {

                    if (mUpPressed || mDownPressed)
                    {
                        //avoid consecutive scroll bursts
                        break;
                    }
                    mDownPressed = true;

                    // Scrolling only happens when content remains below the next step. For
                    // example, with 1000 pixels of content and a 400-pixel view the step is 300,
                    // so a press at scrollY 0 scrolls, because 1000 is greater than 300, but one
                    // at scrollY 750 does not, because 1000 is not greater than 1050.
                    int totalHeight = m_fodorsInfo.getChildAt(0).getHeight();
                    int scrollOffset = (int)(m_fodorsInfo.getHeight() * 0.75f);

                    if(totalHeight > (m_fodorsInfo.getScrollY() + scrollOffset)) {
                        m_fodorsInfo.smoothScrollBy(0, scrollOffset);
                    }

                    Log.d(TAG, "POIPanelFodors::tabNavInputDown() : beginning scroller");

                    // we want to scroll one full 'page' of information in the scrollview when the user presses and holds down
                    // start by scrolling down immediately (above) then if down is still held after 600 ms
                    // keep scrolling down every 400 ms until the body is scrolled to the bottom
                    m_pScrollWaitHandler = new Handler();
                    m_pScrollWaitHandler.post(new Runnable() {
                        boolean bFirstRun = true;
                        // The content height is captured once per press, so the repeating runnable
                        // does not see later changes to the content height.
                        final int totalHeight = m_fodorsInfo.getChildAt(0).getHeight();
                        final int scrollHeight = (int)(m_fodorsInfo.getHeight() * 0.75f);
                        @Override
                        public void run() {
                            if(bFirstRun) {
                                bFirstRun = false;
                                m_pScrollWaitHandler.postDelayed(this, 600);
                                return;
                            }
                            if(mDownPressed || mUpPressed) {
                                if(totalHeight > (m_fodorsInfo.getScrollY() + scrollHeight)) {
                                    m_fodorsInfo.smoothScrollBy(0, scrollHeight);
                                }
                                m_pScrollWaitHandler.postDelayed(this, 400);
                            }
                        }
                    });
                }
                else {
                    if(m_pScrollWaitHandler != null) {
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    }
                    mDownPressed = false;
                }
                break;
			case STREET_MAPS:
				if(bNavPressed) {
                    mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                }
				break;
            default:
		}
        return retVal;
    }

    /**
     * Enter key. In the gallery it advances one page and wraps around; for example, with three
     * images, page 2 goes to 0. On the close button it dismisses the panel, and on the street-maps
     * button it does what a click on that button does.
     */
    private StateChangeListener.TabNavType tabNavInputEnter(boolean bPressed)
    {
        StateChangeListener.TabNavType retVal = getType();
        if(!HardwareCapabilities.isMPU()) {
            // android build, so reverse polarity
            bPressed = bPressed ? false : true;
        }
	    if(bPressed) {
            switch(mCurrentTNState){
				case FODORS_IMAGES:
					int iNewImage = nSelectedImage + 1;
					if (iNewImage >= m_arrImages.size()) {
                        iNewImage = 0;
					}
                    m_hzScrollImages.setActiveView(iNewImage);
                    break;
                case EXIT_BUTTON:
                    dismiss();
                    break;
				case STREET_MAPS:
		        	if (NativeInterface.canZoomToStreetMapsLevel(fLatitude, fLongitude)) {
		        	{
		       			NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude, fLongitude);
		        	}
		        	}
					break;
	            default:
				break;
			}
    	}
        return retVal;
    }

	@Override
	public StateChangeListener.TabNavType getType()
	{
		return StateChangeListener.TabNavType.PoiPanel;
	}

	/**
	 * Routes the five navigation keys to their handlers and ignores all other keys. The highlight
	 * is redrawn after every key event, including ignored keys.
	 */
	@Override
	public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function bVal, boolean bPressed)
	{
		StateChangeListener.TabNavType tType = getType();
		switch(bVal) {
		    case Left:
                tType = tabNavInputLeft(bPressed);
                break;
            case Up:
                tType = tabNavInputUp(bPressed);
                break;
            case Right:
                tType = tabNavInputRight(bPressed);
                break;
            case Down:
                tType = tabNavInputDown(bPressed);
                break;
            case Enter:
                tType = tabNavInputEnter(bPressed);
                break;
    		default:
    	}
        updateTNHighlight();
		return tType;
	}
	/**
	 * When activated with no direction key and a saved state exists, focus returns to where it was
	 * when the panel was last left; otherwise it starts on the gallery. The close button is shown
	 * only while the panel is active. Deactivation saves the state and clears every highlight.
	 */
	@Override
	public void activate(boolean bActivated, KeyMap.Function bVal, Point ptStart)
	{
		if (bActivated)
		{
			//restore the tab navigation location to what it was prior to exiting the panel
			if( bVal == KeyMap.Function.None &&(mLastTNState != PANEL_TAB_NAV_STATE.NO_HIGHLIGHT)) {
	    		mCurrentTNState = mLastTNState;
	    	}
			else
			{
	    		mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
			}

			closeButton.setVisibility(VISIBLE);
		}
		else
		{
			//record the panels tab navigation location
			mLastTNState = mCurrentTNState;
			mCurrentTNState = PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;

			closeButton.setVisibility(GONE);
		}
		updateTNHighlight();
	}

	/**
	 * Entry into the panel is a one-pixel rectangle at the center of the point of interest.
	 */
	@Override
	public Rectangle getEntryRectangle()
	{

        Point ptCenter = initialPOICenter;
        return  new Rectangle(ptCenter.x,ptCenter.y,1,1);
	}

    @Override
    public Point getExitPoint()
    {
        return initialPOICenter;
    }
    
    /**
     * Non-null while the server monitor runs. The monitor's runnable re-posts itself only while
     * this field is set.
     */
    Handler streetMapsServerMonitorHandler = null;
    
    
    /**
     * Checks right away, on a new handler, whether the street-maps server is reachable, and shows
     * or hides the button. INVISIBLE keeps its space in the layout. Each later check is posted
     * through the panel's own postDelayed one second after the last, for as long as the handler
     * field is set.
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
               			streetMapsButton.setVisibility(VISIBLE);
               		} else {
               			streetMapsButton.setVisibility(INVISIBLE);
               		}
               	}
            	if (streetMapsServerMonitorHandler != null) {
                   postDelayed(this, 1000);
            	}
            }
        });
    }
    
    /**
     * Removes any check still queued on the handler and clears the field, so the next run does not
     * re-post itself.
     */
    @Override
    public void stopStreetMapsServerMonitor() {
    	Log.d(TAG, "POIPanelDisconnected.stopStreetMapsServerMonitor()");  
		streetMapsServerMonitorHandler.removeCallbacksAndMessages(null);
		streetMapsServerMonitorHandler = null;
    }
    
}
