/*
 * A slide-in settings panel builds its layout from CSS box and font info and a resource folder. It
 * lists the enabled settings items and, when one is picked, opens a submenu or starts a location
 * search. The constructor builds the UI, registers for flight-data notifications and leaves the
 * panel closed. Each notification sets fdValid, which updateItemStates uses to gray out the
 * location-search item. _lastClickTime is shared: header taps use it to detect the diagnostics
 * triple tap, and openSubMenu uses it to drop item taps that come too soon after the previous tap.
 * delete() must be called to unregister from the notifier.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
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

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Vector;

public class SettingsMenu extends AirshowMenuControl implements FlightDataListener {
	private static final String TAG = "SettingsMenu";
	/**
	 * Set by createPanelLayout and read by createSettingsListItems for item icons, so
	 * createPanelLayout must run before createViewsListPanels.
	 */
	private String m_resourcePath = null;// Airshow Menu Resource folders
	
	private ConstraintLayout layout;
	private View settingLabel;
	private ImageView menuBackground;

	//---Airshow Menu
	private String m_acResoucePath = null;//Airshow Creator Menu Resource folder
	/**
	 * View List
	 */
	private ListView m_views = null;
	/**
	 * Null until createViewsListPanels runs; updateItemStates checks for that.
	 */
	private SettingsListAdapter m_viewsAdapter;
	//End of Airshow Menu

	//---Data Members
	private AirshowEnum.CabinRemoteType mCabinRemoteType = AirshowEnum.CabinRemoteType.CabinRemoteType_None;
	private ImageView mCabinRemoteButton = null;
	private ImageView mCabinRemoteButtonTabNavHighlight = null;
	//---End of Data Members

	private SettingsSubMenu ticker_setting_menu;
	private SettingsSubMenu units_setting_menu;
	/**
	 * Decides whether the location-search item is grayed; reset on every flight-data notification.
	 */
	private boolean fdValid;
	/**
	 * A tap counts toward the diagnostics triple tap only if its gap is strictly between MIN and
	 * MAX ms; MAX is also the debounce window in openSubMenu.
	 */
	public static final int SECRET_CLICK_INTERVAL_MAX = 800;
	public static final int SECRET_CLICK_INTERVAL_MIN = 300;
	/**
	 * Uptime timestamps of the last and second-to-last header taps; openSubMenu also writes
	 * _lastClickTime.
	 */
	private long _lastClickTime = 0;
	private long _last2ClickTime = 0;

	public SettingsMenu(ViewGroup parent, Context context, AirshowMenu menu) {
		super(parent, context, menu);
		mCabinRemoteType = AirshowMenu.getCabinRemoteType();
		createMainUIElements();
		setGravity(Gravity.RIGHT);
		fdValid = StateEngine.getCurrentScene() != StateChangeListener.Scenes.FlightDataUnavailable;

		// Must be paired with delete(), or the notifier keeps calling this panel.
		FlightDataNotifier.register(this);
		ImageButton closeButton = (ImageButton) this.findViewById(R.id.st_menu_close_Left);
		// A zero width collapses the left-side close button, leaving only the one made in
		// createMainUIElements.
		closeButton.getLayoutParams().width = 0;

		// Returning true consumes every touch on the panel, so touches do not fall through to
		// views beneath it.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				SettingsMenu.this.onTouch();
				return true;
			}
		});
		super.close();
	}

	/**
	 * On PAC devices the scene becomes Diagnostics; on other devices it is FlightDemo. Both use
	 * the Diagnostic view mode.
	 */
	public static void startDiagnostics() {
		StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, false, true);
		//---Switch to the diagnostic view mode
		if (HardwareCapabilities.isPACDevice()) {
			StateEngine.setPerspective(StateChangeListener.Scenes.Diagnostics, StateChangeListener.ViewModes.Diagnostic);
		} else {
			StateEngine.setPerspective(StateChangeListener.Scenes.FlightDemo, StateChangeListener.ViewModes.Diagnostic);
		}
	}
	private void createViewsDiagnostic() {
		settingLabel = findViewById(R.id.text_st_header);
		settingLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long clickTime = SystemClock.uptimeMillis();
				// Example: taps at 0, 500 and 1000 ms give gaps of 500 and 500, so both are inside
				// (300, 800) and the third tap launches. Taps 100 ms apart fail the minimum, and a
				// gap of exactly 300 or 800 also fails.
				boolean doubleTapOK = (clickTime-_lastClickTime) < SECRET_CLICK_INTERVAL_MAX && (clickTime-_lastClickTime) > SECRET_CLICK_INTERVAL_MIN;
				boolean tripleTapOK = (_lastClickTime-_last2ClickTime) < SECRET_CLICK_INTERVAL_MAX && (_lastClickTime-_last2ClickTime) > SECRET_CLICK_INTERVAL_MIN;
				if (doubleTapOK && tripleTapOK) {
					Runnable launchAppThread = new Runnable() {
						@Override
						public void run() {
							startDiagnostics();
						}
					};
					// run() is called directly, so diagnostics start on this click's thread; no
					// new thread is made.
					launchAppThread.run();

					// Close the Airshow Menu...
					if (mAirshowMenu != null) {
						mAirshowMenu.close();
						slideOut();
					}
				}
				// The history shifts on every tap, including a successful one, so a fourth tap in
				// the window triggers diagnostics again.
				_last2ClickTime = _lastClickTime;
				_lastClickTime = SystemClock.uptimeMillis();
			}
		});
	}

	/**
	 * Create main UI elements: panel layout, header title, settings list and close button.
	 */
	protected void createMainUIElements() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		layout = (ConstraintLayout) inflater.inflate(R.layout.settings_menu, m_parent,false);
		// With no format arguments the result is just the concatenated path,
		// /asxic/<resolution>/images/.
		final String resource_root = String.format("/asxic/" + MainInitializer.getResolutionString() + "/images/");
		//---Airshow creator root folder
		final String am_resource_relative_root = resource_root + "airshow_menu/";
		//---End of Airshow creator root folder
		//---Read basic info
		createPanelLayout(resource_root, am_resource_relative_root);
		//---Create menu header text view
		createHeaderTextViews();
		//---Create menu list view panels, main control
		createViewsListPanels();
		Rectangle closeButtonBox = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Close_Button");
		String closeButtonImage = am_resource_relative_root + "btn_close_default.png";
		createCloseButton(R.id.st_menu_close, closeButtonImage, closeButtonBox);
		// The order matters: the header view must already exist before its tap listener is
		// attached, and updateItemStates needs the adapter built just above.
		createViewsDiagnostic();
		updateItemStates();
	}

	/**
	 * Create the list view of settings items
	 */
	private void createViewsListPanels() {
		boolean ForCabinTouchDisplay = MainInitializer.IsMobile();	// Cabin Display
		// Right-to-left layout is honored only on the mobile cabin display; it moves the right
		// guideline instead of the left one.
		final boolean isRightToLeft = ForCabinTouchDisplay && LanguageUtilities.isRightToLeft();

		// Do basic ListView
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup main_control = (ViewGroup) this.findViewById(R.id.main_control);
		layoutInflater.inflate(R.layout.list_view, main_control);
		m_views = (ListView) this.findViewById(R.id.lv_listview);
		Vector<SettingIconsItem> items = createSettingsListItems();
		Rectangle guidelineBox = m_cssParser.getBoxInfo(twoLetLangId, "Settings_Left_Right_Guidline_Percent");
		// If the CSS has no guideline entry, the guideline keeps its position from the layout XML.
		if (guidelineBox != null) {
			// Position the guideline from the CSS percent value
			int guidlineID = R.id.guideline_left;	// Left
			if (isRightToLeft)
				guidlineID = R.id.guideline_right;	// Right
			Guideline guideline = (Guideline) this.findViewById(guidlineID);
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
			params.guidePercent = getPercentValue(guidelineBox.getX());
			guideline.setLayoutParams(params);
		}
		m_viewsAdapter = new SettingsListAdapter(this.getContext(), items);
		m_views.setAdapter(m_viewsAdapter);
	}

	/**
	 * Walks the parallel arrays SETTINGS_MENU, SETTINGS_ENABLED and SETTINGS_MENU_ICONS by index.
	 * Disabled entries are skipped, so an adapter position can differ from its id: if index 1 is
	 * disabled, position 1 holds fromInteger(2).
	 */
	private Vector<SettingIconsItem> createSettingsListItems() {
		Vector<SettingIconsItem> items = new Vector<SettingIconsItem>();
		for (int i = 0; i < ConstantsManager.SETTINGS_MENU.length; i++) {
			if (ConstantsManager.SETTINGS_ENABLED[i] != ConstantsManager.ItemState.Disabled) {
				SettingIconsItem item = new SettingIconsItem(this.getContext(), m_resourcePath, this);
				ConstantsManager.AM_SETTINGS id = ConstantsManager.AM_SETTINGS.fromInteger(i);
				item.setID(id);
				item.setTitle(ConstantsManager.SETTINGS_MENU[i]);
				item.setBitmap(getViewIconDrawable(ConstantsManager.SETTINGS_MENU_ICONS[i], m_resourcePath));
				// Grayed items stay in the list but are marked grayed, unlike Disabled items,
				// which are left out.
				item.setGrayed(ConstantsManager.SETTINGS_ENABLED[i] == ConstantsManager.ItemState.Grayed);
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Only the search_for_location item follows fdValid; the grayed flags of other items, set at
	 * creation, are untouched. invalidateViews redraws the visible rows with the new state.
	 */
	void updateItemStates() {
		if (m_viewsAdapter != null) {
			for (int i = 0; i < m_viewsAdapter.getCount(); i++) {
				SettingIconsItem item = (SettingIconsItem) m_viewsAdapter.getItem(i);
				if (item.getID() == ConstantsManager.AM_SETTINGS.search_for_location) {
					item.setGrayed(!fdValid);
				}
			}
			m_views.invalidateViews();
		}
	}


	private void createHeaderTextViews() {
		final String iniID = "Settings_Title_Label";
		FontRecordInfo	headerFontInfo = m_cssParser.getFontInfo(twoLetLangId, iniID);
		Rectangle	headerBox = m_cssParser.getBoxInfo(twoLetLangId, iniID);
		// A missing font is only logged, and setTextResource is still called with the null font
		// info.
		if (headerFontInfo == null) {
			Log.e(TAG, "Font is null");
		}
		setTextResource(this.layout, R.id.text_st_header, headerFontInfo, headerBox, AirshowEnum.InfoID.ASMT_Settings);
	}

	private void createPanelLayout(String init_path_root, String init_path_root_airshow) {
		//---Read airshow menu info
		m_resourcePath = NativeInterface.getResource(init_path_root_airshow, true);
		if (m_resourcePath == null) {
			Log.d(TAG, "SettingsMenu cannot initialize airshow_menu path");
		}

		final String iniID = "Settings_Base";
		//Create Layout
		Rectangle rect = m_cssParser.getBoxInfo(twoLetLangId, iniID);
		int panelWidth = rect.getWidth();
		// The width comes from the CSS Settings_Base box and the height from the parent's current
		// height, which is 0 if the parent has not been laid out yet.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panelWidth, m_parent.getHeight());
		//---Load background image
		String	backgroundPath = NativeInterface.getResource(init_path_root_airshow + "settings_background.png", true);
		BitmapDrawable background = new BitmapDrawable(this.getContext().getResources(), backgroundPath);
		this.setLayoutParams(params);
		// Attaches the inflated layout to this panel and the panel to the parent before the
		// background view is looked up inside it.
		this.addView(this.layout);
		m_parent.addView(this);
		//---Add Background Image
		menuBackground = (ImageView) findViewById(R.id.menu_background);
		menuBackground.setBackground(background);
	}

	@Override
	protected void onSlideOutAnimationEnd() {
		// Scrolls the list back to its first item, so the menu reopens at the top.
		if (m_views != null) {
			m_views.setSelectionAfterHeaderView();//Reset selected item
		}
	}


	@Override
	public void slideIn() {
		super.slideIn();
	}

	@Override
	public void cleanup() {
	}

	/**
	 * Load the airshow menu css parser if not loaded yet
	 * @return: multi language parser, or null on failure
	 */
	public CssParser getParser() {
		// Loaded lazily; if it fails the field stays null, so the next call tries again.
		if (m_cssParser == null) {
			try {
				m_cssParser = Utilities.getMultiLanguageParser(MainApp.getAppContext(), "airshow_menu");
				if (m_cssParser == null) {
					Log.e(TAG, "Failed to load parser for airshow_menu");
				}
			} catch (Exception e) {
				Log.e(TAG, "getParser failed with exception: %s", e.getMessage());
				m_cssParser = null;
			}
		}
		return m_cssParser;
	}


	@Override
	public void onFlightDataNotify(FDNotifyTypes notifyType, FlightData data) {
		fdValid = true;//Grayed out item if flight data invalid
		// Short-circuit order matters: data.isValid() is not called for FltDataUnavailable, so
		// data may be null in that case.
		if (notifyType == FDNotifyTypes.FltDataUnavailable || (!data.isValid()))
			fdValid = false;

		Runnable thread = new Runnable() {
			@Override
			public void run() {
				updateItemStates();
			}
		};
		// Runs synchronously on whatever thread delivered the notification.
		thread.run();
	}

	public void delete() {
		//Flight data unregister call back
		FlightDataNotifier.unregister(this);
	}

	@Override
	public void refreshViews() {
	}

	@Override
	public void refreshViewsList() {
	}

	/**
	 * This panel has no cabin remote button, so both getters return null.
	 */
	@Override
	public View getCabinRemoteButton() {
		return null;
	}

	@Override
	public View getCabinRemoteButtonTabNavHighlight() {
		return null;
	}

	public void openSubMenu(ConstantsManager.AM_SETTINGS id) {
		// Taps that come within 800 ms of the previous tap are ignored; header taps also count as
		// previous taps.
		if((SystemClock.uptimeMillis()-_lastClickTime) < SECRET_CLICK_INTERVAL_MAX)
			return;
		_lastClickTime = SystemClock.uptimeMillis();

		if(id == ConstantsManager.AM_SETTINGS.ticker_settings) {
			// Each submenu is made once, added as a child and cached, then brought to front and
			// slid in again on later opens.
			if (ticker_setting_menu == null) {
				ticker_setting_menu = new SettingsSubMenu(MainApp.getMainView(), getContext(), id, this);
				this.addChild(ticker_setting_menu);
			}
			ticker_setting_menu.bringToFront();
			ticker_setting_menu.SetVisibility(false);
			ticker_setting_menu.slideIn();
		} else 	if(id == ConstantsManager.AM_SETTINGS.units_of_measurment) {
			if (units_setting_menu == null) {
				units_setting_menu = new SettingsSubMenu(MainApp.getMainView(), getContext(), id, this);
				this.addChild(units_setting_menu);
			}
			units_setting_menu.bringToFront();
			units_setting_menu.SetVisibility(false);
			units_setting_menu.slideIn();
		} else if(id == ConstantsManager.AM_SETTINGS.search_for_location) {
			// Location search stops the cities editor timer and closes the menu, then posts a
			// TapContextNotify message with a fixed parameter array.
			MainApp.stopCitiesEditorTimer();
			Integer[] params = {0, 0, 5, -996};
			if(mAirshowMenu != null)
				mAirshowMenu.close(false, false);
			MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.TapContextNotify, params));
		}
	}
}
