/*
 * Builds and runs an overlay of quick-select controls: a settings button, three scene buttons and
 * an open-menu button, placed on a parent view at boxes read from a resolution-specific CSS file.
 * The constructor creates the controls and registers the instance with StateEngine. onStateChanged
 * then keeps each scene button's toggled look in step with the current scene, and shows, hides or
 * greys out buttons according to the network mode derived from flight-data status. Shown or hidden
 * also depends on the caller's last setVisible request and on whether the current scene is modal.
 * Each button's original CSS rectangle is kept so its layout can be recomputed when the ticker
 * moves.
 */
package com.galtebex.asxi.airshowlib.ui.quicksel;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ASMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.util.HashMap;
import java.util.Vector;

public class QuickSelectMenu implements StateChangeListener {

	private Context m_Context = null;
	private ASMenu m_menu = null;
	private AirshowMenu mAirshowMenu;
	private AirshowMenu m_SettingsMenu;
	/**
	 * True only when every CSS box was found and every button image loaded; stays false if the
	 * constructor threw.
	 */
	private boolean m_initSuccess = false;
	/**
	 * Last network mode acted on; starting at eDefault means only a flight-data change to another
	 * mode triggers networkBasedQSDisplay.
	 */
	private NetworkMode m_NetworkMode = NetworkMode.eDefault;
	
