package com.galtebex.asxi.airshowlib.ui.ticker;

import com.galtebex.asxi.airshowlib.ui.states.TickerState;

/**
 * Contract for a scrolling ticker view, covering its animation lifecycle, direction, speed and
 * TickerState changes.
 */
public interface TickerViewInterface {

    /**
     * Sets up the view and its scroller.
     */
    void init();

    /**
     * Start the animation.
     */
    void start();

    /**
     * Stop the animation.
     */
    void stop();

    /**
     * Sets the scroll direction.
     *
     * @param direction rtl if true, right to left else, left to right
     */
    void setRightToLeft(boolean direction);

    /**
     * Pauses the scroller.
     */
    void pause();

    /**
     * Resumes the scroller.
     */
    void resume(boolean playAnimation);

    /**
     * Retrieves the speed of the scroller.
     *
     * @return The float speed of the scroller.
     */
    float getUpdateIntervalMs();

    /**
     * Set the speed of the scroller
     *
     * @param intervalMs Interval in ms between ticker advances.
     */
    void setUpdateIntervalMs(float intervalMs);

    /**
     * Refresh the displayed content.
     */
    void refresh();

    /**
     * Set whether to use the default config values rather than user preferences from the app settings
     *
     * @param useDefaults Whether to use defaults or not.
     */
    void setDefaultUnits(boolean useDefaults);

    /**
     * Reports the flag set through setAnimationEnabled.
     */
    boolean isAnimationEnabled();

    /**
     * Stored flag, separate from start, stop, pause and resume, which act on the current
     * animation.
     */
    void setAnimationEnabled(boolean enabled);

	/**
	 * Change the state of the view
	 * @param newState The new state to change to.
	 */
	void changeTickerState(TickerState newState);
}
