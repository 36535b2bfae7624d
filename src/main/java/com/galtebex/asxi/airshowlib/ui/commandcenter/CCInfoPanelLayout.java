/*
 * Shows departure and destination city details as two panels stacked in the same spot, with one
 * visible at a time and a row of dots marking which one. Flight data goes from update through
 * updateFlightData into populateInfoPanel, which fills each panel from NativeInterface georef
 * queries and rewrites a text only when it has changed. The user switches panels by dragging (raw
 * X in landscape, negated raw Y in portrait) or through tabNavSelect, which crossfades. The shared
 * animating and _isPaused flags block data refreshes and new switches during a drag, an animation
 * or a pause. init must run after construction to show the first panel, and it runs again on
 * language or unit changes.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Layout for the command center info panel. Contains two views for Departure and Destination info.
 */
@SuppressLint("ViewConstructor")
public class CCInfoPanelLayout extends RelativeLayout implements StateChangeListener {
    private final static String TAG = "Airshow";

    /**
     * Raw pointer coordinate at touch-down minus the current panel's left margin, so a drag that
     * starts on a panel already offset continues from that offset instead of jumping.
     */
    private int mouseAnchorX;

    /**
     * Index 0 holds the departure panel and index 1 the destination panel; the XOR-with-1 toggles
     * used throughout rely on there being exactly these two entries.
     */
    private ArrayList<CCInfoPanelView> infoPanelViews;
    /**
     * One dot per panel, in the same order as infoPanelViews, so a panel index also selects its
     * dot.
     */
    private ArrayList<ImageView> arrIndicators;

    private CCInfoPanelView deptView;
    private CCInfoPanelView destView;

    /**
     * Unselected and selected dot images; updateCurrentViewIndex swaps between them.
     */
    private Bitmap bmpIndicator;
    private Bitmap bmpIndicatorSelected;

    private boolean _isPaused = false;

    /**
     * Index of the visible panel, only ever 0 or 1; currentViewIdx ^ 1 gives the other panel.
     */
    private int currentViewIdx = 0;

    private Bitmap bmpSeparator;

    // Several methods cannot be done if this animation is happening
    private boolean animating = false;
    /**
     * Set by start and cleared by stop; its only effect is to keep a repeated start from
     * refreshing again.
     */
    private boolean enabled = false;
    private boolean _portraitView = false;

    public CCInfoPanelLayout(Context context, CssParser parser, boolean portraitView) {
        super(context);
        _portraitView = portraitView;
        String language = LanguageUtilities.getLanguageTwoLett();

        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);

        // The separator line is drawn only in the landscape command center layout, not in
        // portrait.
        if (!_portraitView) {
            Rectangle overallBounds = parser.getBoxInfo(language, "CityInfoSeparatorLine");

            bmpSeparator = ImageCache.getBitmap(NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "info_panel_hairline.png", true));

