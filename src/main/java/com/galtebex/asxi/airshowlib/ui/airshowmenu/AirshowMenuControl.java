/*
 * Base class for the airshow menu panels that slide in and out. Each panel is a RelativeLayout
 * that moves sideways by its own layout width, keeps touches from reaching the views behind it,
 * and slides out any child panels registered with it. slideIn and slideOut run ObjectAnimators on
 * translationX and set the shared mAnimating flag; onInterceptTouchEvent reads that flag to keep
 * child views from getting touches mid-animation. When an owning AirshowMenu is set, touches
 * report menu interaction to MainApp and reset its timer, and a finished slide-out turns the quick
 * select menu back on. Subclasses supply the refresh and cleanup hooks and use the CSS parser and
 * styling helpers to lay out their contents.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

public abstract class AirshowMenuControl extends RelativeLayout
{
	private static final String TAG = "AirshowMenuControl";
	protected AirshowMenu mAirshowMenu;
	protected final static int MENU_WIDTH = 380;

	/**
	 * Slide animation length in milliseconds, used by both slide in and slide out.
	 */
	private final int m_slideDuration = 850;
	protected ViewGroup m_parent = null;
	protected String twoLetLangId;
	protected ImageButton m_closeButton = null;
	protected CssParser m_cssParser = null;
	protected boolean mAnimating;
	/**
	 * Created in the constructor, so posted runnables run on the looper of the thread that built
	 * the control.
	 */
	private Handler mHandler;
	OnClickListener m_closeButtonListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			closeButtonClicked();
		}
	};
	/**
	 * Panels registered through addChild; slideOut and BringToFront also act on each of them.
	 */
	private ArrayList<AirshowMenuControl> children = new ArrayList<AirshowMenuControl>();
	/**
	 * Stored in a field so the slide-out end runnable, which runs later, sees the value passed to
	 * slideOut.
	 */
	private boolean mEnableQS = true;

	public AirshowMenuControl(final ViewGroup parent, Context context,
							  AirshowMenu airshowMenu)
	{
		super(context);
		m_parent = parent;
		twoLetLangId = LanguageUtilities.getLanguageTwoLett();
		mAirshowMenu = airshowMenu;
		mHandler = new Handler();
		initParser();
		// prevent touch events from leaking through
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the panel closes it without sliding. Every other event is
				// consumed so it never reaches views behind the panel, and it resets the menu
				// timer.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					close();
					return false;
				}
				else {
					AirshowMenuControl.this.onTouch();
					return true;
				}
			}
		});
	}

	public AirshowMenuControl(ViewGroup parent, Context context) {
		this(parent, context, null);
		// A panel without a menu starts hidden; setOffscreen does nothing while no layout params
		// are set yet.
		close();
	}

	public void slideIn() {
		// Only an INVISIBLE panel slides in, so a call while it is already shown does nothing.
		if (getVisibility() == View.INVISIBLE) {
			mAnimating = true;
			float width = getLayoutParams().width;
			// Starts shifted right by its own width and moves to zero: for a 380 px wide panel,
			// translationX goes from 380 to 0 over 850 ms.
			ObjectAnimator anim = ObjectAnimator.ofFloat(AirshowMenuControl.this, "translationX", width, 0);
			anim.setDuration(m_slideDuration);
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					SetVisibility(true);					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The flag is cleared through the handler, after the animation callback has
					// returned.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mAnimating = false;
						}
					});
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

			});
			anim.start();
		}		
	}

	public void slideOut() {
		slideOut(true);
	}

	public void slideOut(boolean enableQS) {
		mEnableQS = enableQS;
		// Children slide out first, each with quick select re-enabled, whether or not this panel
		// is visible.
		for (AirshowMenuControl child : children) {
			child.slideOut();
		}
		// Only a visible panel animates; a hidden one changes nothing but the stored enableQS
		// flag.
		if (getVisibility() == View.VISIBLE) {
			mAnimating = true;
			setGravity(Gravity.RIGHT);
			float width = getLayoutParams().width;
			ObjectAnimator anim = ObjectAnimator.ofFloat(AirshowMenuControl.this, "translationX", 0, width);
			anim.setDuration(m_slideDuration);
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Quick select is turned back on only for panels owned by a menu, and
							// only when the caller allowed it.
							if ((mAirshowMenu != null) && mEnableQS) {
								MainApp.getQuickSelectMenu().setEnabled(true);
							}
							mAnimating = false;
							SetVisibility(false);
							onSlideOutAnimationEnd();
						}
					});
					// close runs at once inside the callback. The posted runnable runs afterwards:
					// it clears the flag, hides the panel again and calls the subclass hook.
					close();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

			});
			anim.start();
		}
	}

	public void SetVisibility(boolean showLayout) {
		if (!showLayout) {
			setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);			
		}
	}

	public void BringToFront() {
		bringToFront();			
		for (AirshowMenuControl child : children) {
			child.bringToFront();
		}
	}

	public boolean isAnimating() {
		return mAnimating;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mAirshowMenu != null) {
			MainApp.menuInteraction(mAirshowMenu);
		}
		// Returning true while animating takes the event away from child views, so buttons can't
		// be pressed mid-slide.
		if (mAnimating) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	protected void close() {
		setVisibility(View.INVISIBLE);
		setOffscreen();
	}

	private void setOffscreen() {
		RelativeLayout.LayoutParams lp =
		        (RelativeLayout.LayoutParams) getLayoutParams();
		if (lp != null) {
			// The left margin lines the panel's right edge up with the parent's right edge: a 1280
			// px parent and a 380 px panel give a left margin of 900.
			lp.setMargins(m_parent.getWidth() - lp.width, 0, 0, 0);
			setLayoutParams(lp);
		}
	}
	
	private void closeButtonClicked() {
		StateEngine.onTouch(true);
		if (mAirshowMenu != null) {
			// A panel owned by a menu lets the menu close it. A standalone panel slides itself
			// out, which leaves quick select alone because mAirshowMenu is null.
			mAirshowMenu.close();
		} else {
			slideOut();
		}
	}
	
	private void initParser() {
		try {
			m_cssParser = Utilities.getMultiLanguageParser(MainApp.getAppContext(), "airshow_menu");
			if (m_cssParser == null) {
				Log.e(TAG, "Failed to load parser for airshow_menu");
			}
		} catch (Exception e) {
			Log.e(TAG, "getParser failed with exception: %s", e.getMessage());
			// On any failure the parser stays null, so subclasses must check m_cssParser before
			// using it.
			m_cssParser = null;
		}
	}

	/**
	 * Called when slide-out animation has ended.
	 */
	protected abstract void onSlideOutAnimationEnd();

	public void open() {
		slideIn();
	}


	public View getCabinRemoteButton() {
		return null;
	}

	public View getCabinRemoteButtonTabNavHighlight() {
		return null;
	}

	public abstract void refreshViewsList();

	public abstract void refreshViews();

	public abstract void cleanup();

	protected void createCloseButton(int id, String imagefile, Rectangle rect) {

		// The button is optional; if there is no view with this id, nothing is set up.
		m_closeButton = (ImageButton) findViewById(id);
		if (m_closeButton !=null)
		{
			m_closeButton.setOnClickListener(m_closeButtonListener);

			if (rect != null) {

				// The button must sit in a LinearLayout, because its params are cast to
				// LinearLayout.LayoutParams.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_closeButton.getLayoutParams();
				params.width = rect.getWidth();
				params.height = rect.getHeight();
				params.topMargin = rect.getY();
			}
			// The native side turns the image name into a file path, and the drawable is decoded
			// from that file.
			String AppFolder = NativeInterface.getResource(imagefile, true);
			BitmapDrawable icons = new BitmapDrawable(getContext()
					.getResources(), AppFolder);
			m_closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			m_closeButton.setBackground(icons);
		}

	}

	protected void setTextResource(View view, int id, FontRecordInfo header,
			Rectangle header_rect, AirshowEnum.InfoID infoid) {

		// The view must hold a TextView with this id: setFontInfo ignores null, but setText below
		// would not.
		TextView tv = (TextView) view.findViewById(id);
		setFontInfo(tv, header, header_rect);

		String string = NativeInterface.getInfoSpelling(infoid.getId());
		// Falls back to the enum's own name when no spelling is found, then shows the text in
		// upper case.
		if (string == null || string.length() == 0) {
			string = infoid.getName();
		}
		tv.setText(string.toUpperCase());
	}

	protected void setFontInfo(TextView tv, FontRecordInfo header,
			Rectangle header_rect) {
		if (tv == null) return;
		if (header_rect != null) {
			tv.setWidth(header_rect.getWidth());
			tv.setMinWidth(header_rect.getWidth());
			tv.setHeight(header_rect.getHeight());
			tv.setMinHeight(header_rect.getHeight());
			ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
			// Position margins are applied only under LinearLayout or ConstraintLayout parents;
			// other parents get the size only.
			if(layoutParams instanceof LinearLayout.LayoutParams){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
				params.topMargin = header_rect.getY();
				params.leftMargin = header_rect.getX();
				tv.setLayoutParams(params);
				tv.requestLayout();
			}else if(layoutParams instanceof ConstraintLayout.LayoutParams){
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
				params.topMargin = header_rect.getY();
				params.leftMargin = header_rect.getX();
				tv.setLayoutParams(params);
				tv.requestLayout();
			}
		}

		if (header != null) {
			tv.setTypeface(Utilities.getTypeFace(header));
			// A zero colour or size counts as unset and keeps the view's current value. The size
			// is in scaled pixels, the TextView default unit.
			if (header.getFontColor() != 0) {
				tv.setTextColor(header.getFontColor());
			}
			if (header.getFontSize() != 0) {
				tv.setTextSize(header.getFontSize());
			}
		} else {
			Log.d(TAG, "SettingsMenu - no font for header from css");
		}
	}

	protected BitmapDrawable getViewIconDrawable(String name, String folder) {
		BitmapDrawable icons = null;
		if (name != null) {
			String filename = null;
			if (folder != null) {
				// The folder is joined by plain concatenation, so it must end with a separator.
				// The result is null when name or folder is null.
				filename = folder + name;
				File file = new File(filename);
				if (!file.exists()) {
					filename = null;
				}
			}
			if ((filename == null) && (folder != null)) {
				filename = folder + name;
			}
			if (filename != null) {
				icons = Util.getBitmapDrawableFile(getContext(), filename);
			}
		}

		return icons;
	}

	protected float getPercentValue(int value) {

		MathContext mc = new MathContext(10, RoundingMode.HALF_EVEN);
		// Goes through the float's string form so the division is done in decimal: 45 gives "45.0"
		// divided by 100, which is 0.45.
		BigDecimal big = new BigDecimal(Float.toString(value)).divide(
				new BigDecimal(100), mc);
		return big.floatValue();

	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
		int px = Math.round(dp * (displayMetrics.density));
		return px;
	}	

	public void addChild(AirshowMenuControl child) {
		children.add(child);
	}

	public void onTouch() {
		if (mAirshowMenu != null) {
			// Each touch keeps the owning menu open by restarting its timer.
			MainApp.resetMenuTimer(mAirshowMenu);
		}
	}
}
