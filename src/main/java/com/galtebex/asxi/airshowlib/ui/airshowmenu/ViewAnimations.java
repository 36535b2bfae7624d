/*
 * Static helpers build and immediately start view animations: scale, fade, translate, and fade
 * combined with translate. Each applies the given duration, repeat count and repeat mode (REVERSE
 * when reverse is true, otherwise RESTART) and attaches the listener. These are view animations,
 * so they change only how the view is drawn, not its layout or touch area.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {
	/**
	 * No fill-after is set, so the view is drawn at its original scale once the animation ends.
	 * With reverse and a repeat count of 1, it scales out and then back.
	 */
	public static void addScale(View view, float interpolationFactor, float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, final int ms_duration, final int repeat_count, boolean reverse, Animation.AnimationListener listener) {
		ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
		animation.setDuration(ms_duration);
		animation.setRepeatCount(repeat_count);
		animation.setInterpolator(new AccelerateInterpolator(interpolationFactor));
		animation.setAnimationListener(listener);
		animation.setRepeatMode(reverse? Animation.REVERSE : Animation.RESTART);
		view.startAnimation(animation);
	}

	public static void fade(View view, float fromAlpha, float toAlpha, final int ms_duration, final int repeat_count, boolean reverse, Animation.AnimationListener listener) {
		AlphaAnimation a = new AlphaAnimation(fromAlpha, toAlpha);
		a.setDuration(ms_duration);
		a.setRepeatMode(reverse ? Animation.REVERSE : Animation.RESTART);
		a.setRepeatCount(repeat_count);
		// Fill-after keeps the final alpha once the animation ends; for example, a fade from 1 to
		// 0 leaves the view drawn invisible.
		a.setFillAfter(true);
		a.setAnimationListener(listener);
		view.startAnimation(a);
	}

	public static void translate(View view, float fromX, float toX, float fromY, float toY, int ms_duration, int repeat_count, boolean reverse, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(ms_duration);
		animation.setRepeatCount(repeat_count);
		animation.setRepeatMode(reverse? Animation.REVERSE : Animation.RESTART);
		// Fill-after keeps the view drawn at its final offset once the animation ends.
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	public static void fadeTranslate(View view, float interpolationFactor, float fromAlpha, float toAlpha, float fromX, float toX, float fromY, float toY, int ms_duration, int repeat_count, boolean reverse, Animation.AnimationListener listener) {
		// Passing true makes the set's interpolator apply to both child animations.
		AnimationSet animationSet = new AnimationSet(true);

		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(ms_duration);
		animation.setRepeatCount(repeat_count);
		animation.setRepeatMode(reverse? Animation.REVERSE : Animation.RESTART);
		// Only the translation sets fill-after; the alpha animation does not.
		animation.setFillAfter(true);
		animationSet.addAnimation(animation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(ms_duration);
		alphaAnimation.setRepeatMode(reverse ? Animation.REVERSE : Animation.RESTART);
		alphaAnimation.setRepeatCount(repeat_count);
		animationSet.addAnimation(alphaAnimation);

		// A negative factor selects linear timing; zero or more gives an accelerating curve with
		// that factor.
		if (interpolationFactor >= 0) {
			animationSet.setInterpolator(new AccelerateInterpolator(interpolationFactor));
		} else {
			animationSet.setInterpolator(new LinearInterpolator());
		}
		animationSet.setAnimationListener(listener);
		view.startAnimation(animationSet);
	}
}
