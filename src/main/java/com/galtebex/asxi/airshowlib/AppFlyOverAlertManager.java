/*
 * Shows fly-over alerts one at a time and closes each by timer, by click or when flight data
 * changes. FlyOverAlert hands each alert to onAlert, which puts it on the main view on the UI
 * thread and posts an auto-close runnable on the alert itself. Every exit path clears the
 * listeners, animates the alert out, clears the active alert and starts the sequential delay. When
 * that delay ends, mReadyForAlert is set back to true and the next queued alert is requested.
 * mActiveFlyOverAlert and mActiveDelay are shared by the click handlers, the timer and the flight
 * data callback.
 */
package com.galtebex.asxi.airshowlib;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.pois.FlyOverAlert;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;

class AppFlyOverAlertManager implements FlyOverAlert.FlyOverAlertHandler, FlightDataListener {

    /**
     * Autoplay setting that onAlert applies to each new alert and setAutoPlay pushes to the one
     * already on screen.
     */
    private boolean isAutoplay;
    private FlyOverAlert mActiveFlyOverAlert = null;
    /**
     * False from the moment onAlert receives an alert until the sequential delay that follows it
     * has run.
     */
    private boolean mReadyForAlert = true;
    /**
     * Auto-close runnable posted on the active alert view; cancelCloseDelay removes it from that
     * same view.
     */
    private Runnable mActiveDelay = null;

    /**
     * Both registrations must happen before any alert or flight data notice can reach this object
     * through them.
     */
    public void initialize() {
        // Register the alert handler
        FlyOverAlert.setHandler(this);

        // Monitor flight data notifications
        FlightDataNotifier.register(this);
    }

    // Indicate if we are ready to display an alert
    public boolean readyForAlert(){
        return mReadyForAlert;
    }

    // Force the close delay to be cancelled
    public void cancelCloseDelay()  {
        // The runnable was posted on the alert view, so it must be removed through that view. The
        // field itself is not cleared here.
        if (mActiveDelay != null && mActiveFlyOverAlert != null)
        {
            mActiveFlyOverAlert.removeCallbacks(mActiveDelay);
        }
    }

    // Start the delay between sequential alerts
    public void startSequentialDelay()  {
        // Posted on the main view rather than the alert, so cancelCloseDelay does not stop it and
        // it still runs after the alert is removed.
        Runnable nextAlert = new Runnable() {
            @Override
            public void run() {
                Log.d("FlyOverAlert", "Ready to display the next alert");
                // Set before DisplayNextAlert so that readyForAlert already reports true when the
                // next alert is requested.
                mReadyForAlert = true;
                FlyOverAlert.DisplayNextAlert();
            }
        };
        Log.d("FlyOverAlert","Starting sequential delay between alerts");
        int alertSequenctialDelay = MainInitializer.getCustomConfig().getFlyOverAlertConfig().alertSequenctialDelay;
        // postDelayed takes milliseconds, so alertSequenctialDelay from the config is a gap in ms.
        MainApp.getMainView().postDelayed(nextAlert,alertSequenctialDelay);
    }

