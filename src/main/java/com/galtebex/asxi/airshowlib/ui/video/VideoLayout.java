/*
 * Plays one named video full-screen inside a black layout and tells StateEngine when the video is
 * over, fails or stalls. setVideoName resolves the file through NativeInterface, replaces any
 * earlier VideoView and waits for it to prepare; start() plays at once if the video is prepared,
 * otherwise it sets startCalled so that onPrepared starts it. Each start arms two Handlers: a
 * timeout at the duration plus 10 seconds that stops playback, and a monitor after 5 seconds that
 * retries once if nothing is playing and then gives up. Completion, error, timeout, a missing file
 * and unload all end in videoDone, which hides the view, clears both Handlers and calls
 * StateEngine.setAPDone.
 */
package com.galtebex.asxi.airshowlib.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;

public class VideoLayout extends RelativeLayout implements PerspectiveItem {
    private final String TAG = "VideoLayout";

    private String videoName;
    /**
     * Set by start() before the video may be prepared, so that onPrepared knows to begin playback
     * itself; cleared on a new video and on resume.
     */
    private boolean startCalled = false;
    /**
     * True only after onPrepared has created both Handlers, so code that checks it can use the
     * Handlers without null checks.
     */
    private boolean videoReady = false;
    private VideoView _video;
    private Handler _timeoutHandler;
    private Handler _monitorHandler;
    /**
     * System.nanoTime() of the last start(); MonitorRunnable uses it to work out how far into the
     * video playback should be.
     */
    private long _initialStartTime = 0;
    /**
     * Playback position saved by onPause(true); -1 means no position is saved.
     */
    private int _videoPausePosition = -1;
    /**
     * Timeout length in ms, the media duration plus a 10 second margin once a start has been
     * armed.
     */
    private int _videoDuration = -1;

    public VideoLayout(final Context context) {
        super(context);
        videoName = "";
        commonCtor();
    }

    public VideoLayout(final Context context, final String sName) {
        super(context);
        videoName = "";
        Log.d(TAG, "VideoLayout CTOR TOP sName = %s", sName);
        // commonCtor must run before setVideoName so the black background is in place before the
        // VideoView is added.
        commonCtor();
        setVideoName(sName);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning true keeps touch events from reaching the VideoView, so it cannot be paused or
        // controlled by touch.
        Log.d(TAG, "VideoLayout.onInterceptTouchEvent()");
        // Intercept the touch events
        return true;
    }

