/*
 * Builds one right-aligned settings panel, for either the ticker options or the units-and-clock
 * options, and keeps its radio-style controls in step with StateEngine. The constructor inflates
 * the shared settings_menu layout and attaches it through createPanelLayout, then adds the header
 * and close button, then createsubMenuPanel inflates the menu-specific rows into main_control.
 * createsubMenuPanel sizes the rows from CSS box and font records, seeds each control from
 * StateEngine, and attaches listeners. Taps go to radioButtonListener, which repaints the
 * selection and writes the new value back, partly through updateClock and updateUnit. Those
 * helpers read view and drawable fields that exist only after the matching branch of
 * createsubMenuPanel has run.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.util.Vector;

public class SettingsSubMenu extends AirshowMenuControl {
    /**************** Enums & Constants ****************/
    private final static String TAG = "SettingsSubMenu";

    /**
     * Local codes for which visibility tick is checked. They are only compared inside this class
     * and are never sent to StateEngine.
     */
    private final static int TICKER_MAX = 1;
    private final static int TICKER_MIN = 0;
    /**
     * Units codes that updateUnit writes to StateEngine as 0 and 1, and that are read back by
     * testing for 1. They must keep matching StateEngine's encoding.
     */
    private final static int UNITS_STANDARD = 0;
    private final static int UNITS_METRIC = 1;
    /**
     * Clock codes passed unchanged to and from StateEngine's clock setting, so their values are
     * that setting's encoding.
     */
    private final static int TIME_FORMAT_24 = 0;
    private final static int TIME_FORMAT_12 = 1;
    /**************** Private Member Variables ****************/
    public ConstantsManager.AM_SETTINGS menuID = ConstantsManager.AM_SETTINGS.ticker_settings;

    /**
     * Directory resolved in createPanelLayout from which every icon drawable in this panel is
     * loaded. It is logged but left null if resolution fails.
     */
    private String m_resourcePath = null;
    private String m_acResoucePath = null;
    private ListView m_views = null;
    private AirshowEnum.CabinRemoteType mCabinRemoteType = AirshowEnum.CabinRemoteType.CabinRemoteType_None;
    private ImageView mCabinRemoteButton = null;
    private ImageView mCabinRemoteButtonTabNavHighlight = null;
    /**
     * Last clock code known to be in StateEngine. updateClock compares against it so that tapping
     * the already selected option writes nothing.
     */
    private int mTimeFormat12Selected = TIME_FORMAT_24;
    /**
     * Last units code known to be in StateEngine. updateUnit uses it the same way to skip
     * redundant writes.
     */
    private int mSelectedUnits = UNITS_METRIC;
    /**
     * Seeded once while the ticker panel is built, and used only to choose which visibility tick
     * starts checked.
     */
    private int mSelectedTicker = TICKER_MIN;
    private boolean mMapKeySelected = false;
    /**
     * Underline backgrounds shared by the units buttons and the clock buttons. They are loaded in
     * the units branch before the first updateClock or updateUnit call needs them.
     */
    private BitmapDrawable drawableSelectionLine;
    private BitmapDrawable drawableUnSelectionLine;
    
    /**
     * Selected and unselected backgrounds for the ticker position and visibility icons.
     * radioButtonListener swaps them and also reads them back on every tap.
     */
    private BitmapDrawable drawableTopSelected;
    private BitmapDrawable drawableTop;
    private BitmapDrawable drawableBottomSelected;
    private BitmapDrawable drawableBottom;
    private BitmapDrawable drawable_tick_unchecked;
    private BitmapDrawable drawable_tick_checked;
    /**
     * Read from StateEngine once to place the slider. Later slider moves go straight to
     * StateEngine and do not update this field.
     */
    private StateChangeListener.TickerSpeed mTickerSpeed = StateChangeListener.TickerSpeed.Default;
    private boolean mShowTickerSpeed = true;

    /**
     * Assigned only when the ticker panel is built. adjustProgressThumpOffset dereferences it, so
     * it may only be called for that menu.
     */
    private SeekBar mTickerSpeedCtrl;
    private SettingsListAdapter m_viewsAdapter;
    private ImageView menuBackground;
    /**
     * Root inflated from settings_menu without attaching. createPanelLayout adds it to this view
     * so that findViewById can reach its children.
     */
    private ConstraintLayout layout_2;
    /**
     * These buttons and labels are assigned only in the units branch. updateClock and updateUnit
     * require them to be non-null.
     */
    private ImageButton img_clock_12hr;
    private ImageButton img_clock_24hr;
    private TextView rdoclock_12hr_text;
    private TextView rdoclock_24hr_text;
    private ImageButton img_metric;
    private TextView rdometric_text;
    private ImageButton img_standard;
    private TextView rdostandard_text;
    private boolean fdValid;
    private View setting_view;

    /**
     * Single click handler for every radio-like icon and label in both panels. It picks a branch
     * by view id, so an icon and its text label share one branch and behave the same.
     */
    private View.OnClickListener radioButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap is reported to StateEngine, and to the owning menu when there is one,
            // before the selection is handled. This matches what the panel's own touch listener
            // does.
            StateEngine.onTouch(true);

            if (mainmenuControl != null)
            {
                mainmenuControl.onTouch();
            }

            int id = view.getId();
            // For a ticker position tap, the tapped icon gets its selected background and the
            // other icon gets its plain one. The matching position is then sent to StateEngine.
            if (id == R.id.radio_ticker_bottom) {
                ImageButton img = findViewById(R.id.radio_ticker_bottom);
                img.setBackground(drawableBottomSelected);
                img =  findViewById(R.id.radio_ticker_top);
                img.setBackground(drawableTop);
                StateEngine.setTickerPosition(StateChangeListener.TickerPosition.Bottom, false);
                Log.i(TAG, "Ticker Settings Bottom Selected");
            }
            else if (id == R.id.radio_ticker_top) {
                ImageButton img = findViewById(R.id.radio_ticker_bottom);
                img.setBackground(drawableBottom);
                img =  findViewById(R.id.radio_ticker_top);
                img.setBackground(drawableTopSelected);
                img.setMinimumHeight(drawableTopSelected.getIntrinsicHeight());
                StateEngine.setTickerPosition(StateChangeListener.TickerPosition.Top, false);
                Log.i(TAG, "Ticker Settings Top Selected");
            }
            else if (id == R.id.st_img_show || id == R.id.st_show_text)
            {
                ImageButton img =  findViewById(R.id.st_img_show);
                img.setBackground(drawable_tick_checked);
                img =  findViewById(R.id.st_img_hide);
                img.setBackground(drawable_tick_unchecked);

                StateEngine.setTickerVisibilitySetting(StateChangeListener.TickerVisibility.Maximized);
                Log.i(TAG, "Ticker Settings Show Selected");
            }
            else if (id == R.id.st_img_hide || id == R.id.st_hide_text)
            {
                ImageButton img =  findViewById(R.id.st_img_hide);
                img.setBackground(drawable_tick_checked);
                img =  findViewById(R.id.st_img_show);
                img.setBackground(drawable_tick_unchecked);

                StateEngine.setTickerVisibilitySetting(StateChangeListener.TickerVisibility.Minimized);
                Log.i(TAG, "Ticker Settings hide Selected");
            }
            else if (id == R.id.st_units_standard || id == R.id.st_units_metric
                    || id == R.id.st_units_standard_text || id == R.id.st_units_metric_text)
            {
                // Example: a tap on the standard icon or its label gives UNITS_STANDARD (0). Every
                // other id in this branch gives UNITS_METRIC (1). Passing init false lets
                // updateUnit write the choice when it differs.
                int newSelectedUnit = id == R.id.st_units_standard || id == R.id.st_units_standard_text
                        ? UNITS_STANDARD : UNITS_METRIC;
                updateUnit(newSelectedUnit, false);
                Log.i(TAG, "Ticker Settings Units Standard Selected");
            }
            else if (id == R.id.st_clock_12hr || id == R.id.st_clock_24hr
                    || id == R.id.st_clock_12hr_text || id == R.id.st_clock_24hr_text)
            {
                // The 12-hour icon or label gives TIME_FORMAT_12 (1), and the 24-hour ones give
                // TIME_FORMAT_24 (0). updateClock then repaints the rows and saves the choice if
                // it changed.
                int newSelectedUnit = id == R.id.st_clock_12hr  || id == R.id.st_clock_12hr_text
                        ? TIME_FORMAT_12 : TIME_FORMAT_24;
                updateClock(newSelectedUnit, false);
                Log.i(TAG, "Ticker Settings Units Mmetric Selected");
            }
        }
    };


    /**
     * Owning menu control. It may be null, and each use in this class either checks for null or is
     * installed only when the control exists.
     */
    protected AirshowMenuControl mainmenuControl;

    /**************** Control Lifecycle ****************/
    public SettingsSubMenu(ViewGroup aParent, Context aContext, ConstantsManager.AM_SETTINGS aMenuID, AirshowMenuControl menuControl) {
        // Passes null as the base class's third argument. For a menu id other than the two handled
        // cases, nothing beyond the right gravity is set up, and the panel stays empty.
        super(aParent, aContext, null);

        menuID = aMenuID;

        setGravity(Gravity.RIGHT);
        switch (menuID)
        {
            case ticker_settings:
            case units_of_measurment:
            {
                mainmenuControl =menuControl;
                // Inflated with attachToRoot false so that createPanelLayout can add it to this
                // view itself, after the panel's layout params are set.
                layout_2 = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.settings_menu, m_parent, false);

                String resolutionPath = String.format("/asxic/" + MainInitializer.getResolutionString() + "/images/");

                String imagesPath = resolutionPath + "airshow_menu/";
                // Order matters here. createPanelLayout resolves m_resourcePath and attaches
                // layout_2 to this view. Only after that can the later findViewById calls and icon
                // loads succeed.
                createPanelLayout(resolutionPath, imagesPath);
                createHeaderTextViews();

                // The left chevron close button is sized from its CSS box. The other close button,
                // st_menu_close, is collapsed to zero width, so only the chevron is visible.
                Rectangle boxButton = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Left_Close_Button");

                createCloseButton(R.id.st_menu_close_Left, imagesPath + "left_chevron.png", boxButton);
                ImageButton closeImageButton = findViewById(R.id.st_menu_close);
                closeImageButton.getLayoutParams().width =0;
                createsubMenuPanel();

                // Installed only when an owning menu exists. It forwards every touch on the panel
                // to that menu and consumes the event.
                if (mainmenuControl != null) this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        mainmenuControl.onTouch();
                        return true;  // Must return true so stop event propagation
                    }
                });


                // Leaves the freshly built panel in the base class's closed state, so it is not
                // shown until opened.
                super.close();
                break;
            }
        }
    }

    /**
     * Fills main_control with the rows for menuID. The right-to-left layout variants are chosen
     * only on mobile when the current language is right-to-left. It finishes by moving the side
     * guideline from the CSS X value.
     */
    private void createsubMenuPanel() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = findViewById(R.id.main_control);

        // Local variable used for the layout and guideline choices in this method only. The field
        // with the same name is not assigned here.
        boolean fdValid = MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft();


        m_cssParser.getFontInfo(twoLetLangId, "Main_Menu_Views");
        FontRecordInfo settingsfi = m_cssParser.getFontInfo(twoLetLangId, "Settings_SubTitle_Label");
        Rectangle box = m_cssParser.getBoxInfo(twoLetLangId, "Settings_SubTitle_Label");


        m_cssParser.getFontInfo(twoLetLangId, "Settings_List_Text");
        Rectangle boxTickerVisible = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Ticker_Visibility_Item");
        FontRecordInfo fontTickerVisible = m_cssParser.getFontInfo(twoLetLangId, "Settings_Ticker_Visibility_Item");


        m_cssParser.getBoxInfo(twoLetLangId, "Settings_Units_Item");
        FontRecordInfo fontUnitItem = m_cssParser.getFontInfo(twoLetLangId, "Settings_Units_Item");
        Rectangle boxTickerPositionIcon = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Ticker_Position_Icon");
        Rectangle boxVisibilityIcon = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Visibility_Icon");
        m_cssParser.getBoxInfo(twoLetLangId, "Settings_Ticker_Speed_Progress");
        Rectangle boxClockButton = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Clock_button_Image");

        Rectangle boxGuidelineLeft_Right = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Left_Right_Guidline_Percent");
        Rectangle boxHorizontal_Devider = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Horizontal_Devider_In_Percent");
        Rectangle boxUnitsHorizontal_Devider = m_cssParser.getBoxInfo(twoLetLangId, "Units_Settings_Horizontal_Devider_In_Percent");


        if (menuID == ConstantsManager.AM_SETTINGS.units_of_measurment) {
            // inflate(resource, root) with a non-null root attaches the rows to main_control and
            // returns main_control itself. setting_view therefore holds the container, not the
            // inflated row layout.
            setting_view = inflater.inflate(fdValid ? R.layout.units_setting_rtl : R.layout.units_setting, v);
            TextView settings_units =  findViewById(R.id.st_units_text);
            TextView settings_clock =  findViewById(R.id.st_clock_text);
            settings_units.setText(getInfoIDValue(InfoID.ASMS_Units).toUpperCase());
            settings_clock.setText(getInfoIDValue(InfoID.Clock).toUpperCase());

            if (settingsfi != null) {
                setFontInfo(settings_units, settingsfi, box);
                setFontInfo(settings_clock, settingsfi, box);
            }

            img_metric = findViewById(R.id.st_units_metric);
            setButtonRect(img_metric,boxClockButton);
            img_standard = findViewById(R.id.st_units_standard);
            setButtonRect(img_standard,boxClockButton);

            img_clock_12hr = findViewById(R.id.st_clock_12hr);
            setButtonRect(img_clock_12hr,boxClockButton);
            img_clock_24hr = findViewById(R.id.st_clock_24hr);
            setButtonRect(img_clock_24hr,boxClockButton);

            rdometric_text = findViewById(R.id.st_units_metric_text);
            rdostandard_text = findViewById(R.id.st_units_standard_text);
            rdoclock_12hr_text = findViewById(R.id.st_clock_12hr_text);
            rdoclock_24hr_text = findViewById(R.id.st_clock_24hr_text);

            setFontInfo(rdoclock_12hr_text, fontUnitItem, null);
            setFontInfo(rdoclock_24hr_text, fontUnitItem, null);
            rdometric_text.setText(getInfoIDValue(InfoID.ASMS_Metric));
            rdostandard_text.setText(getInfoIDValue(InfoID.Standard));
            setFontInfo(rdometric_text, fontUnitItem, null);
            setFontInfo(rdostandard_text, fontUnitItem, null);
            rdoclock_12hr_text.setText(getInfoIDValue(InfoID.ASMS_12Hr).toUpperCase());
            rdoclock_24hr_text.setText(getInfoIDValue(InfoID.ASMS_24Hr).toUpperCase());

            img_metric.setOnClickListener(radioButtonListener);
            img_standard.setOnClickListener(radioButtonListener);
            rdometric_text.setOnClickListener(radioButtonListener);
            rdostandard_text.setOnClickListener(radioButtonListener);

            // Must be loaded before the updateClock and updateUnit calls below, which set these
            // drawables as button backgrounds.
            drawableSelectionLine = getViewIconDrawable("selection_line-noHighlight.png", m_resourcePath);
            drawableUnSelectionLine = getViewIconDrawable("unselection_line-noHighlight.png", m_resourcePath);

            img_clock_12hr.setOnClickListener(radioButtonListener);
            img_clock_24hr.setOnClickListener(radioButtonListener);
            rdoclock_12hr_text.setOnClickListener(radioButtonListener);
            rdoclock_24hr_text.setOnClickListener(radioButtonListener);

            // Seeds the clock rows from StateEngine. With init set to true, updateClock only
            // repaints and writes nothing back. Example: a stored 1 underlines 12-hour, and a
            // later tap on 12-hour then changes nothing.
            mTimeFormat12Selected = StateEngine.getClockUnitsSetting();
            updateClock(mTimeFormat12Selected, true);

            // Only a stored 1 counts as metric. Example: 1 selects metric, while 0 or any other
            // value selects standard.
            mSelectedUnits = (StateEngine.getUnitsSetting() == 1) ?UNITS_METRIC : UNITS_STANDARD;
            updateUnit(mSelectedUnits, true);

            // Places two row dividers at one and two multiples of the CSS Y value. Example: a Y of
            // 30 passes 30 and 60 to getPercentValue. Without this box, the layout's own guide
            // positions are kept.
            if (boxUnitsHorizontal_Devider != null) {
                Guideline firstDivider = findViewById(R.id.guideline8);
                ConstraintLayout.LayoutParams firstDividerParams = (ConstraintLayout.LayoutParams) firstDivider.getLayoutParams();
                firstDividerParams.guidePercent = getPercentValue(boxUnitsHorizontal_Devider.getY());
                firstDivider.setLayoutParams(firstDividerParams);

                Guideline secondDivider = findViewById(R.id.guideline3);
                ConstraintLayout.LayoutParams secondDividerParams = (ConstraintLayout.LayoutParams) secondDivider.getLayoutParams();
                secondDividerParams.guidePercent = getPercentValue(boxUnitsHorizontal_Devider.getY()*2);
                secondDivider.setLayoutParams(secondDividerParams);
            }


        } else if (menuID == ConstantsManager.AM_SETTINGS.ticker_settings) {
            setting_view = inflater.inflate(fdValid ? R.layout.ticker_settings_rtl : R.layout.ticker_settings, v);

            TextView st_text_speed =  findViewById(R.id.st_text_speed);
            TextView st_ticker_positionView =  findViewById(R.id.st_ticker_positionView);

            st_text_speed.setText(getInfoIDValue(InfoID.ASMS_TickerSpeed).toUpperCase());
            st_ticker_positionView.setText(getInfoIDValue(InfoID.TickerPosition).toUpperCase());

            setFontInfo(st_ticker_positionView, settingsfi, box);
            setFontInfo(st_text_speed, settingsfi, box);

            // Max starts checked if the stored setting is Maximized or if the ticker UI element is
            // active at that moment. So an active ticker shows Max even when the stored setting is
            // Minimized.
            mSelectedTicker = (StateChangeListener.TickerVisibility.Maximized ==  StateEngine.getTickerVisibilitySetting()
                    || StateEngine.isUIElementActive(StateChangeListener.UIElements.Ticker)) ? TICKER_MAX : TICKER_MIN;

            mTickerSpeed = StateEngine.getTickerSpeed();
            mShowTickerSpeed = !SystemUtilities.isScriptedTicker();


            // Each position icon gets its selected background only when it matches the stored
            // position. A position that is neither Top nor Bottom leaves both icons unselected.
            StateChangeListener.TickerPosition tickerPosition = StateEngine.getTickerPosition();
            ImageButton img =  findViewById(R.id.radio_ticker_bottom);
            setButtonRect(img,boxTickerPositionIcon);
            drawableBottomSelected = getViewIconDrawable("ticker_setting_bottom_selected.png", m_resourcePath);
            drawableBottom = getViewIconDrawable("ticker_setting_bottom.png", m_resourcePath);
            img.setBackground((tickerPosition== StateChangeListener.TickerPosition.Bottom)?drawableBottomSelected:drawableBottom);
            img.setOnClickListener(radioButtonListener);

            img =  findViewById(R.id.radio_ticker_top);
            setButtonRect(img,boxTickerPositionIcon);
            drawableTopSelected = getViewIconDrawable("ticker_setting_top_selected.png", m_resourcePath);
            drawableTop = getViewIconDrawable("ticker_setting_top.png", m_resourcePath);
            img.setBackground((tickerPosition== StateChangeListener.TickerPosition.Top)?drawableTopSelected:drawableTop);
            img.setOnClickListener(radioButtonListener);


            // Uses a custom progress drawable and a starting thumb offset of -3.
            // adjustProgressThumpOffset later adjusts that offset based on the progress value.
            mTickerSpeedCtrl = findViewById(R.id.st_slidebar_ticker_speed);
            mTickerSpeedCtrl.setProgressDrawable(getResources().getDrawable(R.drawable.custom_seekbar_progress));
            mTickerSpeedCtrl.setThumbOffset(-3);
            mTickerSpeedCtrl.requestLayout();

            // Each speed step spans 14 progress units. Example: a speed value of 3 gives progress
            // 42. The change listener is attached only after this setProgress call, so seeding the
            // slider does not write the speed back.
            int progress = mTickerSpeed.getValue()* 14;
            mTickerSpeedCtrl.setProgress(progress);
            adjustProgressThumpOffset(progress);


            mTickerSpeedCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (mainmenuControl != null) mainmenuControl.onTouch();
                    // While the ticker is scripted, slider moves still notify the owning menu, but
                    // no speed is applied and the thumb offset is not adjusted.
                    if (!SystemUtilities.isScriptedTicker())
                    {
                        try {
                            // Integer division maps progress back to a speed step. Example: 42
                            // gives 3, 27 gives 1, and 28 gives 2. Values 0 to 13 give 0, which is
                            // raised to 1, so dragging to the far left stores speed 1.
                            int newProgress = (progress/14);
                            if (newProgress==0) newProgress=1;
                            StateEngine.setTickerSpeed(StateChangeListener.TickerSpeed.fromInteger(newProgress));
                            adjustProgressThumpOffset(progress);
                        } catch (Exception e) {
                            Log.e(TAG, "Ticker Setting error: %s", e.getMessage());
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Tick drawables must be loaded before the backgrounds below use them. Hide is checked
            // for TICKER_MIN and Show for TICKER_MAX, so exactly one of the two starts checked.
            drawable_tick_unchecked = getViewIconDrawable("tick_unchecked.png", m_resourcePath);
            drawable_tick_checked = getViewIconDrawable("tick_checked.png", m_resourcePath);
            img =  findViewById(R.id.st_img_hide);
            img.setOnClickListener(radioButtonListener);
            img.setBackground((mSelectedTicker==TICKER_MIN)?drawable_tick_checked:drawable_tick_unchecked);
            setButtonRect(img,boxVisibilityIcon);
            img =  findViewById(R.id.st_img_show);
            img.setBackground((mSelectedTicker==TICKER_MAX)?drawable_tick_checked:drawable_tick_unchecked);
            img.setOnClickListener(radioButtonListener);
            setButtonRect(img,boxVisibilityIcon);

            TextView st_text_ticker_visibility =  findViewById(R.id.st_text_ticker_visibility);
            st_text_ticker_visibility.setText(getInfoIDValue(InfoID.ASMS_TickerVisibility).toUpperCase());
            setFontInfo(st_text_ticker_visibility, settingsfi, box);

            // Both visibility labels get the item font and the click listener, so tapping the text
            // acts like tapping its tick. Their text comes from the Min and Max spellings, and
            // both use the normal item colour.
            TextView tm = findViewById(R.id.st_hide_text);
            setFontInfo(tm, fontTickerVisible, boxTickerVisible);
            tm.setOnClickListener(radioButtonListener);
            tm =  findViewById(R.id.st_show_text);
            setFontInfo(tm, fontTickerVisible, boxTickerVisible);
            tm = findViewById(R.id.st_hide_text);
            tm.setText(getInfoIDValue(InfoID.ASMS_Min));
            tm =  findViewById(R.id.st_show_text);
            tm.setText(getInfoIDValue(InfoID.ASMS_Max));
            tm.setOnClickListener(radioButtonListener);
            tm.setTextColor(getResources().getColor(R.color.menuitemtextcolor));
            tm = findViewById(R.id.st_hide_text);
            tm.setTextColor(getResources().getColor(R.color.menuitemtextcolor));

            // Three dividers go at one, two and three multiples of the CSS Y value, spacing the
            // three ticker rows evenly. The units panel uses two.
            if (boxHorizontal_Devider != null) {
                Guideline firstDivider = findViewById(R.id.guideline8);
                ConstraintLayout.LayoutParams firstDividerParams = (ConstraintLayout.LayoutParams) firstDivider.getLayoutParams();
                firstDividerParams.guidePercent = getPercentValue(boxHorizontal_Devider.getY());
                firstDivider.setLayoutParams(firstDividerParams);

                Guideline secondDivider = findViewById(R.id.guideline9);
                ConstraintLayout.LayoutParams secondDividerParams = (ConstraintLayout.LayoutParams) secondDivider.getLayoutParams();
                secondDividerParams.guidePercent = getPercentValue(boxHorizontal_Devider.getY()*2);
                secondDivider.setLayoutParams(secondDividerParams);

                Guideline thirdDivider = findViewById(R.id.guideline4);
                ConstraintLayout.LayoutParams thirdDividerParams = (ConstraintLayout.LayoutParams) thirdDivider.getLayoutParams();
                thirdDividerParams.guidePercent = getPercentValue(boxHorizontal_Devider.getY()*3);
                thirdDivider.setLayoutParams(thirdDividerParams);

            }
        }

        // The side margin guideline sits on the right in the right-to-left layouts and on the left
        // otherwise. It is set from the box's X value, not its Y.
        if (boxGuidelineLeft_Right != null) {
            Guideline sideGuideline = findViewById( fdValid ?R.id.st_guidelineRight:R.id.st_guideline_left);
            ConstraintLayout.LayoutParams sideGuidelineParams = (ConstraintLayout.LayoutParams) sideGuideline.getLayoutParams();
            sideGuidelineParams.guidePercent = getPercentValue(boxGuidelineLeft_Right.getX());
            sideGuideline.setLayoutParams(sideGuidelineParams);

        }
    }

    /**
     * Moves the slider thumb from offset -3 to 1 once progress passes 10. Example: progress 0
     * gives -3, and progress 14 (speed 1) gives 1. requestLayout makes the new offset take effect.
     */
    public void adjustProgressThumpOffset(int progress)
    {
        int offset =-3;
        if (progress > 10)
            offset =1;
        mTickerSpeedCtrl.setThumbOffset(offset);
        mTickerSpeedCtrl.requestLayout();
    }

    /**
     * Copies the CSS box size onto the button's existing layout params. The box must not be null,
     * and the button must already have params from its inflated layout.
     */
    private void setButtonRect(ImageButton button, Rectangle r) {
        button.getLayoutParams().width = r.getWidth();
        button.getLayoutParams().height = r.getHeight();
        button.requestLayout();
    }


    /**
     * Returns the localized spelling from the native layer. If that is null or empty, it falls
     * back to the InfoID's own name, so every label gets some text.
     */
    private String getInfoIDValue(InfoID info) {
        String string = NativeInterface.getInfoSpelling(info.getId());

        if(string == null || string.length() == 0) {
            return info.getName();
        }
        return string;
    }

    /**
     * Repaints both clock options: the chosen one gets the underline and selection colour, and the
     * other gets the plain line and item colour. StateEngine is written only when init is false
     * and the code actually changed.
     */
    private void updateClock(int newSelectedUnit, boolean init) {
        ImageButton img = img_clock_12hr;
        img.setBackground((newSelectedUnit==TIME_FORMAT_12)?drawableSelectionLine:drawableUnSelectionLine);
        rdoclock_12hr_text.setTextColor(getResources().getColor(newSelectedUnit==TIME_FORMAT_12? R.color.settings_radio_selection:R.color.menuitemtextcolor));
        img = img_clock_24hr;
        img.setBackground((newSelectedUnit==TIME_FORMAT_24)?drawableSelectionLine:drawableUnSelectionLine);
        rdoclock_24hr_text.setTextColor(getResources().getColor(newSelectedUnit==TIME_FORMAT_24? R.color.settings_radio_selection:R.color.menuitemtextcolor));
        if (init==false  && mTimeFormat12Selected != newSelectedUnit) {
            mTimeFormat12Selected = newSelectedUnit;
            StateEngine.setClockUnitsSetting(newSelectedUnit);
        }

    }

    public void updateUnit(int newSelectedUnit, boolean init) {
        ImageButton img = img_standard;
        img.setBackground((newSelectedUnit==UNITS_STANDARD)?drawableSelectionLine:drawableUnSelectionLine);
        rdostandard_text.setTextColor(getResources().getColor(newSelectedUnit==UNITS_STANDARD? R.color.settings_radio_selection:R.color.menuitemtextcolor));
        img = img_metric;
        img.setBackground((newSelectedUnit==UNITS_METRIC)?drawableSelectionLine:drawableUnSelectionLine);
        rdometric_text.setTextColor(getResources().getColor(newSelectedUnit==UNITS_METRIC? R.color.settings_radio_selection:R.color.menuitemtextcolor));

        if (init==false && mSelectedUnits != newSelectedUnit) {
            mSelectedUnits = newSelectedUnit;
            if (mSelectedUnits == UNITS_STANDARD) {
                StateEngine.setUnitsSetting(0);
            } else {
                StateEngine.setUnitsSetting(1);
            }
        }
    }



    private Vector<SettingIconsItem> createSettingsListItems() {
        // Only add items if they're not disabled
        Vector<SettingIconsItem> viewList = new Vector<>();

        for (int i = 0; i < ConstantsManager.SETTINGS_MENU.length; ++i) {
            if (ConstantsManager.SETTINGS_ENABLED[i] != ConstantsManager.ItemState.Disabled) {
                SettingIconsItem listItem = new SettingIconsItem(getContext(), m_resourcePath, this);
                listItem.setID(ConstantsManager.AM_SETTINGS.fromInteger(i));
                listItem.setTitle(ConstantsManager.SETTINGS_MENU[i]);
                listItem.setBitmap(getViewIconDrawable(ConstantsManager.SETTINGS_MENU_ICONS[i], m_resourcePath));
                listItem.setGrayed(ConstantsManager.SETTINGS_ENABLED[i] == ConstantsManager.ItemState.Grayed);

                viewList.add(listItem);
            }
        }

        return viewList;
    }

    /**
     * Header text is Units or Ticker Settings depending on menuID. A missing font record is logged
     * but still passed on to setTextResource.
     */
    private void createHeaderTextViews() {
            FontRecordInfo fi = m_cssParser.getFontInfo(twoLetLangId, "Settings_Title_Label");
            Rectangle box = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Title_Label");
            if (fi==null)
            {
                Log.e(TAG, "Font is null");
            }

            InfoID info =  (menuID==ConstantsManager.AM_SETTINGS.units_of_measurment)? InfoID.ASMS_Units: InfoID.TickerSettings;
            setTextResource(layout_2, R.id.text_st_header, fi, box, info);
    }


    /**
     * Sizes the panel from the Settings_Base box width and the parent's current height, then
     * right-aligns it. The height is captured once, when the panel is built. The box must exist,
     * or getWidth fails.
     */
    private void createPanelLayout(String customPath, String imagesPath) {
        // Set the internal path
        m_resourcePath = NativeInterface.getResource(imagesPath, true);
        if (m_resourcePath == null) {
            Log.e(TAG, "SettingsMenu cannot initialize airshow_menu path");
        }

        Rectangle box = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Base");

        int width = box.getWidth();

        // Layout parameters
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, m_parent.getHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The background bitmap is loaded from the resolved file path of settings_background.png
        // in the images folder.
        String backGroundImage = NativeInterface.getResource(imagesPath + "settings_background.png", true);
        BitmapDrawable bodyBitmap = new BitmapDrawable(getContext().getResources(), backGroundImage);


        // Params are set before the panel is added to the parent. layout_2 is attached first, so
        // the menu_background lookup below can find it.
        this.setLayoutParams(params);

        // Now add as a floating view to the parent view
        this.addView(layout_2);
        m_parent.addView(this);

        menuBackground = findViewById(R.id.menu_background);
        menuBackground.setBackground(bodyBitmap);

    }




    /* Not used items */
    @Override
    public void cleanup() {}

    public void createTickerSettingMenuItems() {}

    @Override
    protected void onSlideOutAnimationEnd() {}

    @Override
    public void BringToFront() {
        bringToFront();
    }

    @Override
    public void refreshViewsList() {}

    @Override
    public void refreshViews() {}

}
