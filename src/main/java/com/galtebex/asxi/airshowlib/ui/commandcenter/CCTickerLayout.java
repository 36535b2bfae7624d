package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Flip3dAnimation;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.TopLeftCropImageView;

/**
 * The CommandCenter Ticker Items region. Supports double buffered text (one group for the currently displayed items,
 * one for the next displayed items)
 * It calls on the main app's NativeInterface to retrieve current flight data to be displayed within the ticker.
 * The layout also supports an animated ticker display.
 */
@SuppressLint("ViewConstructor")
public class CCTickerLayout extends RelativeLayout implements StateChangeListener {
	private static final String TAG = "CCTickerLayout";
	
	private static final int FADE_DURATION = 750;
	private static final int FLIP_DURATION = 750;
	private static final int FAST_FLIP_DURATION = 350;

	private static final int NUM_TICKER_GROUPS = 2;		// number of view groups
	
	public Flip3dAnimation flipOut = null;
	public Flip3dAnimation flipIn = null;
	
	/**
	 * Two groups of views double-buffer the ticker: group currentGroupIdx is on screen and group
	 * currentGroupIdx ^ 1 is filled and animated in, then the two swap.
	 */
	private CCTickerItemView[][] tickerViews;
	private boolean animationEnabled = true;
	private boolean animateTicker = true;			// if data can be scrolled
	private boolean enabled = false;				// flag indicates if ticker is running
	private boolean _isInteractive = true;			// is interactive viewing enabled
	private boolean _isPaused = false;				// true if application is paused, stops the ticker
	private int tickerViewHeight = 30;				// ticker line height
	private int _numTickerRows = 3;					// number of lines of ticker data
	private int _numTickerViews = 3;				// number of ticker item views per group
	private boolean _portraitView = false;			// this is portrait mode?
	private boolean _singleItemAdvance = false;		// single item scroll (used on phones)
	private int _scrollDirection = 0;				// scroll direction value (vertical only)
	private int[] tickerItemIds = null;				// array of ticker item IDs for order of scrolling

	/**
	 * Index into the info item list of the first item shown on screen.
	 */
	private int nextOnScreenIdx = 0;
	private int currentGroupIdx = 0;

	private GestureDetector gestureDetector;

	private boolean showDefaultTickerUnits = true;
	private Handler tickerUpdateHandler;

	private int _tickerUpdateInterval = 5750;		// ticker update interval in ms

	/**
	 * True from an animation's start until the groups have swapped; updates that arrive meanwhile
	 * are dropped.
	 */
	private boolean animating = false;

