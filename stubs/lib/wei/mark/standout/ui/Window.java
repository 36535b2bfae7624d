// Stand-in for the StandOut floating-window library (not served by any registry here): one window
// shown by a StandOutWindow, with an editor that resizes and moves it.
package wei.mark.standout.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

public class Window extends FrameLayout {
	private final StandOutWindow mContext;
	private final int mId;
	private ValueAnimator mMove;

	public Window(StandOutWindow context, int id) {
		super(context);
		mContext = context;
		mId = id;
	}

	public Editor edit() {
		return new Editor();
	}

	/** Changes to the window's size and position, applied by commit. */
	public class Editor {
		private final WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) getLayoutParams();
		private boolean mMoved;
		private int mX, mY;

		public Editor setSize(int width, int height) {
			mParams.width = width;
			mParams.height = height;
			return this;
		}

		public Editor setPosition(int x, int y) {
			mMoved = true;
			mX = x;
			mY = y;
			return this;
		}

		/** Applies the size at once; the move slides over the service's move animation duration. */
		public void commit() {
			if (mMove != null)
				mMove.cancel();
			final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int duration = mMoved ? mContext.getMoveAnimationDuration(mId) : 0;
			if (mMoved && duration > 0) {
				final int fromX = mParams.x, fromY = mParams.y, toX = mX, toY = mY;
				mMove = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
				mMove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float f = animation.getAnimatedFraction();
						mParams.x = fromX + Math.round((toX - fromX) * f);
						mParams.y = fromY + Math.round((toY - fromY) * f);
						if (isAttachedToWindow())
							wm.updateViewLayout(Window.this, mParams);
					}
				});
				mMove.start();
			} else if (mMoved) {
				mParams.x = mX;
				mParams.y = mY;
			}
			wm.updateViewLayout(Window.this, mParams);
		}
	}
}
