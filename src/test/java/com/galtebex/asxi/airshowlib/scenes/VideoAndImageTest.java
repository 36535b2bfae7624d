package com.galtebex.asxi.airshowlib.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.video.VideoLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Autoplay's video and image scenes: the clip the content names is played, then its image is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class VideoAndImageTest {
    /** The scenes before the video report done, as they do when they have run their time. */
    static void skipTo(Scenes scene) throws Exception {
        for (int i = 0; i < 6 && StateEngine.getCurrentScene() != scene; i++) {
            StateEngine.setAPDone(StateEngine.getCurrentScene());
            AppStart.run(1000);
        }
        assertEquals(scene, StateEngine.getCurrentScene());
    }

    /** A player that has read the clip: two seconds long, as the placeholder is. */
    static MediaPlayer player(String path) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    @Test
    public void playsTheClipThenShowsTheImage() throws Exception {
        AppStart.start(null);
        skipTo(Scenes.Video);
        VideoLayout layout = AppStart.find(MainApp.getMainView(), VideoLayout.class);
        assertEquals(View.VISIBLE, layout.getVisibility());
        VideoView video = AppStart.find(layout, VideoView.class);
        ShadowVideoView clip = shadowOf(video);
        // the clip that the script names, from the content (nothing decodes it here)
        File file = new File(clip.getVideoPath());
        assertEquals("placeholder.mp4", file.getName());
        assertTrue(file.getParent().endsWith("/data/videos") && file.length() > 0);

        // the app paused and resumed while the clip is still loading (what MainApp.onPause and
        // onResume do): the scene goes on
        layout.onPause(true);
        layout.onPause(false);
        AppStart.run(1000);
        assertEquals(Scenes.Video, StateEngine.getCurrentScene());

        // the player has the clip ready: it plays; at its end autoplay moves on to the image
        MediaPlayer player = player(clip.getVideoPath());
        clip.getOnPreparedListener().onPrepared(player);
        assertEquals(ShadowVideoView.START, clip.getCurrentVideoState());
        clip.getOnCompletionListener().onCompletion(player);
        AppStart.run(1000);
        assertEquals(Scenes.Image, StateEngine.getCurrentScene());
        assertEquals(Scenes.Image, MainApp.getMainApp().getGlLayout().getSceneType());
        assertEquals(View.GONE, layout.getVisibility());

        // next time round the clip fails to play: the scene ends at once all the same
        skipTo(Scenes.Video);
        clip = shadowOf(AppStart.find(layout, VideoView.class));
        clip.getOnErrorListener().onError(player(clip.getVideoPath()), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppStart.run(1000);
        assertEquals(Scenes.Image, StateEngine.getCurrentScene());
    }
}