	private ViewGroup m_parent = null;
	private ImageButton m_openMenuBtn = null;
	private OnClickListener m_openMenuBtnListener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			openMenuBtnClicked(v);
		}
	};
	
	private ImageButton m_openSettingsBtn = null;
	private OnClickListener m_openSettingsBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openSettingsBtnClicked(v);
		}
	};
	/**
	 * Slot i is paired with m_qselScenes.get(i) for the scene it selects and with rects[i+1] for
	 * its position.
	 */
	private HighlightButton m_qsButtons[] = {null,null,null};
	OnClickListener m_qsButtonListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			qsButtonClicked(v);
		}
	};
	/**
	 * Order matters: index 0 is the settings button, 1 to 3 the scene buttons, the last the
	 * open-menu button; createInterfaceElements reads the rectangles by these positions.
	 */
	private static String cssElems[] = {"QuickSelect_Settings",  "QuickSelect_Button1",
									   "QuickSelect_Button2", "QuickSelect_Button3" , "QuickSelect_Open_Button"};
	/**
	 * Maps each created button to its unshifted CSS rectangle, so top margins are always
	 * recomputed from the original top and repeated ticker adjustments never add up.
	 */
	private HashMap<Object, Rectangle> buttonVSRectTable = null;
	private Vector<StateChangeListener.Scenes>m_qselScenes;
	private Vector<StateChangeListener.Scenes> m_enabledScenes;

	private static final String TAG = "QuickSelectMenu";
	
	/**
	 * Any exception is logged and swallowed, leaving m_initSuccess false, so callers have to check
	 * initSuccessful. Registration with StateEngine happens whatever createQuickSelElements
	 * returned, unless an exception was thrown first.
	 */
	public QuickSelectMenu(ViewGroup view, Context c,AirshowMenu menu,AirshowMenu settingsMenu, int tickerHeight){
		try {
			m_parent = view;
			m_Context = c;
			buttonVSRectTable = new HashMap<Object, Rectangle>();
			mAirshowMenu = menu;
			m_menu = (ASMenu) mAirshowMenu.getAsMenu();
			m_initSuccess = false;
			if(createQuickSelElements(tickerHeight))
			{
				m_initSuccess = true;
			}	
			m_SettingsMenu = settingsMenu;
			StateEngine.registerListener(this);
		} catch (Exception e) {
			Log.e(TAG, "QuickSelectMenu creation exception %s", e.getMessage());
		}
	}
	
	public boolean initSuccessful(){
		return m_initSuccess;
	}
	
	/**
	 * Builds the CSS path from the local files folder and the resolution string, then parses it
	 * for the two-letter language. Returns false if the parser is null or at the first of the five
	 * boxes that is missing.
	 */
	private boolean createQuickSelElements(int tickerHeightOffset){
		Rectangle rects[] = new Rectangle[cssElems.length];
		String res = MainInitializer.getResolutionString();
		String language = LanguageUtilities.getLanguageTwoLett();
		String quickSelectCSSFile = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + res + "/style/quick_select.css";
		CssParser parser = Utilities.parseCSSFile(m_Context, quickSelectCSSFile, language, true);
		
		if(parser == null){
			Log.e(TAG, "Failed to load parser with %s", quickSelectCSSFile);
			return false;
		}
		
		for(int i=0; i< cssElems.length; i++){
			Rectangle temRect = parser.getBoxInfo(language, cssElems[i]);
			if(temRect == null){
				rects[i] = null;
				return false;
			}
			else {
				temRect.setY(temRect.getY());
				rects[i] = temRect;
			}
		}
		Vector<String>btnNamesVect = ConstantsManager.getQuickSelectIconRootNames();
		Vector<String> enebledBtnNames = ConstantsManager.getEnabledIconRootNames();
		
		m_qselScenes = ConstantsManager.getQuickSelectScenes();
		m_enabledScenes = ConstantsManager.getEnabledtScenes();
		// Fewer than three configured buttons: walks the first three enabled entries and appends
		// each one whose name or scene is not already present. Example: configured names [a] with
		// scenes [X], enabled a,b,c with X,Y,Z; a is skipped, b and c are appended, giving three.
		if (btnNamesVect.size() < 3) {
			// fewer than three quick select buttons: fill up with the enabled ones
			for (int x = 0; x < 3; x++) {
				if(!btnNamesVect.contains(enebledBtnNames.get(x)) || !m_qselScenes.contains(m_enabledScenes.get(x))){
					btnNamesVect.add(enebledBtnNames.get(x));
					m_qselScenes.add(m_enabledScenes.get(x));
				}
			}
		}
		return createInterfaceElements(rects, btnNamesVect);
	}
	/**
	 * Scenes that need destination data; networkBasedQSDisplay greys these buttons out and drops
	 * their click listener when no destination is known.
	 */
	private boolean isDestDependentScene(Scenes scene)
	{
		Boolean isDst = false;
		if(		scene == Scenes.TotalRoute
			||	scene == Scenes.FlightPreview
			||	scene == Scenes.RotatingPOI
			||	scene == Scenes.CommandCenter)
			isDst = true;
		return isDst;
	}
	/**
	 * Creates the settings button, then the three scene buttons, then the open-menu button,
	 * returning false at the first missing image; buttons made before that stay in the parent
	 * view. Scene and menu buttons start invisible, while the settings button is left visible.
	 */
	private boolean createInterfaceElements(Rectangle rects[],  Vector<String> btnNamesVect){
		// create the Setting Button and add it to its view
		
		String folder = String.format("/asxic/images/quick_sel/");
		
		m_openSettingsBtn = createImageButton(folder, rects[0], "btn_qs_open_settings.png");
		if(m_openSettingsBtn == null) 
		{
			Log.d(TAG, "QuickSelect Settings button object  is Null.");
			return false;
		}
		    
		m_openSettingsBtn.setOnClickListener(m_openSettingsBtnListener);
		
		for(int btnNameCnt = 0; btnNameCnt < m_qsButtons.length; btnNameCnt++)
		{
			// The offset of one skips rects[0], which belongs to the settings button.
			m_qsButtons[btnNameCnt] = createQSButton(folder, rects[btnNameCnt+1], btnNamesVect.get(btnNameCnt));
			if(m_qsButtons[btnNameCnt] == null){
				Log.e(TAG, "QuickSelect Button Object is Null [%d] [%s]",btnNameCnt, btnNamesVect.get(btnNameCnt));
				return false;
				}
			else{
				m_qsButtons[btnNameCnt].setOnClickListener(m_qsButtonListener);
				m_qsButtons[btnNameCnt].setVisibility(View.INVISIBLE);
			}
		}
		
		// Create the Open Menu Button and add to its view
		m_openMenuBtn = createImageButton(folder, rects[rects.length-1], "btn_menu_open.png");
		// The open-menu button takes the last rectangle, matching the last entry of cssElems.
		if(m_openMenuBtn == null) 
		{
			Log.d(TAG, "QuickSelect Menu Button Object is Null");
			return false;
		}
		m_openMenuBtn.setOnClickListener(m_openMenuBtnListener);
		m_openMenuBtn.setVisibility(View.INVISIBLE);
		
		return true;
	}
	
	/**
	 * In the FlightDataUnavailable scene, only the menu and scene buttons are hidden through
	 * networkBasedQSDisplay, and the settings button keeps its state. Otherwise all five controls
	 * and the cabin remote become visible only if the caller asked for it and the scene is not
	 * modal; for example, a requested show during a modal scene stays hidden until the next update
	 * in a non-modal scene.
	 */
	private void updateVisibility() {
		Scenes currentScene = StateEngine.getCurrentScene();
		if (currentScene == Scenes.FlightDataUnavailable) {
			networkBasedQSDisplay(false, false);
		}
		else {
			int visible = View.INVISIBLE;
			boolean modalGL = Utilities.isSceneModalGL(currentScene);
			if(!modalGL && mRequestedVisibility)
			{
				visible = View.VISIBLE;
			}
	
			for(int qsBtnCnt = 0; qsBtnCnt < m_qsButtons.length; qsBtnCnt++)
			{
				m_qsButtons[qsBtnCnt].setVisibility(visible);
			}
			m_openMenuBtn.setVisibility(visible);
	        m_openSettingsBtn.setVisibility(visible);
	        m_menu.setCabinRemoteVisibility(visible); // The AS menu dependent remote instance
		}
	}
	
	/**
	 * Caller's last request, true by default; kept so that scene changes can re-evaluate
	 * visibility.
	 */
	private boolean mRequestedVisibility = true;
	
	/**
	 * Stores the request and applies it at once, on the calling thread.
	 */
	public void setVisible(boolean makeVisible) {
		mRequestedVisibility = makeVisible;
		updateVisibility(); 
	}
	 
	/**
	 * Touches only the enabled flag; click listeners removed by networkBasedQSDisplay are not
	 * restored here.
	 */
	public void setEnabled(boolean enable){
		for(int btnCnt = 0; btnCnt < m_qsButtons.length; btnCnt++){
			m_qsButtons[btnCnt].setEnabled(enable);
		}
		m_openMenuBtn.setEnabled(enable);
		m_openSettingsBtn.setEnabled(enable);
		m_menu.setCabinRemoteEnabled(enable);
	}
	/**
	 * Resolves the image path through NativeInterface and returns null before any view is created
	 * if it is missing. Otherwise it records the rectangle, places the button by left and top
	 * margins, and adds it to the parent.
	 */
	private ImageButton createImageButton(String folder, Rectangle r,String rootName ) {
		String 		resString = NativeInterface.getResource(folder+rootName,true);
		if(resString == null)
			return null;
		
	
		ImageButton imgButton = new ImageButton(m_Context);
		buttonVSRectTable.put(imgButton, r);
		
		RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(r.getWidth(), r.getHeight());
		layoutPar.setMargins(r.GetLeft(), r.GetTop(), 0,0);
		imgButton.setLayoutParams(layoutPar);
		imgButton.setBackground(new BitmapDrawable(m_Context.getResources(), resString));
		imgButton.setVisibility(View.VISIBLE);
		m_parent.addView(imgButton);
		return imgButton;
	}
	
	/**
	 * Needs three images named by appending "default.png", "selected.png" and "disabled.png" to
	 * rootName; if any one is missing, returns null without creating a view.
	 */
	private HighlightButton createQSButton(String folder, Rectangle r, String rootName ) {
		String iconName = "";
		iconName = rootName+"default.png";
		String background = NativeInterface.getResource(folder+iconName,true);
		iconName = rootName+"selected.png";
		String selected = NativeInterface.getResource(folder+iconName,true);
		iconName = rootName+"disabled.png";
		String disabled = NativeInterface.getResource(folder+iconName,true);
		if ((background == null) || (selected == null) || (disabled == null)) 
			return null;
		
		HighlightButton button = new HighlightButton(m_Context);
		RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(r.getWidth(), r.getHeight());
		layoutPar.setMargins(r.GetLeft(), r.GetTop(), 0,0);
		button.setLayoutParams(layoutPar);

		buttonVSRectTable.put(button, r);
		
		// StateListDrawable uses the first state set that matches, in the order added; a negated
		// attribute means that state must be absent. When disabled, the disabled image shows
		// whether toggled or not.
		StateListDrawable d = new StateListDrawable();
		int state_toggled = R.attr.state_toggled;
        int state_disabled = R.attr.state_disabled;
		BitmapDrawable normalDrawable = new BitmapDrawable(m_Context.getResources(), background);
		BitmapDrawable toggledDrawable = new BitmapDrawable(m_Context.getResources(), selected);
		BitmapDrawable disabledDrawable = new BitmapDrawable(m_Context.getResources(), disabled);
        d.addState(new int[] {state_toggled, -state_disabled}, toggledDrawable); // toggled
        d.addState(new int[] {-state_toggled, -state_disabled}, normalDrawable); // normal
        d.addState(new int[] {-state_toggled,  state_disabled}, disabledDrawable); // disabled
        d.addState(new int[] { state_toggled,  state_disabled}, disabledDrawable); // toggled and disabled
      
		button.setBackground(d);
		button.setVisibility(View.VISIBLE);
		m_parent.addView(button);
		
		return button;
	}
	
	/**
	 * With the ticker on top, every button's top margin becomes its CSS top plus the ticker
	 * height, otherwise just its CSS top. Example: top 40 and ticker 30 give 70, and calling again
	 * still gives 70.
	 */
	public void adjustQSButtonLayouts(int tickerHeight, TickerPosition pos) {
		adjustButtonLayoutParams(m_openSettingsBtn, tickerHeight, pos);
		if (m_qsButtons != null) {
			for (int i = 0; i < m_qsButtons.length; i++) {
				RelativeLayout.LayoutParams layoutPar = (RelativeLayout.LayoutParams) m_qsButtons[i].getLayoutParams();
				Rectangle r = (Rectangle)buttonVSRectTable.get(m_qsButtons[i]);
				if (pos == TickerPosition.Top) {
					layoutPar.topMargin = r.GetTop()+tickerHeight;
				}
				else {
					layoutPar.topMargin = r.GetTop();
				}
				m_qsButtons[i].setLayoutParams(layoutPar);
			}
		}
		adjustButtonLayoutParams(m_openMenuBtn, tickerHeight, pos);
	}
	
	/**
	 * Same margin rule as above for a single image button; a null button is skipped.
	 */
	private void adjustButtonLayoutParams(ImageButton btn, int tickerHeight, TickerPosition pos) {
		if (btn != null) {
			RelativeLayout.LayoutParams layoutPar = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			Rectangle r = (Rectangle)buttonVSRectTable.get(btn);
			
			if (pos == TickerPosition.Top) {
				layoutPar.topMargin = r.GetTop()+tickerHeight;
			}
			else {
				layoutPar.topMargin = r.GetTop();
			}
			btn.setLayoutParams(layoutPar);
		}
	}
	
	/**
	 * The settings button is raised last, so it ends up above the other buttons.
	 */
	public void bringToFront(){
		for(int btnCnt = 0; btnCnt < m_qsButtons.length; btnCnt++){
			if (m_qsButtons[btnCnt] != null) {
				m_qsButtons[btnCnt].bringToFront();
			} 
		}
		if(m_openMenuBtn != null)
		{
			m_openMenuBtn.bringToFront();
		}
		if(m_openSettingsBtn != null)
		{
			m_openSettingsBtn.bringToFront();
		}
	}
	
	/**
	 * Finds the clicked button by identity. A paired scene of None stands for autoplay and
	 * requests Inseat_Autoplay mode; any other scene is requested in Interactive mode.
	 */
	private void qsButtonClicked(View v) {
		for(int btnCnt = 0; btnCnt < m_qsButtons.length; btnCnt++){
		
			if((m_qsButtons[btnCnt] != null) &&  (v == m_qsButtons[btnCnt])) {
				Log.d(TAG, "QuickSelectMenu qsButtonClicked %d", btnCnt, m_qselScenes.get(btnCnt));
				ViewModes vm = ViewModes.Interactive;
				if(m_qselScenes.get(btnCnt) == Scenes.None){
					vm = ViewModes.Inseat_Autoplay;
				}
				vm.getValue();
				StateEngine.setPerspective(m_qselScenes.get(btnCnt), vm);
			}
		}
	}
	/**
	 * Reports a touch to StateEngine before opening the menu.
	 */
	private void openMenuBtnClicked(View v) {
		StateEngine.onTouch(true);
		if(mAirshowMenu != null) {
			mAirshowMenu.open();
		}
	}
	
	private void openSettingsBtnClicked(View v) {
		StateEngine.onTouch(true);
		if(m_SettingsMenu != null) {
			m_SettingsMenu.open();
		}
	}

	/**
	 * With menu false, the open-menu button and all scene buttons are hidden. With menu true they
	 * are shown; destination-dependent ones get the disabled image and lose their listener when
	 * dest is false, and get it back when dest is true. The settings button is never touched.
	 * Example: eNoDest calls (true,false), so a TotalRoute button shows greyed and does nothing,
	 * while other scenes stay clickable.
	 */
	private void networkBasedQSDisplay(boolean menu, boolean dest) {
		Log.d(TAG, "networkBasedQSDisplay called Menu-%s   Dest-%s", menu?"yes":"no", dest?"yes":"no");

		if (menu) {
			m_openMenuBtn.setVisibility(View.VISIBLE);
		}
		else {
			m_openMenuBtn.setVisibility(View.INVISIBLE);
		}

		m_openMenuBtn.refreshDrawableState();
		
		for(int i = 0; i < m_qsButtons.length; ++i)
		{		
			if (menu == false) {
				m_qsButtons[i].setVisibility(View.INVISIBLE);
			}
			else {
				if (isDestDependentScene(m_qselScenes.get(i))) {
					Log.d(TAG, "En/Disabling Dest button for Scene # %d", m_qselScenes.get(i).getValue());
					m_qsButtons[i].setVisibility(View.VISIBLE);
					m_qsButtons[i].setDisabledImage(!dest);
					if (dest == false) {
						Log.d(TAG, "Removing setOnClickListener");
						m_qsButtons[i].setOnClickListener(null);
					}
					else {
						// Adds the listener back only when it was removed earlier.
						if (m_qsButtons[i].hasOnClickListeners() == false) {
							Log.d(TAG, "Adding setOnClickListener");
							m_qsButtons[i].setOnClickListener(m_qsButtonListener);
						}
					}
				}
				else { // assume allowed
					m_qsButtons[i].setVisibility(View.VISIBLE);
				}
			}
			m_qsButtons[i].refreshDrawableState();
		}
	}

	/**
	 * A scene change takes precedence. The flight-data branch runs only when the Scene bit is
	 * clear, the FlightDataStatus bit is set, and the computed mode differs from the stored one;
	 * anything else is only logged.
	 */
	@Override
	public void onStateChanged(ApplicationState appState, int changeFlags) {
		if ((changeFlags & ChangeTypes.Scene.getValue()) == ChangeTypes.Scene.getValue()) {
			// Outside command center and autoplay, the button whose scene equals the current scene
			// is toggled and the others are cleared; the drawable is refreshed only when the state
			// changes.
			if ((StateEngine.isCommandCenter() == false) && (StateEngine.isAutoPlay() == false)) {
				for(int i = 0; i < m_qsButtons.length; ++i) {
					if(m_qsButtons[i] != null) {
						boolean toggle = (appState.getCurrentScene() == m_qselScenes.get(i)) ? true : false;
						if(toggle != m_qsButtons[i].getToggled()){
							m_qsButtons[i].setToggled(toggle);
							m_qsButtons[i].refreshDrawableState();
						}
					}
				}
			}
			else {
				// In command center or autoplay, only the button paired with CommandCenter or with
				// None, respectively, stays toggled.
				for(int i = 0; i < m_qsButtons.length; ++i) {
					if(m_qsButtons[i] != null) {
						boolean doToggle = false;
						// CC or AP shld turn off all other buttons
						if (((m_qselScenes.get(i) == Scenes.CommandCenter) && StateEngine.isCommandCenter()) ||
								((m_qselScenes.get(i) == Scenes.None) && StateEngine.isAutoPlay())) {
							doToggle = true;
						} 
						if (m_qsButtons[i].getToggled() != doToggle) {
							m_qsButtons[i].setToggled(doToggle);
							m_qsButtons[i].refreshDrawableState();
						}
					}
				}
			}
			
			// Posted through runOnUiThread so the visibility changes run on the UI thread,
			// whichever thread delivered the notification.
			MainApp.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateVisibility();
				}
			});
		} else if ((m_NetworkMode != NetworkMode.getNetworkMode()) && ((changeFlags & ChangeTypes.FlightDataStatus.getValue())  == ChangeTypes.FlightDataStatus.getValue())) 
		{
			// Stored before acting, so later notifications with the same mode fall through to the
			// logging branch.
			m_NetworkMode = NetworkMode.getNetworkMode();
			switch(m_NetworkMode) {
				case eOKNetwork:
					networkBasedQSDisplay(true, true);
					break;
				case eNoDest:
					networkBasedQSDisplay(true, false);
					break;
				case eDefault:
				case eNoNetwork:
					networkBasedQSDisplay(false, false);
					break;
				default :
					Log.e(TAG, "onStateChanged Flight Data change Notification received, but no action taken [%s]",StateEngine.getFlightDataStatus().toString());
					break;
			}
		}
		else {
			Log.d(TAG, "onStateChanged No Action FD:[%s] Scene[%s] Changes[%s]",StateEngine.getFlightDataStatus().toString(),appState.getCurrentScene().toString(), Integer.toHexString(changeFlags));
			Log.d(TAG, " Variable Value:%d  Current Value:%d", m_NetworkMode.getValue(), NetworkMode.getNetworkMode().getValue());
		}
	}
	
	/**
	 * Reduces FlightDataStatus to four modes that decide which quick-select buttons are shown and
	 * usable.
	 */
	public enum NetworkMode {
		eDefault(0),		// Used to indicate start up or a lack of network
		eNoNetwork(1),		// Used to indicate a lack of network
		eNoDest(2),			// Used to indicate that there is a network, but no destination
		eOKNetwork(3);
		
		private final int _index;
		/**
		 * Read only for logging.
		 */
		private int getValue() { return _index; }
		
		NetworkMode(int i) {
			_index = i;
		}
		
		/**
		 * OK, NoGroundSpeedOrAltitude and NoPositionOrHeading map to eOKNetwork. Unknown maps to
		 * eOKNetwork when the flight-sim profile is nonzero, otherwise to eNoNetwork.
		 * NoDestination maps to eNoDest, NoConnection and NoUDPPackets to eNoNetwork, and any
		 * other status to eDefault.
		 */
		public static NetworkMode getNetworkMode() {
			NetworkMode netMode = eDefault;
			FlightDataStatus fdStatus = StateEngine.getFlightDataStatus();
			if ((fdStatus == FlightDataStatus.OK) || 
				(fdStatus == FlightDataStatus.NoGroundSpeedOrAltitude) || 
				(fdStatus == FlightDataStatus.NoPositionOrHeading) ||
					((fdStatus == FlightDataStatus.Unknown) && (NativeInterface.getFlightSimProfile() != 0)))
				netMode = eOKNetwork;
			else if (fdStatus == FlightDataStatus.NoDestination)
				netMode = eNoDest;
			else if (((fdStatus == FlightDataStatus.Unknown) && (NativeInterface.getFlightSimProfile() == 0)) ||
						(fdStatus == FlightDataStatus.NoConnection) || (fdStatus == FlightDataStatus.NoUDPPackets))
				netMode = eNoNetwork;
			else
				netMode = eDefault;
			
			return netMode;
		}
	}
}
