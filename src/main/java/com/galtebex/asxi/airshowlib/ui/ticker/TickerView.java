/*
 * Shows a ticker strip that rotates groups of flight data items and ad images through a
 * slide-and-fade swap, with a flight progress panel on its right edge. init() or
 * changeTickerState() load the list of item ids. A repeating Handler loop started by startTicker()
 * then picks the next group view (info or ad) and calls advance(), which calls update() and
 * getNewItems(). Those fetch item strings from NativeInterface, and updateTickerViewsAnimation()
 * swaps the current and next groups. Periodic flight data notifications refill the shown group
 * through updateFlightData() and update the progress panel. In unscripted mode the view picks its
 * own ads, speed and units; in scripted mode the state engine drives each scene and is told when
 * the item list wraps.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Locale;

/**
 * Serves the ticker interface for callers, takes periodic flight data, and listens for application
 * state changes such as a language switch.
 */
public class TickerView extends RelativeLayout
		implements TickerViewInterface, FlightDataListener, StateChangeListener {

	private static final String TAG = "TickerView";
	/**
	 * Milliseconds for each animator in a swap, and also the delay before update() hands the new
	 * items to the next group.
	 */
	private final static int TICKER_ANIM_DURATION = 300;
	/**
	 * Extra wait, after slide-out ends, before the slide-in and fade-in start.
	 */
	private final static int TICKER_ANIM_DELAY_TIME = 200;
	/**
	 * Size of the info and ad view pairs; an index XOR 1 picks the other slot of a pair.
	 */
	private final static int NUM_TICKER_GROUPS = 2;
	private FlightInfoView flightinfoview;
	/**
	 * The group on screen; it becomes the former next group at the end of each swap.
	 */
	private TickerItemGroupBase currentTickerGroupView;
	private TickerItemGroupBase nextTickerGroupView;
	private TickerItemGroupView[] infoViews;
	private TickerAdView[] adViews;
	/**
	 * The last autoplay state given to changeTickerState(); update() and resume() read it, and it
	 * stays null until a scripted state arrives.
	 */
	private StateChangeListener.AutoplayTickerState currentAPTickerState;
	private boolean animationEnabled = false;
	/**
	 * Milliseconds per tick; the loop in startTicker() waits this value minus 600.
	 */
	private int _tickerUpdateInterval = StateEngine.getTickerSpeedMs();
	private boolean enabled = false;
	/**
	 * False under overhead autoplay, which makes getNewItems() use the default/alternate item
	 * calls instead of the state call.
	 */
	private boolean _isInteractive = true;
	private boolean paused = false;

	/**
	 * Stays true unless init() gets no item list; true means unscripted mode, where ads, speed and
	 * units are set locally.
	 */
	private boolean bTickerNotScripted = true;
	private boolean bReadyToSendAPTickerDone = false;
	/**
	 * Marks that the interval is already halved, so it is not halved twice.
	 */
	private boolean bIntervalCutInHalf = false;
	/**
	 * Set when the item index wraps; the next updateFlightData() then animates a swap and waits
	 * one animation duration before setting data.
	 */
	private boolean oneRoundReached = false;

	/**
	 * True while a swap animator runs; updateFlightData() does nothing in that time.
	 */
	private boolean ticker_animating = false;
	/**
	 * Null whenever the loop is not running; startTicker() uses this to avoid starting a second
	 * loop.
	 */
	private Handler tickerUpdateHandler;
	private AdItem currentAd;
	private String toArriavl = "";
	private String timeToDestination = "";
	private Handler fdUpdateHandler = new Handler();
	/**
	 * Ids of the items to cycle through; while null, getNewItems() returns null and nothing is
	 * filled.
	 */
	private int[] tickerItemIds = null;
	/**
	 * Position in tickerItemIds of the first item of the group on screen.
	 */
	private int nextOnScreenIdx = 0;
	private int currentInfoViewIdx = 0;
	private int currentAdViewIdx = 0;
	/**
	 * Chooses default or alternate units; advance() flips it on each tick when the interval is
	 * cut.
	 */
	private boolean showDefaultTickerUnits = true;
	/**
	 * Makes the first tick after a start refresh the shown group in place instead of advancing.
	 */
	private boolean bInitialUpdate = true;

	private String sLang; // language of the last refresh; used to detect
							// a language switch

	public TickerView(Context context) {

		super(context);
		// Overhead autoplay makes the ticker non-interactive.
		_isInteractive = MainApp.getAutoplayType() != AirshowEnum.AutoplayType.OverheadAutoplay;
		sLang = LanguageUtilities.getLanguageTwoLett();

		setBackgroundColor(Color.BLACK);
		setPadding(0, 0, 0, 0);

		// create the flight info view
		flightinfoview = new FlightInfoView(context, Utilities.getMultiLanguageParser(context, "ticker"));
		flightinfoview.setId(generateViewId());

		// set the background color
		View bgView = this.getRootView();
		String lang = LanguageUtilities.getLanguageTwoLett();
		CssParser p = Utilities.getMultiLanguageParser(context, "ticker");
		if (null != p) {
			try {
				FontRecordInfo fontInfo = p.getFontInfo(lang, "background");
				if (null != fontInfo) {
					int colorInt = fontInfo.getFontColor();
					// A zero alpha byte is formatted with six digits so parseColor reads it as
					// opaque. For example, 0x00FF8800 gives "#FF8800" (opaque), while 0x80FF8800
					// keeps "#80FF8800".
					String hex_Color = String.format(Locale.US, (colorInt & 0xFF000000) == 0 ? "#%06X" : "#%08X", colorInt);
					int bgColor = Color.parseColor(hex_Color);
					bgView.setBackgroundColor(bgColor);
				} else {
					// With no background record, the color comes from the app resources.
					bgView.setBackgroundColor(getResources().getColor(R.color.tickerColor));
				}
			} catch (Exception e) {
				// A parser or parseColor failure is only logged, and the background color is left
				// as it was.
				Log.e(TAG, "getFontColor failed with exception: %s", e.getMessage());
			}
		}

		// get width of display and info panel
		DisplayMetrics metrics = MainInitializer.getDisplayMetrics();
		// Width left for the item groups once the flight info panel width is taken off the display
		// width.
		int infoWidth = metrics.widthPixels - flightinfoview.getWidth();
		// compose everything together
		currentTickerGroupView = new TickerItemGroupView(context);
		RelativeLayout.LayoutParams tigvParams = new RelativeLayout.LayoutParams(infoWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		tigvParams.addRule(ALIGN_PARENT_TOP);
		tigvParams.addRule(ALIGN_PARENT_LEFT);
		// START_OF keeps each group to the left of the flight info panel.
		tigvParams.addRule(START_OF, flightinfoview.getId());
		addView(currentTickerGroupView, tigvParams);

		nextTickerGroupView = new TickerItemGroupView(context);
		RelativeLayout.LayoutParams nextTigvParams = new RelativeLayout.LayoutParams(infoWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		nextTigvParams.addRule(ALIGN_PARENT_TOP);
		nextTigvParams.addRule(ALIGN_PARENT_LEFT);
		nextTigvParams.addRule(START_OF, flightinfoview.getId());
		addView(nextTickerGroupView, nextTigvParams);

		// Only the current group is visible at first; the next group stays hidden until the first
		// swap.
		currentTickerGroupView.bringToFront();
		nextTickerGroupView.setVisibility(View.INVISIBLE);

		infoViews = new TickerItemGroupView[NUM_TICKER_GROUPS];
		for (int i = 0; i < infoViews.length; i++) {
			infoViews[i] = new TickerItemGroupView(context);
			RelativeLayout.LayoutParams tivParams = new RelativeLayout.LayoutParams(infoWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			tivParams.addRule(ALIGN_PARENT_TOP);
			tivParams.addRule(ALIGN_PARENT_LEFT);
			tivParams.addRule(START_OF, flightinfoview.getId());
			addView(infoViews[i], tivParams);
			// Pool info groups stay GONE until one is chosen as the next group.
			infoViews[i].setVisibility(View.GONE);
		}
		adViews = new TickerAdView[NUM_TICKER_GROUPS];
		for (int i = 0; i < adViews.length; i++) {
			adViews[i] = new TickerAdView(context);
			// Ad views use default layout params and stay hidden until picked as the next group.
			addView(adViews[i]);
			adViews[i].setVisibility(View.GONE);
		}
		// set the flight progress panel size
		RelativeLayout.LayoutParams flightinfoViewParams = new RelativeLayout.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels / 12 * 3,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// place it in the top right corner of the screen
		flightinfoViewParams.addRule(ALIGN_PARENT_TOP);
		// Integer division runs first, so a 1920-pixel display gives 1920 / 12 * 3 = 480 (a
		// quarter), and 1366 gives 113 * 3 = 339.
		flightinfoViewParams.addRule(ALIGN_PARENT_RIGHT);
		addView(flightinfoview, flightinfoViewParams);

		//  register for flight data
		FlightDataNotifier.register(this);
		// stop() later drops the flight data registration, but the state change registration
		// stays.
		StateEngine.registerListener(this);
	}

	@Override
	public void init() {
		// Starts the first group at item 0 again.
		nextOnScreenIdx = 0; // reset previous values for next execution
		tickerItemIds = NativeInterface.getTickerItems(AirshowEnum.TickerItemsType.TickerItems_Ticker.getValue());
		// A null list means scripted mode. The early return skips the ad setup and first update
		// and leaves the view scripted, so start() will not run the loop.
		if (null == tickerItemIds) {
			bTickerNotScripted = false;
			Log.d(TAG, "A scripted ticker or Error getting ticker item list");
			return;
		}
		// initialise the first ad view
		if (adViews.length > 0) {
			// Only the first ad view is initialised here.
			adViews[0].init();
		}
		// Fills the next group with default units without moving the item index.
		update(true, false, false);
		toArriavl = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.ToArrival.getId());
		// Falls back to the enum's own name when the native spelling is null or empty.
		if (null == toArriavl || toArriavl.isEmpty()) {
			toArriavl = AirshowEnum.InfoID.ToArrival.getName();
		}
	}

	@Override
	public void onStateChanged(final ApplicationState state, final int changedType) {
		// Locks the view, the same lock used by getNewItems() and updateTickerViewsAnimation().
		synchronized (TickerView.this) {
			// changedType is a bit mask, so the language bit is tested with AND.
			if ((ChangeTypes.Settings_Language.getValue() & changedType) != 0) {
				// language changed; update the language string before
				// updating
				toArriavl = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.ToArrival.getId());
				if (null == toArriavl || toArriavl.isEmpty()) {
					toArriavl = AirshowEnum.InfoID.ToArrival.getName();
				}
			}
			// item 6 holds the time to destination
			final String[] itemsToDisplay = NativeInterface.getInfoItemsDef(new int[] { 6 });

			post(new Runnable() {
				public void run() {

					// Split with -1 keeps trailing empty fields, so "abc;" gives ["abc", ""] and
					// index 1 is an empty value that shows "-:--".
					timeToDestination = itemsToDisplay[0].split(";", -1)[1];

					if ("".equals(timeToDestination)) {
						flightinfoview.setDisplayString(toArriavl, "-:--");
					} else {
						flightinfoview.setDisplayString(toArriavl, timeToDestination);
					}
				}
			});
		}
	}

	@Override
	public void changeTickerState(TickerState newState) {
		Log.v(TAG, "TickerView.changeTickerState TOP");
		if (newState == null) {
			return;
		}

		currentAPTickerState = newState.getAutoplayTickerState();
		// The running loop stops before the new state applies; stop() also unregisters flight
		// data, which startTicker() registers again.
		stop();

		_tickerUpdateInterval = currentAPTickerState.getDuration();
		bIntervalCutInHalf = false;
		showDefaultTickerUnits = true;

		// Clears both info groups so the first items of the new scene are set as fresh content.
		for (int i = 0; i < NUM_TICKER_GROUPS; i++) {
			infoViews[i].setData(null);
		}
		switch (currentAPTickerState.getScene()) {
		case Ticker_Fd:
			Log.d(TAG, "TickerView.changeTickerState Ticker_Fd paused = %b", paused);
			// advance() alternates units here and moves the index only every second tick, so each
			// group shows twice. Halving keeps the pace, for example 8000 ms becomes 4000 ms per
			// tick.
			if (isNeedAnIntervalCut() && !bIntervalCutInHalf) {
				_tickerUpdateInterval /= 2;
				bIntervalCutInHalf = true;
			}
			// Expects comma-separated ids such as "3,7,12".
			tickerItemIds = getItemIDsFromString(currentAPTickerState.getData());
			nextOnScreenIdx = 0;
			bInitialUpdate = true;
			// While paused the loop is not started; resume() replays this state later.
			if (!paused) {
				startTicker();
			}
			break;
		case Ticker_Image:
		case Ticker_Custom:
			// Image and custom scenes show the state data in an ad view and start no timer loop.
			setNextTickerViewToAd();
			advance();
			break;
		default:
			break;
		}
	}

	private boolean isNeedAnIntervalCut() {
		// True only in overhead autoplay when the language uses units mode 2 or variable clock
		// units, the cases where items alternate units.
		return StateEngine.isOverheadAutoplay() && ((LanguageUtilities.getCurrentLanguageInfo().getUnits() == 2
				|| (LanguageUtilities.getCurrentLanguageInfo().getClockUnits() == NativeInterface.ClockUnits.VARI)));
	}

	private int[] getItemIDsFromString(String strData) {
		// An empty string gives null, and so does any token that is not an integer; for example
		// "3, 7" fails on " 7" because parseInt does not trim spaces.
		if (!strData.isEmpty()) {
			try {
				String[] strData_array = strData.split(",");
				int[] iData_array = new int[strData_array.length];
				for (int i = 0; i < iData_array.length; i++) {
					iData_array[i] = Integer.parseInt(strData_array[i]);
				}
				return iData_array;
			} catch (NumberFormatException nfe) {
				Log.e(TAG, "encountered problem when converting strData to integer for ticker flight data item");
			}
		}

		return null;
	}

	private void updateFlightData() {

		// The method does nothing while an ad is shown or a swap is running.
		if (currentTickerGroupView.isAd() || ticker_animating) {
			return;
		}
		// if we have reached another set(round) of the list
		if (nextOnScreenIdx == 0 && oneRoundReached) {
			updateTickerViewsAnimation();
		}
		// Reads the group already on screen again (index not moved), in the current units.
		final String[] itemsToDisplay = getNewItems(showDefaultTickerUnits, false);
		if (null == itemsToDisplay) {
			return;
		}
		fdUpdateHandler.post(new Runnable() {
			public void run() {
				// did we change to an ad item while this happened
				if (currentTickerGroupView.isAd()) {
					Log.d(TAG, "updateFlightData Ad View is current - bail");
					return;
				}
				// After a wrap, the data is held back one animation duration so it lands after the
				// swap begins.
				int delay = oneRoundReached ? TICKER_ANIM_DURATION : 0;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// setData returning false means nothing changed, so the ticker moves on at
						// once.
						if (!currentTickerGroupView.setData(itemsToDisplay)) { // the content didn't change - skip this
							advance();
						}
					}
				}, delay);
				oneRoundReached = false;
			}
		});

	}

	private void advance() {
		if (isNeedAnIntervalCut()) {
			// Each call flips the units and advances the index only when they return to default.
			// With true→false the same group shows alternate units; with false→true the next group
			// shows default units.
			showDefaultTickerUnits = !showDefaultTickerUnits;
			update(showDefaultTickerUnits, showDefaultTickerUnits, animationEnabled);
		} else {
			update(showDefaultTickerUnits, true, animationEnabled);
		}
	}

	private void setNextTickerViewToAd() {
		// XOR with 1 maps slot 0 to 1 and 1 to 0, the other slot of the pair.
		nextTickerGroupView = adViews[currentAdViewIdx ^ 1];
	}

	private void setNextTickerViewToInfo() {
		nextTickerGroupView = infoViews[currentInfoViewIdx ^ 1];
	}

	private String[] getNewItems(boolean isToUpate_defaultUnits, boolean isToUpdate_onScreenIndex) {
		int[] idList;
		String[] items = null;
		if (null == tickerItemIds) {
			return items;
		}
		synchronized (this) {
			int numItems = infoViews[currentInfoViewIdx].getItemCount();
			// Group size is the smaller of the list length and the group's capacity.
			int itemCount = tickerItemIds.length > numItems ? numItems : tickerItemIds.length;
			// grab the next items to update - if set
			if (isToUpdate_onScreenIndex) {
				// Steps forward by one full group.
				nextOnScreenIdx += numItems;

				// if we have reached the last item in the list
				if (nextOnScreenIdx >= tickerItemIds.length) {
					// On a wrap the engine is told the Ticker_Fd round is done, and null is
					// returned, so update() shows nothing for this tick.
					nextOnScreenIdx = 0;
					oneRoundReached = true;
					bReadyToSendAPTickerDone = true;
					if (bReadyToSendAPTickerDone) {
						Log.d(TAG, "TickerView.getNewItems calling StateEngine.setAPTickerDone");
						StateEngine.setAPTickerDone(Scenes.Ticker_Fd);
						bReadyToSendAPTickerDone = false;
						return null;
					}
				}
			}

			// insure the end doesn't go past the end of the list
			itemCount = (nextOnScreenIdx + itemCount) > tickerItemIds.length ? tickerItemIds.length - nextOnScreenIdx : itemCount;
			idList = new int[itemCount];
			// grab the index items from id list
			for (int i = 0; i < itemCount; i++) {
				// The index stays on the group shown; only isToUpdate_onScreenIndex moves it on.
				idList[i] = tickerItemIds[nextOnScreenIdx + i];
			}
		}
		// Non-interactive mode picks default or alternate unit strings; interactive mode uses the
		// state call for both.
		if (!_isInteractive) {
			if (isToUpate_defaultUnits) {
				items = NativeInterface.getInfoItemsDef(idList);
			} else {
				items = NativeInterface.getInfoItemsAlt(idList);
			}
		} else {
			items = NativeInterface.getInfoItemsState(idList);
		}
		return items;
	}

	private void update(boolean isToUpate_defaultUnits, boolean isToUpdate_onScreenIndex, boolean useAnimation) {
		final String[] finalItemsToDisplay;
		String[] items = new String[0];
		final boolean[] bSkip = { false };

		if (!nextTickerGroupView.isAd()) {
			items = getNewItems(isToUpate_defaultUnits, isToUpdate_onScreenIndex);
			if (null == items) {
				return;
			}
		} else {
			if (bTickerNotScripted) {
				// An unscripted ad passes its file name and resolution, or a single empty string
				// when there is no ad.
				items = currentAd == null ? new String[] { "" } : new String[] { currentAd.getFilename(), currentAd.getResolution() };
			} else {
				// Scripted image and custom scenes pass the state data; other scenes leave items
				// empty.
				if (currentAPTickerState.getScene() == Scenes.Ticker_Image
						|| currentAPTickerState.getScene() == Scenes.Ticker_Custom) {
					items = new String[] { currentAPTickerState.getData() };
				}
			}
			Log.d(TAG, "TickerView.update showing Ad Ticker with %s", items.length > 0 ? items[0] : "null");
		}
		// now update the next ticker group view
		finalItemsToDisplay = items;
		// The swap starts now, and the next group gets its data one animation duration later.
		updateTickerViewsAnimation();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				synchronized (this) {
					if (nextTickerGroupView.setData(finalItemsToDisplay)) { // array isn't the same as the previous one
						bSkip[0] = false;
					} else {
						bSkip[0] = true;
					}
				}
			}
		}, TICKER_ANIM_DURATION);
		if (bSkip[0]) {
			advance();
		}
	}

	private synchronized void updateTickerViewsAnimation() {
		// DEU hardware swaps at once with no animators.
		if (HardwareCapabilities.isDEU()) {
			// no animation on DEU hardware
			currentTickerGroupView.setVisibility(View.INVISIBLE);
			nextTickerGroupView.setVisibility(View.VISIBLE);
			nextTickerGroupView.bringToFront();
			currentTickerGroupView = nextTickerGroupView;
			ticker_animating = false;
			return;
		}

		TickerPosition position = MainApp.getMainApp().getTickerPosition();

		float curEndY;
		float nextStartY;

		float curStartA = 0.5f;
		float curEndA = 0f;
		float nextStartA = 0f;
		float nextEndA = 1f;

		float m = currentTickerGroupView.getHeight();

		// With m = 120, bottom placement slides the current group 120 down and starts the next at
		// -30; top placement slides the current down 40 and starts the next at -120.
		if (position == TickerPosition.Bottom) {
			curEndY = m;
			nextStartY = -m / 4;
		} else {
			curEndY = m / 3;
			nextStartY = -m;
		}

		// Three keyframes: the next group reaches 0 halfway through its animation and holds there.
		ObjectAnimator slideInAnim = ObjectAnimator.ofFloat(nextTickerGroupView, "TranslationY", nextStartY, 0f, 0f);
		ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(nextTickerGroupView, "alpha", nextStartA, nextEndA);

		ObjectAnimator slideOutAnim = ObjectAnimator.ofFloat(currentTickerGroupView, "TranslationY", 0f, curEndY);
		// The outgoing group fades from half opacity, not full.
		ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(currentTickerGroupView, "alpha", curStartA, curEndA);

		slideInAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				ticker_animating = true;
				currentTickerGroupView.setVisibility(View.GONE);
				nextTickerGroupView.setVisibility(View.VISIBLE);
				nextTickerGroupView.bringToFront();
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				ticker_animating = false;
				nextTickerGroupView.setVisibility(View.INVISIBLE);

				// When slide-in ends, the next group becomes the current one and stays visible on
				// top.
				currentTickerGroupView = nextTickerGroupView;
				currentTickerGroupView.setVisibility(View.VISIBLE);
				currentTickerGroupView.bringToFront();
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		slideOutAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				ticker_animating = true;
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				ticker_animating = false;
				// When slide-out ends, both groups are hidden until slide-in makes the next one
				// visible.
				currentTickerGroupView.setVisibility(View.INVISIBLE);
				nextTickerGroupView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		AnimatorSet set = new AnimatorSet();
		// Slide-out and fade-out run together first; slide-in and fade-in follow.
		set.play(slideOutAnim).with(fadeOutAnim).before(slideInAnim).before(fadeInAnim);
		slideInAnim.setStartDelay(TICKER_ANIM_DELAY_TIME);
		fadeInAnim.setStartDelay(TICKER_ANIM_DELAY_TIME);
		// The set duration applies to each child animator.
		set.setDuration(TICKER_ANIM_DURATION);
		set.start();
	}

	@Override
	public boolean isAnimationEnabled() {
		return animationEnabled;
	}

	@Override
	public void setAnimationEnabled(boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
	}

	@Override
	public float getUpdateIntervalMs() {
		return _tickerUpdateInterval;
	}

	@Override
	public void setUpdateIntervalMs(float intervalMs) {
		// Only unscripted mode can change the speed.
		if (bTickerNotScripted) { // if we are running unscripted we have the
									// ability to set the speed
			_tickerUpdateInterval = (int) intervalMs;
			// Halves the new value when the cut applies and it is not halved yet; a call made
			// while the flag is set keeps the full value and clears the flag.
			if (isNeedAnIntervalCut() && !bIntervalCutInHalf) {
				_tickerUpdateInterval /= 2;
				bIntervalCutInHalf = true;
			} else {
				bIntervalCutInHalf = false;
			}
		}
	}

	// called from the FlightDataNotifier service
	@Override
	public void onFlightDataNotify(FDNotifyTypes notifyType, FlightData fd) {
		switch (notifyType) {
		// Only periodic notices are handled. The progress panel updates even while the ticker is
		// disabled.
		case Periodic:
			// update flight data
			if (enabled) { // if we are updating them
				updateFlightData();
			}
			updateFlightProgressPanel(fd);
			break;
		default:
			break;
		}

	}

	private void updateFlightProgressPanel(FlightData fd) {
		if (null != fd) {
			flightinfoview.updateProgress(fd);

			// item 6 holds the time to destination; the value is the second
			// ';'-separated field
			timeToDestination = NativeInterface.getInfoItemsDef(new int[] { 6 })[0].split(";", -1)[1];

			if ("".equals(timeToDestination)) {
				flightinfoview.setDisplayString(toArriavl, "-:--");
			} else {
				flightinfoview.setDisplayString(toArriavl, timeToDestination);
			}

		}

	}

	private void startTicker() {
		Log.v(TAG, "TickerView.startTicker() TOP");
		enabled = true;
		paused = false;
		// stop() unregistered the view from flight data; a running ticker needs it again.
		FlightDataNotifier.register(this);
		// The native ticker run call happens even when the loop already exists.
		NativeInterface.runTicker();
		// An existing loop is kept, so repeated starts never stack loops.
		if (null != tickerUpdateHandler) {
			return;
		}
		tickerUpdateHandler = new Handler();
		tickerUpdateHandler.post(new Runnable() {
			public void run() {
				Log.v(TAG, "TickerView.tickerUpdateHandler() TOP");
				// Leaves 600 ms of each tick for the swap; for example, 8000 gives 7400.
				int delayTime = _tickerUpdateInterval - 600;
				if (!paused) {
					Log.v(TAG, "TickerView.tickerUpdateHandler() !paused");

					if (!bTickerNotScripted) { // we are running scripted
												// autoplay
						Log.v(TAG, "TickerView.tickerUpdateHandler() setNextTickerViewToInfo 2");
						setNextTickerViewToInfo();
					} else { // running unscripted, check for an ad item
						currentAd = NativeInterface.getNextTickerAdItem();
						if (null != currentAd) {
							setNextTickerViewToAd();
							// An ad stays for its own duration, for example 10 s gives 9400 ms.
							delayTime = (currentAd.getDurationSec() * 1000) - 600;

						} else {
							// is it time to cut it in half?
							if (isNeedAnIntervalCut() && !bIntervalCutInHalf) {
								_tickerUpdateInterval /= 2;
								bIntervalCutInHalf = true;
							}
							Log.v(TAG, "TickerView.tickerUpdateHandler() setNextTickerViewToInfo 1");
							setNextTickerViewToInfo();
						}
					}
					if (!bInitialUpdate) {
						advance();
					} else {
						// we just launched and need to put something in the
						// the on-screen items
						bInitialUpdate = false;
						// Scripted mode with an ad on screen and an info group next: refill
						// without moving the index so flight data replaces the ad.
						if (!bTickerNotScripted && (currentTickerGroupView.isAd() && !nextTickerGroupView.isAd())) {
							// switch back to fd from an ad
							update(showDefaultTickerUnits, false, animationEnabled);
						} else {
							refresh();
						}
					}
				} else {
					Log.d(TAG, "TickerView.run() paused!");
				}
				// The loop always re-posts itself, so while paused it keeps ticking and only skips
				// the work.
				tickerUpdateHandler.postDelayed(this, delayTime);

			}
		});
	}

	@Override
	public void stop() {
		Log.d(TAG, "TickerView.stop() TOP");
		enabled = false;
		// Periodic refills stop, and the progress panel no longer updates until startTicker()
		// registers again.
		FlightDataNotifier.unregister(this);
		if (null != tickerUpdateHandler) {
			tickerUpdateHandler.removeCallbacksAndMessages(null);
			// Clearing the handler lets a later startTicker() build a new loop.
			tickerUpdateHandler = null;
		}

	}

	@Override
	public void pause() {
		// Only sets the flag; the loop and periodic updates still run.
		paused = true;
	}

	@Override
	public void resume(boolean omittedReplayLeadingTrans) {

		boolean was_paused = paused;
		paused = false;
		if (!bTickerNotScripted) {
			// In scripted mode a paused ticker replays its last state; unscripted mode only clears
			// the flag.
			if (was_paused && (null != currentAPTickerState)) {
				changeTickerState(new TickerState(currentAPTickerState.getDuration(), currentAPTickerState.getData(),
						currentAPTickerState.getScene().getValue()));
				Log.d(TAG, "TickerView.resume(2) after calling changeTickerState");
			} else {
				Log.d(TAG, "TickerView.resume(3)changeTickerState = null, MORE WORK TO DO");
			}

		}

	}

	@Override
	public void setDefaultUnits(boolean isToShow_defaultTickerUnits) {
		// Only an interactive, unscripted ticker accepts a units choice.
		if (_isInteractive && bTickerNotScripted) { // if we are running
													// unscripted we
													// have the
													// ability to set the units
			showDefaultTickerUnits = isToShow_defaultTickerUnits;
		}
	}

	@Override
	public void setRightToLeft(boolean isToSet) {
		currentTickerGroupView.setRightToLeft(isToSet);
		nextTickerGroupView.setRightToLeft(isToSet);
	}

	@Override
	public void refresh() {
		Log.v(TAG, "TickerView.refresh()");
		// We would be here if the language changes, for example. If we are on
		// one of our info items, we need to update the group view because the
		// translated strings vary in spacing, etc from the English strings.
		if (sLang != LanguageUtilities.getLanguageTwoLett()) {
			// language has changed
			sLang = LanguageUtilities.getLanguageTwoLett();
			// Both pool groups reload their language before the shown group is refilled.
			for (int i = 0; i < infoViews.length; i++) {
				infoViews[i].updateLanguage();

			}
		}
		updateFlightData();
	}

	@Override
	public void start() {
		Log.d(TAG, "TickerView.start() TOP bTickerNotScripted = %b", bTickerNotScripted);
		// In scripted mode, changeTickerState() starts the loop instead.
		if (bTickerNotScripted) {
			startTicker();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so none is dispatched further.
		return true;
	}
}