	public CCTickerLayout(Context context, CssParser cssParser, int numTickerRows, int tickersPerRow, boolean isPortraitMode) {
		super(context);

		// Interactive viewing is set by configuration
		MainApp.getInitCfg();
		_isInteractive = MainInitializer.isInteractiveEnabled();
		_numTickerRows = numTickerRows;
		// Views per group, e.g. 3 rows of 2 gives 6. CSS panels are named TickerPanel1 to
		// TickerPanel6.
		_numTickerViews = numTickerRows * tickersPerRow;
		_portraitView = isPortraitMode;

		String language = LanguageUtilities.getLanguageTwoLett();

		// Single item advance on phones in portrait mode
		if (_portraitView && HardwareCapabilities.isPhone(this.getContext())) {
			_singleItemAdvance = true;
		}
		
    	this.setBackgroundColor(Color.TRANSPARENT);
    	this.setPadding(0, 0, 0, 0);
    	this.setClipToPadding(false);
    	this.setClipChildren(false);

    	// Setup touch and gesture event handling
    	setupGestureListener();

    	int i, j, k;

    	// Keeps the first non-zero panel top. If TickerPanel1 sits at 0, the next panel's top is
    	// used for the background.
    	int tmpTop = 0;
    	// Both groups are laid out on the same CSS positions, so the hidden group exactly overlays
    	// the shown one.
    	tickerViews = new CCTickerItemView[NUM_TICKER_GROUPS][_numTickerViews];
        for(i = 0; i < NUM_TICKER_GROUPS; i++)
        {
        	k = 0;
        	for(j = 0; j < _numTickerViews; j++)
        	{
        		tickerViews[i][j] = new CCTickerItemView(context, cssParser, isPortraitMode);
				k = j + 1;	// section id

				// Create layout params to position the ticker item within sub-panel
        		Rectangle tickerBounds = cssParser.getBoxInfo(language, "TickerPanel" + Integer.toString(k), MainInitializer.getDisplayMetricsString());
				LayoutParams textViewPos = new LayoutParams(tickerBounds.getWidth(), tickerBounds.getHeight());
				// Save the first Y position value
				if (tmpTop == 0)
					tmpTop = tickerBounds.GetTop();
				textViewPos.topMargin = tickerBounds.GetTop();
				textViewPos.leftMargin = tickerBounds.GetLeft();

				this.addView(tickerViews[i][j], textViewPos);
        	}
        }

        // Get the ticker item view height from css file
		tickerViewHeight = tickerViews[0][0].getLayoutParams().height;
		// Add background image if portrait view
		if (_portraitView) {
			Bitmap backgroundBitmap = ImageCache.getBitmap(NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "portrait-ticker-background.png", true));
			if (backgroundBitmap != null) {
				ImageView backgroundImageView = new TopLeftCropImageView(context);
				backgroundImageView.setImageBitmap(backgroundBitmap);
				LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tickerViewHeight * numTickerRows);
				layoutParams.topMargin = tmpTop;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.addView(backgroundImageView, layoutParams);
			}
		}

		// Final bringToFront of the ticker panel (this is performed backwards as left most (most zero z-order) ticker items are to the "bottom")
        for (i = NUM_TICKER_GROUPS-1; i >=0; i--)
        	for (j = _numTickerViews-1; j >=0; j--) {
        		// Walking backwards leaves group 0, item 0 as the last view raised, so it ends on
        		// top. Group 1 starts hidden as the back buffer.
        		tickerViews[i][j].bringToFront();
        		if (i!= 0)
        			tickerViews[i][j].setVisibility(View.INVISIBLE);
        	}

		// Register to receive state change notification from the app
		StateEngine.registerListener(this);
        	
	}

	// Allocate list of ticker items and start the individual tickers
	public void init() {
		// Get the tickerItemIds (ids of ticker flight data ids - to be show in the bottom ticker)
	    tickerItemIds = NativeInterface.getTickerItems(AirshowEnum.TickerItemsType.TickerItems_CC.getValue());
    	// The head restarts at the first item whenever the item list is reloaded.
    	nextOnScreenIdx = 0;		// start on first tickerItem
	    if (tickerItemIds == null)
	    	Log.d(TAG, "Error getting ticker item list");
	    else
	    	Log.i(TAG, "Obtained " + tickerItemIds.length + " info item IDs from configuration");

		// Paint the ticker
		update(true, false, false);
	}

	// Update data in the active tickers - without advancing ticker (no animation)
	public void updateFlightData() {
		// Refreshing now would write into a group that is about to be swapped out.
		if (animating)
			return;

		String[] tickerTextStrings = getNewItems(showDefaultTickerUnits, false, true);
		if (tickerTextStrings == null)
			return;
		for (int idx = 0; idx < _numTickerViews; idx++) {
			CCTickerItemView tickerView = tickerViews[currentGroupIdx][idx];
			if (idx < tickerTextStrings.length)
				tickerView.setDelimitedText(tickerTextStrings[idx]);
			else
				tickerView.setDelimitedText(null);
		}
	}


	
	private void advance(boolean bDown, boolean bForceFlip) {
		// When we are not interactive, toggle the units
		if (_isInteractive == false) {
			// Non-interactive ticks alternate units. The tick that switches to alternate units
			// also advances the page by flipping. The next tick shows the same page in default
			// units by fading.
			showDefaultTickerUnits = !showDefaultTickerUnits;
			update(showDefaultTickerUnits, !showDefaultTickerUnits, animationEnabled, bDown, bForceFlip);
		}
		else {
			// This will advance the ticker
			update(showDefaultTickerUnits, true, animationEnabled, bDown, bForceFlip);
		}
	}


	// Main callback, implementing StateChangeListener interface
	//--------------------------------------
	@Override
	public void onStateChanged(ApplicationState state, int newState) {
		// Any state change refreshes the shown values in place, without advancing.
		updateFlightData();
	}

	// Functional members
	private String[] getNewItems(boolean useDefault, boolean nextItem, boolean bDown) {
    	String[] text = null;
    	
		if (_isInteractive==false) {
			if (useDefault)
				text = NativeInterface.getInfoItemsDef(tickerItemIds);
			else
				text = NativeInterface.getInfoItemsAlt(tickerItemIds);
		} else {
			text = NativeInterface.getInfoItemsState(tickerItemIds);
		}
		
    	if (text == null || text.length == 0) return null;

    	// Only animate when there are more items than ticker views
    	if (text.length <= _numTickerViews) {
    		// With every item fitting on screen there is nothing to scroll, and update() writes
    		// straight into the shown group.
    		animateTicker = false;
    	} else {
    		animateTicker = true;
    	}
    		
    	// Collect the ticker strings to display
    	String[] textItems = new String[_numTickerViews];
    	InfoItemIterator it = new InfoItemIterator(text, nextOnScreenIdx, bDown);
    	
    	if (nextItem) {
    		// Determine if we need to perform the increment
        	boolean bMoveHead = true;
        	// Counts one screen's worth of displayable items from the head, in the requested
        	// direction. If the list runs out first, the head stays put.
        	for (int i = 0; i < _numTickerViews; i++) {
    			if (!it.next()) {
    				// We ran out of items, keep the current position
    				bMoveHead = false;
    				break;
    			}
    			// Quick exit on portrait - single column (only advancing one item)
    			if (_singleItemAdvance)
    			{
    				break;
    			}
        	}
        	
        	if (bMoveHead) {
    			// The first next() returned the head itself, so one more step lands on the first
    			// item past the page. In single-item mode that is simply the next item.
    			it.next();
    			nextOnScreenIdx = it.getCurrentIdx();
    		}
        	it.reset(nextOnScreenIdx);
    	}
    	
    	// Fill the items to display
    	it.down = true;
    	for (int i = 0; i < _numTickerViews; i++) {
    		textItems[i] = it.next() ? it.toString() : null;
    	}

    	return textItems; 
    }

	/**
	 * Update the ticker in the down direction without a fast flip
	 */
	private void update(boolean useDefault, boolean nextItem, boolean anmEnabled) {
		update(useDefault, nextItem, anmEnabled, true, false);
	}
	private void update(boolean useDefault, boolean nextItem, boolean anmEnabled, boolean bDown, boolean bForceFlip) {
		if (animating) return;
		
		String[] tickerTextStrings = getNewItems(useDefault, nextItem, bDown);
		if (tickerTextStrings == null) return;

    	// Position the ticker items on background ticker panel
    	if (anmEnabled && animateTicker) {
    		animate(tickerTextStrings, nextItem, bDown, bForceFlip);    		
    	} else {
    		for (int idx = 0; idx < _numTickerViews; idx++) {
    			CCTickerItemView tickerView = tickerViews[currentGroupIdx][idx];
    			if (idx < tickerTextStrings.length) {
    				tickerView.setDelimitedText(tickerTextStrings[idx]);
    			} else {
    				tickerView.setDelimitedText(null);
    			}
    		}    		
    	}
	}

	/**
	 * The text goes into the hidden group. An advance flips it in; a same-page refresh, such as a
	 * unit change, fades it in.
	 */
	private void animate(String[] newText, boolean flip, boolean bDown, boolean bForceFlip) {
    	for (int idx = 0; idx < _numTickerViews; idx++) {
			CCTickerItemView tickerView = tickerViews[currentGroupIdx ^ 1][idx];
			if (idx < newText.length) {
				tickerView.setDelimitedText(newText[idx]);
			} else {
				tickerView.setDelimitedText(null);
			}
		}
		if (flip) {
			flip(bDown, bForceFlip);
		} else {
			fade();
		}
	}

	private void fade() {
		final CCTickerItemView[] tickerViews = CCTickerLayout.this.tickerViews[currentGroupIdx ^ 1];

		// The incoming group is raised above the shown one. Raising backwards leaves item 0 on
		// top, as in the constructor.
		for (int idx = tickerViews.length - 1; idx >= 0; idx--) {
			CCTickerItemView tickerView = tickerViews[idx];
			tickerView.setVisibility(View.VISIBLE);
			tickerView.bringToFront();
		}

		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(FADE_DURATION);
		// Keeps the faded-in views at full alpha after the animation ends.
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				final CCTickerItemView[] tickerViews = CCTickerLayout.this.tickerViews[currentGroupIdx];
				for (int idx = 0; idx < _numTickerViews; idx++) {
					final CCTickerItemView tickerView = tickerViews[idx];
					tickerView.setVisibility(View.INVISIBLE);
				}
				// The groups swap only after the old group is hidden, so the shown group is always
				// the visible one.
				currentGroupIdx ^= 1;
				animating = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		
		for (int idx = 0; idx < _numTickerViews; idx++) {
			CCTickerItemView tickerView = tickerViews[idx];
			tickerView.startAnimation(animation);
		}
	}

	private void flip(boolean bDown, boolean bForceFlip) {
		if (bDown) {
			// Downward flips run item by item from the first view to the last; upward flips run
			// from the last view to the first.
			flip(0, true, bForceFlip);
		} else {
			flip(_numTickerViews - 1, false, bForceFlip);
		}
	}

	private void flip(final int itemIdx, final boolean down, final boolean bForceFlip) {
		final CCTickerItemView nextTickerView = tickerViews[currentGroupIdx ^ 1][itemIdx];
		final CCTickerItemView currentTickerView = tickerViews[currentGroupIdx][itemIdx];
		final long flipDuration = (bForceFlip) ? (long)FAST_FLIP_DURATION : (long)FLIP_DURATION;

		final int endIdx = down ? _numTickerViews - 1 : 0;
		final int direction = down ? -90 : 90;
		
		nextTickerView.setVisibility(View.VISIBLE);
		
		// Bring the next items up to this one to front
		for (int idx = itemIdx; idx >= 0; idx--) 
			tickerViews[currentGroupIdx ^ 1][idx].bringToFront();

		final float centerWidth = currentTickerView.getWidth() / 2.0f;
		final float centerHeight = currentTickerView.getHeight() / 2.0f;

		// Flip out of current position
		// Adjust Y center depth so we get better overall ticker appearance
		final float centerYDepth = currentTickerView.getHeight() - currentTickerView.getHeight() * 0.211f;
		flipOut = new Flip3dAnimation(0, direction, centerWidth, centerHeight, centerYDepth);
		// Both halves take two thirds of the duration, and flipIn starts one third in, so they
		// overlap. For example 750 ms gives 500 ms each, with flipIn starting at 250 ms and the
		// item ending at 750 ms.
		flipOut.setDuration(flipDuration - flipDuration/3);
		// Only the last item in the chain keeps its end state.
		flipOut.setFillAfter(itemIdx == endIdx);
		flipOut.setInterpolator(new LinearInterpolator());
		flipOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				final CCTickerItemView[] tickerViews = CCTickerLayout.this.tickerViews[currentGroupIdx];
				final CCTickerItemView tickerView = tickerViews[itemIdx];
				// currentGroupIdx has not swapped yet, since that happens only when the last
				// flipIn ends, so this still hides the outgoing view.
				tickerView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		// Flip new ticker items into view
		final float flipInCenterY = nextTickerView.getHeight() * 0.211f;		// Adjust Y center depth so we get better overall ticker appearance
		final float flipInEndCenterY = nextTickerView.getHeight() / 2.0f;
		flipIn = new Flip3dAnimation(-direction, 0, centerWidth, flipInCenterY, flipInEndCenterY);
		flipIn.setDuration(flipDuration - flipDuration/3);
		flipIn.setStartOffset(flipDuration/3);
		flipIn.setFillAfter(itemIdx == endIdx);
		flipIn.setInterpolator(new LinearInterpolator());
		flipIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (itemIdx == endIdx) {
					// The swap and the end of animating happen only once the final item has
					// flipped in.
					currentGroupIdx ^= 1;
					animating = false;

					if (bForceFlip)
					{
						// After a gesture-forced flip, restarts the periodic timer if it is not
						// already running. start(false) returns early when it is.
						start(false);
					}
				} else {
					int nextItemIdx = down ? itemIdx + 1 : itemIdx - 1;
					// Each item's flip starts when the previous item's flipIn ends, which gives
					// the cascading effect.
					flip(nextItemIdx, down, bForceFlip);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		currentTickerView.startAnimation(flipOut);
		nextTickerView.startAnimation(flipIn);
	}

	private void setupGestureListener (){
		// Gesture detection
		SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
			private boolean allowScroll = false;
			private int mDistY = 0;

			@Override
			public boolean onDown(MotionEvent e) {
				// Each new touch allows one advance and resets the accumulated distance.
				allowScroll = true;
				mDistY = 0;
				return true;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (allowScroll) {
					// Phone portrait drags the whole frame. Other layouts need one finger in
					// landscape or two in portrait to step the ticker.
					if (_portraitView && HardwareCapabilities.isPhone(getContext())) {
						if ((int)distanceY != 0) _scrollDirection = (int)distanceY;

						mDistY += distanceY;
						updateFramePosition(distanceY);
					} else if ((!_portraitView && e2.getPointerCount() == 1) || (_portraitView && e2.getPointerCount() == 2)) {
						if (!animating) {
							float xDist = distanceX;
							float yDist = distanceY;
							// Only mostly vertical drags count. When distanceX is 0 the ratio is
							// infinite, so the drag still passes.
							if (Math.abs(yDist / xDist) > 2) {
								mDistY += distanceY;
								if (Math.abs(mDistY) > tickerViewHeight) {
									boolean goDown = mDistY > 0.0f;
									Log.i(TAG, "Advance ticker down="+goDown);
									// Stop then start restarts the timer, so the next automatic
									// advance comes a full interval after this manual one.
									stop();
									if (animateTicker) {
										advance(!goDown, true);
									}
									start(false);
									// One advance per gesture until the next onDown.
									allowScroll = false;
								}
							}
						}
					}
				}
				return true;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (_portraitView && HardwareCapabilities.isPhone(getContext())) {
					// check if we are truly working vertical axis
					if (Math.abs(velocityY) >= Math.abs(velocityX) * 2.0) {
						Log.i(TAG, "onFling:" + velocityY + " viewHeight:" + tickerViewHeight);
						// The sign is inverted so that it matches the scroll distance convention
						// used by animateFrame().
						_scrollDirection = -(int)velocityY;
						return true;
					}
				}

				return false;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (_portraitView && !animating) {
					Log.i(TAG, "onDoubleTap:" );
					stop();
					if (animateTicker) {
						advance(true, true);
					}
					start(false);
					return true;
				}

				return false;
			}
		};
		gestureDetector = new GestureDetector(this.getContext(), gestureListener);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release after a phone drag or fling snaps the frame. This runs even while paused.
		if (event.getAction() == MotionEvent.ACTION_UP && _scrollDirection != 0)
			animateFrame();

		if (_isPaused) {
			return true;
		}
		return gestureDetector.onTouchEvent(event);
	}

	public boolean isAnimationEnabled() {
		return animationEnabled;
	}
	public void setAnimationEnabled(boolean state) {
		this.animationEnabled = state;
	}
	
	/**
	 * This is the advance interval in ms, so a larger value means a slower ticker. setUpdateIntervalMs
	 * truncates to whole ms.
	 */
	public float getUpdateIntervalMs() {
		return _tickerUpdateInterval;
	}
	public void setUpdateIntervalMs(float intervalMs) {
		_tickerUpdateInterval = (int)intervalMs;
	}


	private void bounceFrame() {
		// With 3 rows of 30 px, endPos is 60 and bouncePos is 45. The frame rises to 45 in 400 ms,
		// then drops back to 60 with a bounce.
		int endPos = (_numTickerRows - 1) * tickerViewHeight;
		int bouncePos = endPos - tickerViewHeight / 2;
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();

		ValueAnimator slideUpAnim = ValueAnimator.ofInt(params.topMargin, bouncePos);
		slideUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				params.topMargin = (int) valueAnimator.getAnimatedValue();
				requestLayout();
			}
		});
		slideUpAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ValueAnimator slideDownAnim = ValueAnimator.ofInt(params.topMargin, endPos);
				slideDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						params.topMargin = (int) valueAnimator.getAnimatedValue();
						requestLayout();
					}
				});
				slideDownAnim.setInterpolator(new BounceInterpolator());
				slideDownAnim.setDuration(800);
				slideDownAnim.setStartDelay(400);
				slideDownAnim.start();
			}
		});
		slideUpAnim.setDuration(400);
		slideUpAnim.start();
	}

	private void animateFrame() {
		if (_scrollDirection == 0) return;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		int startPos = 0;
		int endPos = (_numTickerRows - 1) * tickerViewHeight;
		Log.i(TAG, "animateFrame: " + _scrollDirection + " viewPos: " + params.leftMargin + "," + params.topMargin);

		// A frame already resting at either end is left alone.
		if (params.topMargin != 0 && params.topMargin != endPos) {
			int targetPos = (_scrollDirection > 0) ? endPos : startPos;
			final RelativeLayout.LayoutParams localParams = (RelativeLayout.LayoutParams)getLayoutParams();
			// Only the collapsed end position, where one row shows, advances one item at a time.
			_singleItemAdvance = (targetPos == endPos) ? true : false;

			ValueAnimator slideAnim = ValueAnimator.ofInt(localParams.topMargin, targetPos);
			slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					localParams.topMargin = (int) valueAnimator.getAnimatedValue();
					requestLayout();
				}
			});
			slideAnim.setDuration(500);
			slideAnim.start();
		}

		// Clears the direction so a later release does not snap again.
		_scrollDirection = 0;
	}

	private void updateFramePosition(float scrollDist) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		Log.i(TAG, "onScroll2: " + scrollDist + " viewPos: " + params.leftMargin + "," + params.topMargin);

		// Scrolling up, a positive distance, moves the frame toward 0. The result is clamped to
		// the range 0 to (rows - 1) * row height.
		float viewPos = params.topMargin - scrollDist;
		float startPos = 0;
		float endPos = (_numTickerRows - 1) * tickerViewHeight;
		if (viewPos < startPos)
			viewPos = startPos;
		if (viewPos > endPos)
			viewPos = endPos;
		_singleItemAdvance = (viewPos == endPos) ? true : false;

		// Perform the simple scroll -- (only support vertical scroll)
		params.topMargin = (int)viewPos;
		setLayoutParams(params);
	}

	public void onPause(boolean isPaused) {
		_isPaused = isPaused;
		if (_isPaused) {
			stop();
		} else {
			start(false);
		}
	}

	// Methods to control start/stop of animated ticker
	public void start() {
		start(true);
	}
	private void start(boolean bounce) {
		// Perform the ticker frame bounce on phones
		if (bounce && _portraitView && HardwareCapabilities.isPhone(this.getContext())) {
			bounceFrame();
		}
		// The bounce runs even if the ticker is already running; the timer is never posted twice.
		if (enabled) return;
		enabled = true;
		tickerUpdateHandler = new Handler();
		tickerUpdateHandler.post(new Runnable() {
			// The first movement forward on the ticker does not perform the animation (just to see the current view)
			boolean firstRun = true;
			@Override
			public void run() {
				if (!firstRun) {
					advance(true, false);
				}
				firstRun = false;
				// The interval is read on every run, so setUpdateIntervalMs takes effect from the next tick.
				tickerUpdateHandler.postDelayed(this, _tickerUpdateInterval);
			}
		});
	}

	public void stop() {
		enabled = false;
		if (tickerUpdateHandler != null) {
			// Removes both pending and repeating ticks. The handler is dropped so start() creates
			// a new one.
			tickerUpdateHandler.removeCallbacksAndMessages(null);
			tickerUpdateHandler = null;
		}
	}
	
	// Iterates over the displayable info items, wrapping around the list once
	private class InfoItemIterator {
		private final String[] items;
		private int currentIdx;
		private int startIdx;
		private boolean firstPass = true;
		private boolean done = false;
		public boolean down;

		public InfoItemIterator(String[] items, int currentIdx, boolean bDown) {
			this.items = items;
			this.down = bDown;
			reset(currentIdx);
		}

		private boolean incrementIdx() {
			// The first call yields the start index itself without moving.
			if (firstPass) {
				firstPass = false;
				return true;
			}

			if (done) return false;

			if (down) {
				// Wraps using tickerItemIds.length, so items must be the same length as
				// tickerItemIds.
				currentIdx = (currentIdx + 1) % tickerItemIds.length;
			} else {
				currentIdx = (currentIdx == 0 ? tickerItemIds.length : currentIdx) - 1;
			}

			if (currentIdx == startIdx) {
				done = true;
				return false;
			}

			return true;
		}

		public boolean next() {
			while (incrementIdx()) {
				// Entries of 2 characters or fewer are skipped as not displayable.
				if (items[currentIdx] != null && items[currentIdx].length() > 2) {
					return true;
				}
			}

			return false;
		}

		public void reset(int idx) {
			// An out-of-range head, for example after the list shrinks, falls back to 0.
			if (idx < 0 || idx >= items.length) idx = 0;
			this.currentIdx = idx;
			startIdx = currentIdx;
			firstPass = true;
			done = false;
		}

		public int getCurrentIdx() {
			return currentIdx;
		}

		@Override
		final public String toString() {
			return items[currentIdx];
		}
	}

	
	
}