            ImageView imgSeparator = Utilities.createImageView(context, bmpSeparator, overallBounds);
            addView(imgSeparator);
        }

        infoPanelViews = new ArrayList<>();

        // Both panels get identical parent-filling params pinned top-left, so they overlap
        // exactly; swipes move them apart by changing leftMargin and rightMargin together. Both
        // start hidden until init makes one visible.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        deptView = new CCInfoPanelView(context, parser, _portraitView);
        addView(deptView, params);
        deptView.setVisibility(GONE);
        infoPanelViews.add(deptView);

        LayoutParams destParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        destParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        destParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        destView = new CCInfoPanelView(context, parser, _portraitView);
        addView(destView, destParams);
        destView.setVisibility(GONE);
        infoPanelViews.add(destView);

        Rectangle infoBounds = parser.getBoxInfo(language, "InfoPanelLayout");
        Rectangle overallIndicatorBounds = parser.getBoxInfo(language, "CityInfoIndicator");
        Rectangle overallIndicatorGapBounds = parser.getBoxInfo(language, "CityInfoIndicatorGap");

        // The resource folder depends on orientation; the bitmaps kept here are applied later by
        // updateCurrentViewIndex.
        if (_portraitView) {
            bmpIndicator = ImageCache.getBitmap(NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "slider-dots-empty.png", true));
        } else {
            bmpIndicator = ImageCache.getBitmap(NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_default.png", true));
        }
        if (_portraitView) {
            bmpIndicatorSelected = ImageCache.getBitmap(NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "slider-dots-selected.png", true));
        } else {
            bmpIndicatorSelected = ImageCache.getBitmap(NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_selected.png", true));
        }

        arrIndicators = new ArrayList<>(infoPanelViews.size());

        // Centers the dot row in the panel width: the total width minus all dots and the gaps
        // between them, halved. With width 200, dots 10 wide, gaps 6 and two panels, (200 - 20 -
        // 6) / 2 = 87, so the dots sit at 87 and 103.
        int indicatorLeft = (int)(((float)infoBounds.getWidth() - (float)overallIndicatorBounds.getWidth() * (float)infoPanelViews.size() -
                (float)overallIndicatorGapBounds.getWidth() * (float)(infoPanelViews.size() - 1.0f)) / 2.0f);
        for (int i = 0; i < infoPanelViews.size(); i++) {
            ImageView imgIndicator;
            if (_portraitView) {
                imgIndicator = Utilities.createImageView(context, NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "slider-dots-empty.png", true), overallIndicatorBounds);
            } else {
                imgIndicator = Utilities.createImageView(context, NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_default.png", true), overallIndicatorBounds);
            }
            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) imgIndicator.getLayoutParams();
            indicatorParams.leftMargin = indicatorLeft;
            imgIndicator.setLayoutParams(indicatorParams);
            indicatorLeft += overallIndicatorBounds.getWidth() + overallIndicatorGapBounds.getWidth();

            // Every dot starts with the unselected image; only the first is switched to selected,
            // matching currentViewIdx starting at 0.
            if (i == 0) {
                imgIndicator.setImageBitmap(bmpIndicatorSelected);
            }

            addView(imgIndicator);
            arrIndicators.add(imgIndicator);
        }

        // Registration lets onStateChanged run init and update again when language or unit
        // settings change.
        StateEngine.registerListener(this);
    }

    /**
     * Puts the layout into a known state: departure panel visible with no offset and full opacity,
     * destination hidden, first dot selected, labels reloaded from native spellings and every
     * value cleared. The time phase is set to -1 so that updateTimeOfDay's change check applies
     * the next phase that differs from it.
     */
    public void init() {
        // Must run before currentViewIdx is read below; it clears the dot at the old index,
        // selects dot 0, then sets the index.
        updateCurrentViewIndex(0);
        infoPanelViews.get(currentViewIdx ^ 1).setVisibility(GONE);
        LayoutParams curParams = (LayoutParams) infoPanelViews.get(currentViewIdx).getLayoutParams();
        curParams.leftMargin = 0;
        curParams.rightMargin = 0;
        infoPanelViews.get(currentViewIdx).setLayoutParams(curParams);
        infoPanelViews.get(currentViewIdx).setAlpha(1.0f);
        infoPanelViews.get(currentViewIdx).setVisibility(VISIBLE);
        Utilities.setText(deptView.cityLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DepartureCity.getId()));

        deptView.cityName.setText("");
        // Distance fields are filled only in landscape; the portrait branches never touch them.
        if (!_portraitView) {
            Utilities.setText(deptView.distanceLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.Distance.getId()));
            deptView.distanceValue.setText("");
            deptView.distanceUnit.setText("");
        }
        deptView.timeValue.setText("");
        deptView.timeUnit.setText("");
        deptView.timeText.setText("");
        deptView.setTimePhase(-1);

        Utilities.setText(destView.cityLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DestinationCity.getId()));

        destView.cityName.setText("");
        if (!_portraitView) {
            Utilities.setText(destView.distanceLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.Distance.getId()));
            destView.distanceValue.setText("");
            destView.distanceUnit.setText("");
        }
        destView.timeValue.setText("");
        destView.timeUnit.setText("");
        destView.timeText.setText("");
        destView.setTimePhase(-1);
    }

    /**
     * Pausing also animates any half-dragged panel back into place, and while _isPaused is set,
     * updates, tab switches and touch drags are ignored.
     */
    void onPause(boolean isPaused) {
        _isPaused = isPaused;
        if (isPaused) {
            animateCancelSwitch();
        }
    }

    /**
     * Skips the refresh during a drag or switch animation so text does not change on panels in
     * motion; the next update call after the animation fills them.
     */
    private void updateFlightData(FlightData flightData) {
        if (animating || _isPaused) {
            return;
        }

        flightData.getDestinationInfo().getGeoRefId();
        flightData.getDepartureInfo().getGeoRefId();

        // -1 and -2 address the departure and destination georefs
        populateInfoPanel(deptView, -1, flightData);
        populateInfoPanel(destView, -2, flightData);
    }

    /**
     * Applies the native time phase to the panel only when it differs from the stored one.
     */
    private void updateTimeOfDay(CCInfoPanelView infoPanelView, int currentGeoRefId) {
        int timePhase = NativeInterface.getTimePhaseAtGeoRef(currentGeoRefId);
        if (timePhase == infoPanelView.getTimePhase()) {
            return;
        }
        infoPanelView.setTimePhase(timePhase);
    }

    /**
     * Fills one panel from the native georef queries for geoRefId; each result is a
     * semicolon-separated string whose field 1 holds the value and field 2, when present, the
     * unit. Texts are compared first and rewritten only on change. With invalid flight data every
     * field is blanked and the phase reset to -1, as in init.
     */
    private void populateInfoPanel(CCInfoPanelView infoPanelView, int geoRefId, FlightData flightData) {
        if (flightData.isValid()) {
            infoPanelView.cityName.setText(NativeInterface.georefGetName(geoRefId));
            if (!_portraitView) {
                // Compute distance
                String distanceToValues = NativeInterface.georefGetDistanceTo(geoRefId, true, true);
                String[] values = distanceToValues.split(";");
                // The unit is taken only when the split yields at least three fields; otherwise
                // the current unit text is kept.
                boolean distanceUnitsChanged = 3 <= values.length && !values[2].equals(infoPanelView.distanceUnit.getText());
                boolean distanceValuesChanged = !infoPanelView.distanceValue.getText().equals(values[1]);
                if (distanceValuesChanged || distanceUnitsChanged) {
                    String distanceValue = StringUtilities.formatNumber(values[1]);
                    infoPanelView.distanceValue.setText(distanceValue);
                    if (distanceUnitsChanged) {
                        infoPanelView.distanceUnit.setText(values[2]);
                    }
                }
            }

            // Compute local time
            String timeAtValues = NativeInterface.georefGetCurrentTime(geoRefId, true, true);

            String[] timeElements = timeAtValues.split(";");
            // && binds tighter than ||, so this reads as: value field present and different, or
            // exactly three fields and the unit different. For "x;10:45;PM" with "10:45" and "AM"
            // shown, only the unit differs, yet both texts are rewritten. A missing unit field
            // clears the unit text.
            if (timeElements.length > 1 && !infoPanelView.timeValue.getText().toString().equalsIgnoreCase(timeElements[1]) ||
                    3 == timeElements.length && !infoPanelView.timeUnit.getText().toString().equalsIgnoreCase(timeElements[2])) {
                infoPanelView.timeValue.setText(timeElements[1]);
                infoPanelView.timeUnit.setText(timeElements.length > 2 ? timeElements[2] : "");
            }

            // Compute date
            String dateAtValues = NativeInterface.georefGetCurrentDate(geoRefId);
            String[] dateValues = dateAtValues.split(";");
            String dateText = getDateString(dateValues);

            // The case-insensitive comparison matches the time check and avoids a redundant
            // setText.
            if (!infoPanelView.timeText.getText().toString().equalsIgnoreCase(dateText)) {
                infoPanelView.timeText.setText(dateText);
            }

            updateTimeOfDay(infoPanelView, geoRefId);
        } else {
            infoPanelView.cityName.setText("");
            if (!_portraitView) {
                infoPanelView.distanceValue.setText("");
                infoPanelView.distanceUnit.setText("");
            }
            infoPanelView.timeValue.setText("");
            infoPanelView.timeUnit.setText("");
            infoPanelView.timeText.setText("");
            infoPanelView.setTimePhase(-1);
        }
    }

    /**
     * Builds the date line from the semicolon fields: null or fewer than three fields gives an
     * empty string. A non-empty field 0 gives field 2, a comma, two spaces, then field 1, so
     * ["a","b","c"] yields "c,  b"; an empty field 0 gives field 1 alone.
     */
    private String getDateString(String[] dateValues) {
        if (dateValues == null || dateValues.length < 3) {
            return "";
        }
        String dateText;
        if (!dateValues[0].equals("")) {
            dateText = String.format(Locale.US,"%s,  %s", dateValues[2], dateValues[1]);
        } else {
            dateText = dateValues[1];
        }
        return dateText;
    }

    /**
     * Takes a fresh FlightData snapshot and passes it through the public update path, so the same
     * animation and pause guards apply.
     */
    private void update() {
        FlightData flightData = new FlightData();
        flightData.update();
        update(flightData);
    }

    public void update(FlightData flightData) {
        if (animating || _isPaused) {
            return;
        }
        updateFlightData(flightData);
    }

    /**
     * A panel counts as fully moved at one third of the layout width; 600 px gives 200. The drag
     * fade, the release decision and the animation durations all scale from this.
     */
    private int getViewMoveThresholdX() {
        return getWidth() / 3;
    }

    /**
     * Must be called before currentViewIdx changes, because it first resets the dot for the
     * still-current index and then selects the dot for nextIdx.
     */
    private void updateCurrentViewIndex(int nextIdx) {
        arrIndicators.get(currentViewIdx).setImageBitmap(bmpIndicator);
        arrIndicators.get(nextIdx).setImageBitmap(bmpIndicatorSelected);
        currentViewIdx = nextIdx;
    }

    /**
     * Crossfade used for tab navigation: the hidden panel is recentered and made transparent but
     * visible, then both fade over 750 ms. End and cancel both hide the old panel and advance the
     * index, so the result is the same whichever way the set stops.
     */
    private void animateAlphaSwitch() {
        final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
        final CCInfoPanelView newView = infoPanelViews.get(currentViewIdx ^ 1);
        LayoutParams curParams = (LayoutParams)newView.getLayoutParams();
        curParams.leftMargin = 0;
        curParams.rightMargin = 0;
        newView.setLayoutParams(curParams);
        newView.setAlpha(0.0f);
        newView.setVisibility(VISIBLE);

        int switchDuration = 750;

        ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofFloat(curView, "alpha", 0.0f);
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofFloat(newView, "alpha", 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimatorOut, alphaAnimatorIn);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // animating is raised here, when the set actually starts; updates and tab switches
                // are refused until end or cancel clears it.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                curView.setVisibility(GONE);
                updateCurrentViewIndex(currentViewIdx ^ 1);

                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                curView.setVisibility(GONE);
                updateCurrentViewIndex(currentViewIdx ^ 1);

                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.setDuration(switchDuration);
        animatorSet.start();
    }

    /**
     * Completes a swipe that passed the halfway mark: the outgoing panel slides on to plus or
     * minus the threshold in the direction it was dragged and fades out, while the incoming one
     * slides to margin 0 and fades in. Alpha and position animators run in parallel with the same
     * duration, but only the alpha set's listener changes state.
     */
    private void animateSwitch() {
        final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
        final CCInfoPanelView newView = infoPanelViews.get(currentViewIdx ^ 1);

        int thresholdX = getViewMoveThresholdX();

        // Pixels still left to the threshold; under 3 the switch is finished at once without
        // animating.
        int dist = thresholdX - Math.abs(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin);
        if (dist < 3) {
            curView.setVisibility(GONE);
            updateCurrentViewIndex(currentViewIdx ^ 1);
            return;
        }

        ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofFloat(curView, "alpha", 0.0f);
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofFloat(newView, "alpha", 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimatorOut, alphaAnimatorIn);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                curView.setVisibility(GONE);
                updateCurrentViewIndex(currentViewIdx ^ 1);

                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                curView.setVisibility(GONE);
                updateCurrentViewIndex(currentViewIdx ^ 1);

                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // The sign of the current margin picks the side: a panel dragged left (negative margin)
        // continues to -thresholdX.
        ValueAnimator viewAnimatorOut = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin,
                ((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin < 0 ? -thresholdX : thresholdX);
        viewAnimatorOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newMarginLeft = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curView.getLayoutParams();
                params.leftMargin = newMarginLeft;
                params.rightMargin = -newMarginLeft;
                curView.setLayoutParams(params);
            }
        });

        // The incoming panel starts from whatever offset the drag left it at, so it continues
        // smoothly to margin 0.
        ValueAnimator viewAnimatorIn = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) newView.getLayoutParams()).leftMargin, 0);
        viewAnimatorIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newMarginLeft = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newView.getLayoutParams();
                params.leftMargin = newMarginLeft;
                params.rightMargin = -newMarginLeft;
                newView.setLayoutParams(params);
            }
        });

        int switchDuration = 500;
        // Duration scales with the distance left. With threshold 200 and a margin of 150, dist is
        // 50 and the duration is 500 * 50 / 200 = 125 ms.
        switchDuration = (int)(((float)dist / (float)thresholdX) * (float)switchDuration);
        animatorSet.setDuration(switchDuration);
        viewAnimatorOut.setDuration(switchDuration);
        viewAnimatorIn.setDuration(switchDuration);
        animatorSet.start();
        viewAnimatorOut.start();
        viewAnimatorIn.start();
    }

    /**
     * Reverses a drag that did not reach the halfway mark, or one interrupted by a pause: the
     * current panel slides back to margin 0 and fades to full opacity, while the other fades out
     * toward half the threshold on its side and is hidden at the end. The index and dots are not
     * changed.
     */
    private void animateCancelSwitch() {
        final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
        final CCInfoPanelView newView = infoPanelViews.get(currentViewIdx ^ 1);

        int thresholdX = getViewMoveThresholdX();

        // How far the current panel is off center; under 3 px it is snapped back and the other
        // panel hidden without animation.
        int dist = Math.abs(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin);
        if (dist < 3) {
            newView.setVisibility(GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curView.getLayoutParams();
            params.leftMargin = 0;
            curView.setLayoutParams(params);
            return;
        }

        ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofFloat(curView, "alpha", 1.0f);
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofFloat(newView, "alpha", 0.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimatorOut, alphaAnimatorIn);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                newView.setVisibility(GONE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                newView.setVisibility(GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        ValueAnimator viewAnimatorOut = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin, 0);
        viewAnimatorOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newMarginLeft = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curView.getLayoutParams();
                params.leftMargin = newMarginLeft;
                params.rightMargin = -newMarginLeft;
                curView.setLayoutParams(params);
            }
        });

        // The other panel moves out to half the threshold on the side its margin already lies on.
        ValueAnimator viewAnimatorIn = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) newView.getLayoutParams()).leftMargin,
                ((RelativeLayout.LayoutParams) newView.getLayoutParams()).leftMargin < 0 ? -thresholdX / 2 : thresholdX / 2);
        viewAnimatorIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newMarginLeft = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newView.getLayoutParams();
                params.leftMargin = newMarginLeft;
                params.rightMargin = -newMarginLeft;
                newView.setLayoutParams(params);
            }
        });

        int switchDuration = 500;
        // Duration is proportional to the offset to undo: a margin of 80 with threshold 200 gives
        // 500 * 80 / 200 = 200 ms.
        switchDuration = (int)(((float)dist / (float)thresholdX) * (float)switchDuration);
        animatorSet.setDuration(switchDuration);
        viewAnimatorOut.setDuration(switchDuration);
        viewAnimatorIn.setDuration(switchDuration);
        animatorSet.start();
        viewAnimatorOut.start();
        viewAnimatorIn.start();
    }

    /**
     * Returning true for every event, including while paused, keeps this view receiving the rest
     * of the gesture after ACTION_DOWN.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_isPaused) {
            // Consume input without moving the views while paused
            return true;
        }

        int thresholdX = getViewMoveThresholdX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN : {
                // Holds off data updates and tab switches for the whole drag; ACTION_UP clears it,
                // and the release animation, if one runs, sets it again when it starts.
                animating = true;

                LayoutParams params = (LayoutParams)infoPanelViews.get(currentViewIdx).getLayoutParams();
                // In portrait the drag axis is the negated raw Y for both orientation values, so
                // both branches use the same anchor formula.
                if (_portraitView) {
                    if (PortraitScreenLayout.m_nOrientation == 1) {
                        mouseAnchorX = (int)-event.getRawY() - params.leftMargin;
                    } else {
                        mouseAnchorX = (int)-event.getRawY() - params.leftMargin;
                    }
                } else {
                    mouseAnchorX = (int)event.getRawX() - params.leftMargin;
                }
                break;
            }

            case MotionEvent.ACTION_UP : {
                animating = false;

                // Check if the view has moved enough for a switch to happen
                if (Math.abs(((LayoutParams) infoPanelViews.get(currentViewIdx).getLayoutParams()).leftMargin) > thresholdX / 2) {
                    animateSwitch();
                } else {
                    animateCancelSwitch();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE : {
                int dist;
                if (_portraitView) {
                    if (PortraitScreenLayout.m_nOrientation == 1) {
                        dist = -(int) event.getRawY() - mouseAnchorX;
                    } else {
                        dist = -(int) event.getRawY() - mouseAnchorX;
                    }
                } else {
                    dist = (int)event.getRawX() - mouseAnchorX;
                }
                final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
                final CCInfoPanelView newView = infoPanelViews.get(currentViewIdx ^ 1);

                // Opacity falls linearly with drag distance and is clamped to 0..1: dist 50 with
                // threshold 200 gives 0.75, and dist 250 gives 0. The incoming panel gets the
                // complement.
                float newAlpha = 1.0f - (float)Math.abs(dist) / (float)thresholdX;
                if (newAlpha < 0.0f) {
                    newAlpha = 0.0f;
                } else if (newAlpha > 1.0f) {
                    newAlpha = 1.0f;
                }

                LayoutParams params = (LayoutParams)curView.getLayoutParams();
                // In portrait with an orientation other than 1, the margin sign is flipped, so the
                // panel moves opposite to the measured distance.
                if (_portraitView) {
                    if (PortraitScreenLayout.m_nOrientation == 1) {
                        params.leftMargin = dist;
                        params.rightMargin = -dist;
                    } else {
                        params.leftMargin = -dist;
                        params.rightMargin = dist;
                    }
                } else {
                    params.leftMargin = dist;
                    params.rightMargin = -dist;
                }
                curView.setLayoutParams(params);
                curView.setAlpha(newAlpha);
                curView.invalidate();

                if (newView.getVisibility() == GONE) {
                    newView.setVisibility(VISIBLE);
                }

                /*
                 * The incoming view sits on the opposite side, offset by half of the
                 * distance still left to the threshold; once the threshold is passed
                 * the offset stays at 0.
                 */
                int nextMargin = Math.max(0, (thresholdX - Math.abs(dist)) / 2);
                // With threshold 200 and dist -50 the offset is 75, so in landscape the incoming
                // panel gets leftMargin 75 and sits to the right while the current one has moved
                // 50 px left.
                params = (LayoutParams)newView.getLayoutParams();
                if (_portraitView) {
                    if (PortraitScreenLayout.m_nOrientation == 1) {
                        params.leftMargin = dist < 0 ? nextMargin : -nextMargin;
                        params.rightMargin = dist < 0 ? -nextMargin : nextMargin;
                    } else {
                        // This orientation mirrors the branch above by swapping which margin
                        // receives the positive offset.
                        params.rightMargin = dist < 0 ? nextMargin : -nextMargin;
                        params.leftMargin = dist < 0 ? -nextMargin : nextMargin;
                    }
                } else {
                    params.leftMargin = dist < 0 ? nextMargin : -nextMargin;
                    params.rightMargin = dist < 0 ? -nextMargin : nextMargin;
                }
                newView.setLayoutParams(params);
                newView.setAlpha(1.0f - newAlpha);
                newView.invalidate();
                break;
            }

            default :
                break;
        }

        return true;
    }

    /**
     * Refreshes once when enabling; repeated calls do nothing until stop clears the flag.
     */
    public void start() {
        if (enabled) {
            return;
        }
        update();
        enabled = true;
    }

    public void stop() {
        enabled = false;
    }

    /**
     * Tab navigation toggles panels with a crossfade, but is ignored mid-drag, mid-animation or
     * while paused.
     */
    public void tabNavSelect() {
        if (animating || _isPaused) {
            return;
        }
        animateAlphaSwitch();
    }

    /**
     * Each setting flag is tested by masking, so any one of language, units or clock units
     * triggers init, which also returns to the departure panel, followed by an update that refills
     * the values in the new format.
     */
    @Override
    public void onStateChanged(ApplicationState appState, int mask) {
        if ((StateChangeListener.ChangeTypes.Settings_Language.getValue() & mask) == StateChangeListener.ChangeTypes.Settings_Language.getValue() ||
            (StateChangeListener.ChangeTypes.Settings_Units.getValue() & mask) == StateChangeListener.ChangeTypes.Settings_Units.getValue() ||
            (StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue() & mask) == StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue()) {
            init();
            update();
        }
    }
}