    public void onAlert(final FlyOverAlert alert) {
        mActiveFlyOverAlert = alert;
        mReadyForAlert = false;
        // An alert without layout params is never shown, but the sequential delay still starts so
        // the queue keeps moving. mReadyForAlert stays false until that delay fires.
        if (alert.getLayoutParams() == null) {
            Log.d("FlyOverAlert", "Unable to display alert due to missing configuration");
            startSequentialDelay();
        } else {
            Log.d("FlyOverAlert", "Displaying alert for georefid: %d",alert.getRecord().geoRefId);
            ((RelativeLayout.LayoutParams)alert.getLayoutParams()).topMargin = MainApp.getMainApp().getTickerMargin();

            // All view changes for the alert are done inside this runnable on the UI thread.
            MainApp.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    MainApp.getMainView().addView(alert);
                    MainApp.getMainApp().setActiveAlert(alert);
                    mActiveFlyOverAlert.animateIn();
                    mActiveFlyOverAlert.setAutoPlay(isAutoplay);

                    // The close control only dismisses the alert. The body click below also moves
                    // the scene to the alert's point of interest.
                    alert.setCloseOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelCloseDelay();
                            alert.setOnClickListener(null);
                            alert.setCloseOnClickListener(null);

                            alert.animateOut(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation a) {
                                    MainApp.getMainView().removeView(mActiveFlyOverAlert);
                                    mActiveFlyOverAlert = null;
                                    MainApp.getMainApp().setActiveAlert(null);
                                }
                                public void onAnimationRepeat(Animation a) {}
                                public void onAnimationStart(Animation a) {}
                            });
                            startSequentialDelay();
                        }
                    });

                    alert.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelCloseDelay();
                            alert.setOnClickListener(null);
                            alert.setCloseOnClickListener(null);

                            alert.animateOut(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation a) {
                                    MainApp.getMainView().removeView(mActiveFlyOverAlert);
                                    mActiveFlyOverAlert = null;
                                    MainApp.getMainApp().setActiveAlert(null);
                                }
                                public void onAnimationRepeat(Animation a) {}
                                public void onAnimationStart(Animation a) {}
                            });

                            // Makes the alert's geoRefId the next rotating POI, then switches to
                            // the RotatingPOI scene in interactive mode.
                            NativeInterface.setNextRotatingPOI(alert.getRecord().geoRefId, "", 0);
                            StateEngine.setPerspective(StateChangeListener.Scenes.RotatingPOI,
                                    StateChangeListener.ViewModes.Interactive);

                            startSequentialDelay();
                        }
                    });

                    MainApp.getMainApp().restoreZOrder(false);

                    mActiveDelay = new Runnable() {
                        public void run() {
                            // The alert may already have been dismissed by a click or a flight
                            // data change. In that case the timer has nothing left to do.
                            if (mActiveFlyOverAlert == null) return;

                            mActiveFlyOverAlert.setOnClickListener(null);
                            mActiveFlyOverAlert.setCloseOnClickListener(null);

                            // On timeout the next delay starts as the fade-out begins, while the
                            // click paths start it after starting the fade-out.
                            startSequentialDelay();
                            alert.animateOut(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation a) {
                                    MainApp.getMainView().removeView(mActiveFlyOverAlert);
                                    mActiveFlyOverAlert = null;
                                    mActiveDelay = null;
                                    MainApp.getMainApp().setActiveAlert(null);
                                }
                                public void onAnimationRepeat(Animation a) {}
                                public void onAnimationStart(Animation a) {}
                            });
                        }
                    };
                    int alertDuration = MainInitializer.getCustomConfig().getFlyOverAlertConfig().alertDuration;
                    // For example, with an alertDuration of 8000 the alert closes itself 8 seconds
                    // after it is added, unless a click or cancelCloseDelay stops it first.
                    alert.postDelayed(mActiveDelay, alertDuration);
                }
            });
        }
    }

    /**
     * Only the shown alert and later alerts are affected. Queued alerts read the stored value when
     * onAlert runs.
     */
    public void setAutoPlay(boolean autoplay) {
        isAutoplay = autoplay;

        // Update the state on the active alert
        if (mActiveFlyOverAlert != null) {
            mActiveFlyOverAlert.setAutoPlay(autoplay);
        }
    }

    public void onFlightDataNotify(FDNotifyTypes notifyCode, FlightData data) {
        // Lost flight data or a changed set of route POIs makes the queued alerts out of date, so
        // all of them are dropped.
        if( (notifyCode == FDNotifyTypes.FltDataUnavailable) ||
            (notifyCode == FDNotifyTypes.RoutePOIsChanged) ) {
            Log.d("FlyOverAlert","Clearing all queued alerts 2");
            FlyOverAlert.ClearAllAlerts();

            // Stop current time-out
            if (mActiveFlyOverAlert != null) {
                cancelCloseDelay();
                mActiveFlyOverAlert.setOnClickListener(null);
                mActiveFlyOverAlert.setCloseOnClickListener(null);

                mActiveFlyOverAlert.animateOut(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation a) {
                        MainApp.getMainView().removeView(mActiveFlyOverAlert);
                        mActiveFlyOverAlert = null;
                        MainApp.getMainApp().setActiveAlert(null);
                    }
                    public void onAnimationRepeat(Animation a) {}
                    public void onAnimationStart(Animation a) {}
                });

                // The delay is started only when an alert was on screen. With no active alert,
                // mReadyForAlert keeps its current value.
                startSequentialDelay();
            }
        }
    }

}
