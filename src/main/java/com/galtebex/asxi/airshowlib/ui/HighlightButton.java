package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galtebex.asxi.airshowlib.R;

/**
 * Button that adds three custom drawable states, so a state list drawable can style highlighted,
 * toggled and disabled-image looks.
 */
public class HighlightButton extends Button {
  // Custom drawable states for custom selection handling.
  private static final int[] STATE_HIGHLIGHTED = { R.attr.state_highlighted };
  private static final int[] STATE_TOGGLED = { R.attr.state_toggled };
  private static final int[] STATE_DISABLED = { R.attr.state_disabled };

  private boolean mIsHighlighted = false;
  private boolean mIsToggled = false;
  private boolean mIsDisabled = false;

  public HighlightButton(Context context) {
    super(context);
  }

  public HighlightButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HighlightButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * extraSpace + 3 reserves one slot for each custom state that may be merged. Adding another
   * state needs this count raised as well.
   */
  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    //get new drawable states of parent class, with room for the custom states
    int[] states = super.onCreateDrawableState(extraSpace + 3);

    if (mIsHighlighted) {
      // merge method acts like a logical OR operation.
      mergeDrawableStates(states, STATE_HIGHLIGHTED);
    }
    if (mIsToggled) {
      // merge method acts like a logical OR operation.
      mergeDrawableStates(states, STATE_TOGGLED);
    }

    if (mIsDisabled) {
      // merge method acts like a logical OR operation.
      mergeDrawableStates(states, STATE_DISABLED);
    }

    return states;
  }

  /**
   * Only stores the flag. The drawable picks it up the next time the drawable state is rebuilt,
   * for example after refreshDrawableState().
   */
  public void setHighlighted(boolean highlighted) {
    mIsHighlighted = highlighted;
  }

  public void setToggled(boolean toggled) {
    mIsToggled = toggled;
  }

  /**
   * Drives only the custom disabled image state; the View's own enabled flag is not changed.
   */
  public void setDisabledImage(boolean disabled) {
    mIsDisabled = disabled;
  }

  public boolean getDisabled() {
    return mIsDisabled;
  }

  public boolean getToggled() {
    return mIsToggled;
  }
}
