/*
 * Turns a horizontal scroll view into a pager that moves in steps of its own measured width and
 * always comes to rest on a whole page. setViews must be called first: it wraps the given views in
 * one horizontal row, records the page count, and installs the touch listener and gesture detector
 * that the touch path relies on. A fling moves one page, a release without a fling rounds to the
 * nearest page, and a layout change or setActiveView scrolls back to the current page. Each of
 * these stores the page in nActiveFeature, scrolls to index times width, and tells the listener if
 * one is set.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;

public class ASXiSnapScrollView extends HorizontalScrollView {

	private GestureDetector gestureDetector;

	/**
	 * Stays 0 until setViews gets a non-empty list, so until then setActiveView rejects every
	 * index.
	 */
	private int nItemCount = 0;
	/**
	 * Current page index, shared by the layout, touch, fling and setActiveView paths.
	 */
	private int nActiveFeature = 0;
	/**
	 * Only the constructor taking a listener sets this; the other constructors leave it null, so
	 * no snap is reported.
	 */
	ASXiSnapScrollListener theClient = null;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so onLayout does not move the view
	 * while a finger is dragging it.
	 */
	private boolean touchInProgress = false;

	/**
	 * Minimum horizontal travel in pixels, and below it the minimum horizontal fling velocity,
	 * that onFling needs before it treats a gesture as a page swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	private static final String TAG = "ASXiSnapScrollView";

	public ASXiSnapScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ASXiSnapScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ASXiSnapScrollView(Context context, ASXiSnapScrollListener listener) {

		super(context);
		
		this.theClient = listener;
	}

	/**
	 * Re-snaps only after a layout that changed this view's bounds, so the offset stays a whole
	 * multiple of the new width; page 2 at width 800 scrolls to 1600.
	 */
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b)
	{	
		super.onLayout(changed, l, t, r, b);
		if (!touchInProgress && changed) {
			int scrollWidth = getMeasuredWidth();
			smoothScrollTo(nActiveFeature * scrollWidth, 0);

			if (this.theClient != null) {
				this.theClient.onSnapTo(nActiveFeature);
			}
		}
	}

	
	/**
	 * An index outside 0 to nItemCount-1 returns false and changes nothing; with 3 pages, index 3
	 * is rejected.
	 */
	public boolean setActiveView(int index)
	{
		if (index >= 0 && index < nItemCount) {
			nActiveFeature = index;
			
			int scrollWidth = getMeasuredWidth();
			smoothScrollTo(nActiveFeature * scrollWidth, 0);

			if (this.theClient != null) {
				this.theClient.onSnapTo(nActiveFeature);
			}
			return true;
		}

		return false;
	}

	/**
	 * An empty list returns before the row, touch listener or detector are created.
	 */
	public void setViews(
		ArrayList<View> list)
	{
		// Don't do anything if there are no views to display
		
		if (list.size() == 0)
			return;
				
		// LinearLayout used as the root view for the scroller.
		LinearLayout linearLayout = 
			new LinearLayout(getContext());
		
		linearLayout.setLayoutParams(
			new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(linearLayout);

		// Add all the views for the item pager
		for (int i = 0, len = list.size(); i < len; i++) {
			linearLayout.addView(list.get(i));
		}

		// Set the original selected index
		nItemCount = list.size();
		
		// In right-to-left languages the row starts on its last page instead of page 0.
		if (LanguageUtilities.isRightToLeft()) {
			nActiveFeature = nItemCount - 1;
		}

		// Implement an onTouch event listener for the 
		// HorizontalScrollView
		
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					touchInProgress = true;
					break;

				case MotionEvent.ACTION_CANCEL:

					touchInProgress = false;
					break;

				case MotionEvent.ACTION_UP:

					touchInProgress = false;
					break;

				default:
					break;
				}

				// A fling the detector consumes ends the event here; otherwise a release or cancel
				// falls through to rounding.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					// snaps to the appropriate view
					int scrollX = getScrollX();
					int width = v.getMeasuredWidth();
					
					// Rounds to the nearest page: with width 1000, scrollX 1600 gives
					// (1600+500)/1000 = 2 and snaps to 2000, while scrollX 1400 gives 1.
					nActiveFeature = (scrollX + (width / 2)) / width;
					int scrollWidth = nActiveFeature * width;
					smoothScrollTo(scrollWidth, 0);
					
					if (theClient != null) {
						theClient.onSnapTo(nActiveFeature);
					}
					
					return true;
				} else {
					return false;
				}
			}
		});

		gestureDetector = new GestureDetector(getContext(),
				new ASXiGestureDetector());
	}

	/**
	 * Each qualifying fling moves exactly one page, clamped to 0 to nItemCount-1; a finger moving
	 * left advances the index.
	 */
	class ASXiGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int scrollWidth = getMeasuredWidth();
					// On the last page a leftward fling still returns true and re-snaps to the
					// same page.
					nActiveFeature = (nActiveFeature < (nItemCount - 1)) ? nActiveFeature + 1
							: nItemCount - 1;

					int scrollX = nActiveFeature * scrollWidth;
					smoothScrollTo(scrollX, 0);
					
					if (theClient != null) {
						theClient.onSnapTo(nActiveFeature);
					}
					return true;
				} 
				
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int scrollWidth = getMeasuredWidth();
					nActiveFeature = (nActiveFeature > 0) ? nActiveFeature - 1
							: 0;
					
					int scrollX = nActiveFeature * scrollWidth;
					smoothScrollTo(scrollX, 0);
					
					if (theClient != null) {
						theClient.onSnapTo(nActiveFeature);
					}
					return true;
				}
			} catch (Exception e) {
				Log.e("ASXiSnapScrollViewASXiGestureDetector:Fling", "Exception: %s", e.getMessage());
			}
			// A fling under either threshold, or one that threw, is reported unhandled, so the
			// touch listener rounds to the nearest page on release.
			return false;
		}
	}
}