    /**
     * Sets up the video view for the given video.
     */
    public void setVideoName(final String sVideoName) {
        Log.d(TAG, "VideoLayout.setVideoName(" + sVideoName + ") TOP");
        // A null name is ignored and leaves the current video and its state untouched.
        if (sVideoName != null) {
            videoName = sVideoName;
            videoReady = false;
            startCalled = false;
            _videoPausePosition = -1;
            _videoDuration = 0;
            // The resource lookup returns null when the file cannot be found, which is handled by
            // ending the scene at once.
            final String sPath = NativeInterface.getResource("/asxic/data/videos/" + sVideoName, false);
            if (sPath != null) {
                Log.d(TAG, "_video.setVideoPath(" + sPath + ") TOP");
                // Removes the previous VideoView so only one video surface is ever in this layout.
                if (_video != null) {
                    removeView(_video);
                    _video = null;
                }
                _video = new VideoView(MainApp.getAppContext());
                final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                // Places the video surface above the window so other content cannot cover it.
                _video.setZOrderOnTop(true);
                addView(_video, rlp);
                _video.setVideoPath(sPath);
                _video.setVisibility(VISIBLE);
                // Returning true marks the error as handled, so the completion listener is not
                // called as well and videoDone runs once for the error.
                _video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(final MediaPlayer media_player, final int i, final int i1) {
                        Log.e(TAG, "onError");
                        media_player.reset();
                        videoDone();
                        return true;
                    }
                });
                _video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        Log.d(TAG, "onPrepared startCalled=%b, video playing=%b", startCalled, _video.isPlaying());
                        int vidDuration = mediaPlayer.getDuration();
                        // Pending timeout and monitor runnables from the previous video are
                        // removed before new Handlers bound to this thread's Looper replace them.
                        if (_timeoutHandler != null) {
                            _timeoutHandler.removeCallbacksAndMessages(null); // clear timers of the previous video
                        }
                        if (_monitorHandler != null) {
                            _monitorHandler.removeCallbacksAndMessages(null); // clear timers of the previous video
                        }
                        _timeoutHandler = new Handler();
                        _monitorHandler = new Handler();
                        videoReady = true;
                        // The completion listener is attached only once preparation has finished,
                        // and ends the scene after resetting the player.
                        _video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(final MediaPlayer media_player) {
                                Log.d(TAG, "onCompletion");
                                media_player.reset();
                                videoDone();
                            }
                        });
                        // If we have been called to start the video, do it now that we are prepared.
                        if (startCalled && !_video.isPlaying()) {
                            startVideo();
                            // Example: a 60000 ms video gives a 70000 ms timeout, while the
                            // monitor still checks after 5000 ms.
                            vidDuration += 10000; // Give it 10 seconds to be safe
                            _videoDuration = vidDuration;
                            if (_timeoutHandler != null) {
                                _timeoutHandler.removeCallbacksAndMessages(null); // clear
                            }
                            if (_monitorHandler != null) {
                                _monitorHandler.removeCallbacksAndMessages(null); // clear any queued messages.
                            }
                            _timeoutHandler.postDelayed(new TimeoutRunnable(), vidDuration); // See if it freezes
                            _monitorHandler.postDelayed(new MonitorRunnable(true, vidDuration), 5000); // If it hasn't started within 5 seconds, start it.
                        }
                    }
                });
            } else {
                Log.e(TAG, "Video file %s could not be found.", sVideoName);
                videoDone();
            }
        }
    }

    private void commonCtor() {
        setBackgroundColor(Color.BLACK);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        createViews(getContext());
    }

    /***
     * Start video at the default, time position
     */
    private void startVideo() {
        startVideo(0);
    }

    /***
     * Start video at the specified time position
     *
     * @param timeMS - time offset in milliseconds to start the video
     */
    private void startVideo(final int timeMS) {
        try {
            // While the app is paused, playback is not started; onPause(true) records the current
            // position and pauses so a later resume continues from there.
            if (!MainApp.getPaused()) {
                _video.requestFocus();
                Log.d(TAG, "startVideo called requestFocus hasFocus()=%b seekTo=%d", _video.hasFocus(), timeMS);
                _video.seekTo(timeMS);
                _video.start();
            } else {
                Log.d(TAG, "startVideo called but in pause state");
                onPause(true);
            }
        } catch (final Exception e) {
            // Any failure while seeking or starting ends the scene instead of leaving a blank
            // view.
            Log.e(TAG, "startVideo Exception: " + e.getMessage());
            videoDone();
        }
    }

    /**
     * Fires only if neither completion nor error arrived within the duration plus margin, treating
     * the player as frozen.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "VideoLayout Video Timeout has been exceeded.  Exiting VideoLayout.");
            _video.stopPlayback();
            videoDone();
        }
    }

    /**
     * First check is created with retry on; the check it schedules has retry off, so a video is
     * retried at most once per check chain before the scene ends.
     */
    private class MonitorRunnable implements Runnable {
        private boolean _retry = false;
        private int _duration = 0;

        public MonitorRunnable(final boolean bRetry, final int vidduration) {
            _retry = bRetry;
            _duration = vidduration;
        }

        @Override
        public void run() {
            // The VideoView may have been dropped by the time the delayed check runs, in which
            // case nothing is done.
            if (_video == null) {
                Log.d(TAG, "VideoLayout.debug _video == null");
                return;
            }
            Log.d(TAG, "VideoLayout.MonitorRunnable - video.isActivated()=%b, _video.isDirty()=%b, _video.isEnabled()=%b, _video.isPlaying()=%b",
                    _video.isActivated(), _video.isDirty(), _video.isEnabled(), _video.isPlaying());

            Log.v(TAG, "VideoLayout.MonitorRunnable - isFocusable()=%b, isHardwareAccelerated()=%b, isSelected()=%b, isShown()=%b",
                    _video.isFocusable(), _video.isHardwareAccelerated(), _video.isSelected(), _video.isShown());

            Log.v(TAG, "VideoLayout.MonitorRunnable - _video.isClickable()=%b, _video.isDrawingCacheEnabled()=%b",
                    _video.isClickable(), _video.isDrawingCacheEnabled());

            Log.v(TAG, "VideoLayout.MonitorRunnable - _video.isDuplicateParentStateEnabled()=%b, _video.isFocusableInTouchMode()=%b, " +
                            " _video.isLayoutRequested()=%b, _video.isOpaque()=%b", _video.isDuplicateParentStateEnabled(),
                    _video.isFocusableInTouchMode(), _video.isLayoutRequested(), _video.isOpaque());

            Log.v(TAG, "VideoLayout.MonitorRunnable - _video.isSaveFromParentEnabled()=%b", _video.isSaveFromParentEnabled());
            Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getDisplay().getDisplayId() = %d", (_video.getDisplay() == null ? "NULL" : _video.getDisplay().getDisplayId()));
            Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getDisplay().isValid() = %b", (_video.getDisplay() == null ? "NULL" : _video.getDisplay().isValid()));
            Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getHolder() = %s", (_video.getHolder() == null ? "NULL" : "NOT NULL"));
            Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getContext() = %s", (_video.getContext() == null ? "NULL" : "NOT NULL"));

            // Check if the player is playing or not, if not, and we haven't tried, try again, if not, exit
            if (!_video.isPlaying()) {
                if (_retry) {
                    // Elapsed ms since start(); example: 7500000000 ns elapsed gives 7500, so a
                    // synced restart seeks 7.5 s into the video.
                    final int nMillis = (int) ((System.nanoTime() - _initialStartTime) / 1000000L);
                    Log.d(TAG, "VideoLayout.MonitorRunnable - video is not running! trying to start it again at time %d", nMillis);
                    // Seeking to the elapsed time applies only when autoplay sync is enabled and
                    // the native side reports isSOM; otherwise the retry starts from zero.
                    if (MainApp.getInitCfg().isAutoplaySyncEnabled() && NativeInterface.isSOM()) {
                        startVideo(nMillis);
                    } else {
                        startVideo();
                    }
                    // The retry arms a fresh timeout of the same length and a final check with
                    // retry off and a zero duration, which can only end the scene.
                    _timeoutHandler.postDelayed(new TimeoutRunnable(), _duration); // See if it freezes!
                    _monitorHandler.postDelayed(new MonitorRunnable(false, 0), 5000); // If it still hasn't started within 5 seconds, give up.
                } else {
                    videoDone();
                }
            }
        }
    }

    @Override
    public void refresh() {
        Log.d(TAG, "refresh() calling start()");
        // Refreshing simply requests playback again through start().
        this.start();
    }

    @Override
    public void start() {
        Log.d(TAG, "start() videoReady=%b, video playing=%b", videoReady, _video != null && _video.isPlaying());
        // videoReady guarantees the Handlers exist; if the video is not prepared yet, only
        // startCalled is set and onPrepared does this work later.
        if (videoReady && !_video.isPlaying()) {
            // Example: getDuration() of 30000 ms gives a 40000 ms timeout.
            _videoDuration = _video.getDuration() + 10000; // Give it 10 seconds to be safe
            // Old timers are cleared first so a repeated start() does not leave an earlier timeout
            // that would end the scene early.
            _timeoutHandler.removeCallbacksAndMessages(null); // clear
            _monitorHandler.removeCallbacksAndMessages(null); // clear any queued messages.
            _timeoutHandler.postDelayed(new TimeoutRunnable(), _videoDuration); // See if it freezes
            _monitorHandler.postDelayed(new MonitorRunnable(true, _videoDuration), 5000); // If it hasn't started within 5 seconds, start it.
            startVideo();
        }
        startCalled = true; // If the video isn't ready yet, then flag it to start when it is ready.
        // Recorded on every call, including before preparation, so the monitor measures elapsed
        // time from the latest request.
        _initialStartTime = System.nanoTime();
    }

    @Override
    public void onPause(final boolean paused) {
        if (paused) {
            Log.d(TAG, "VideoLayout.onPause calling pause, , curPos=%d", _video.getCurrentPosition());
            // Timers are cleared on pause so a paused video is not treated as frozen or stalled.
            if (_timeoutHandler != null) {
                _timeoutHandler.removeCallbacksAndMessages(null); // stop any timers from firing off
            }
            if (_monitorHandler != null) {
                _monitorHandler.removeCallbacksAndMessages(null); // stop any timers from firing off
            }
            _videoPausePosition = _video.getCurrentPosition();
            _video.pause();
        } else {
            Log.d(TAG, "VideoLayout.onPause calling resume");
            // Resetting startCalled stops a later onPrepared from restarting the video on its own.
            startCalled = false;
            if (_videoPausePosition != -1 && videoReady) {
                // Only the remaining time is given to the timeout; example: 70000 ms duration
                // paused at 20000 ms arms a 50000 ms timeout.
                _timeoutHandler.postDelayed(new TimeoutRunnable(), _videoDuration - _videoPausePosition); // See if it freezes!
                _monitorHandler.postDelayed(new MonitorRunnable(true, _videoDuration), 5000); // If it hasn't restarted within 5 seconds, start it.
            }
            _video.seekTo(_videoPausePosition);
            _video.start();
            _videoPausePosition = -1;
        }
    }

    @Override
    public void init(final String sModeParams, final boolean bStartOnInit) {
        // If a new video name came in, or the current one isnt playing; start the requested one.
        if (sModeParams != null && (videoName == null || !sModeParams.equals(videoName)) || _video == null || !_video.isPlaying()) {
            setVideoName(sModeParams);
        } else {
            Log.d(TAG, "VideoLayout.init same video is playing keep going(" + videoName + ")");
        }
    }

    @Override
    public StateChangeListener.Scenes getSceneType() {
        return StateChangeListener.Scenes.Video;
    }

    @Override
    public void unload() {
        Log.d(TAG, "unload()");
        // Playback is stopped before videoDone so the scene ends with no audio still running.
        if (_video != null) {
            _video.stopPlayback();
        }
        videoDone();
    }

    //Notify the StateEngine video is complete so the next AP may be loaded.
    private void videoDone() {
        Log.d(TAG, "videoDone()");
        if (_video != null) {
            _video.setVisibility(INVISIBLE);
        }
        if (_timeoutHandler != null) {
            _timeoutHandler.removeCallbacksAndMessages(null); // stop any timers from firing off
        }
        if (_monitorHandler != null) {
            _monitorHandler.removeCallbacksAndMessages(null); // stop any timers from firing off
        }
        // Reports the Video scene type as finished to StateEngine.
        StateEngine.setAPDone(getSceneType());
    }

    private void createViews(final Context context) {
        // Only repeats the black background set in commonCtor; the VideoView itself is created in
        // setVideoName.
        setBackgroundColor(Color.BLACK);
    }
}
