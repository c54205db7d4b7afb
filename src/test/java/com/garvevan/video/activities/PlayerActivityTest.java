/*
 * Robolectric tests of PlayerActivity, driven only through its intent, its views and the shared
 * Cast context. launch() brings the activity up to resumed with PlayerIntent's sources and drains
 * the looper. After each test the activity is destroyed and the Cast state is reset, so no device
 * carries over. The tests cover the media sources built for each window, keep-screen-on, and the
 * subtitle picker with its saved override. They also cover the route button, handing playback to a
 * CastPlayer and back, the close buttons, and how position and track choice survive pause and
 * recreation.
 */
package com.garvevan.video.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garvevan.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ActivityController<PlayerActivity> controller;

    /**
     * setup() creates, starts and resumes the activity; idling afterwards runs what those steps
     * posted.
     */
    private PlayerActivity launch() {
        controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerIntent.create(RuntimeEnvironment.getApplication(), false)).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }

    private SimpleExoPlayer localPlayer() {
        return (SimpleExoPlayer) this.<PlayerView>view(R.id.video_view).getPlayer();
    }

    /**
     * The Cast context is one process-wide instance; idling lets callbacks queued by the state
     * change run before the test checks.
     */
    private static void castState(int state) {
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).setCastState(state);
        idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Resetting the shared Cast state keeps a connected state from leaking into the next test.
        castState(CastState.NO_DEVICES_AVAILABLE);
    }

    @Test
    public void launchPreparesOneWindowPerSourceAndPlaysTheFirst() {
        launch();
        SimpleExoPlayer player = localPlayer();
        ConcatenatingMediaSource source = player.getMediaSource();
        assertEquals(2, source.getSize());
        // Window 0 merges three sources, the first the video URI and the third a French WebVTT
        // subtitle; window 1 is an HLS stream.
        MergingMediaSource local = (MergingMediaSource) source.getMediaSource(0);
        assertEquals(3, local.mediaSources.length);
        assertEquals(PlayerIntent.VIDEO, ((ExtractorMediaSource) local.mediaSources[0]).uri.toString());
        SingleSampleMediaSource subtitle = (SingleSampleMediaSource) local.mediaSources[2];
        assertEquals("file:///sdcard/Movies/intro.fr.vtt", subtitle.uri.toString());
        assertEquals("fr", subtitle.format.language);
        assertEquals("text/vtt", subtitle.format.sampleMimeType);
        assertEquals(PlayerIntent.STREAM, ((HlsMediaSource) source.getMediaSource(1)).uri.toString());
        assertEquals(0, player.getCurrentWindowIndex());
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }

    @Test
    public void screenStaysOnOnlyWhilePlaying() {
        launch();
        // Keep-screen-on is on while playing and off when paused. It is off again once playback
        // has ended, even with playWhenReady still true.
        assertTrue(view(R.id.video_view).getKeepScreenOn());
        localPlayer().setPlayWhenReady(false);
        idle();
        assertFalse(view(R.id.video_view).getKeepScreenOn());
        localPlayer().setPlayWhenReady(true);
        localPlayer().setPlaybackState(Player.STATE_ENDED);
        idle();
        assertFalse(view(R.id.video_view).getKeepScreenOn());
    }

    @Test
    public void subtitleButtonListsTheItemsTextTracksAndSetsTheChoice() {
        launch();
        View button = view(R.id.exo_track_select);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.exo_track_selection_title_text),
                shadowOf(dialog).getTitle().toString());
        // The dialog lists the current window's text tracks by language, en then fr.
        assertArrayEquals(new CharSequence[] {"en", "fr"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        DefaultTrackSelector.Parameters parameters = state.getParcelable("trackSelectorParameters");
        // Clicking item 1 is saved as the override {1, 0}, stored under the renderer index held in
        // the button's tag.
        assertArrayEquals(new int[] {1, 0}, parameters.getSelectionOverride((int) button.getTag()));

        localPlayer().seekTo(1, 0);
        idle();
        // Moving to window 1 hides the button, so its visibility follows the current window.
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void castSessionTakesOverPlaybackAndGivesItBack() {
        // AsyncTasks run on the calling thread, so their results are in place when the test
        // checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launch();
        View routeButton = view(R.id.media_route_button);
        // The route button stays hidden until the Cast state reports a device.
        assertEquals(View.GONE, routeButton.getVisibility());
        castState(CastState.NOT_CONNECTED);
        assertEquals(View.VISIBLE, routeButton.getVisibility());
        assertNotNull(routeButton.getBackground());

        SimpleExoPlayer local = localPlayer();
        local.seekTo(1, 5000);
        idle();
        // Connecting is expected to move playback to the CastPlayer. The queue holds both sources
        // in order and window 1 at 5000 ms carries over. The local player goes idle, and a preview
        // image replaces the player view.
        castState(CastState.CONNECTED);
        PlayerControlView castControls = view(R.id.cast_control_view);
        CastPlayer cast = (CastPlayer) castControls.getPlayer();
        assertEquals(View.GONE, view(R.id.video_view).getVisibility());
        assertEquals(View.VISIBLE, castControls.getVisibility());
        assertEquals(PlayerIntent.VIDEO, cast.getQueue()[0].getMedia().getContentId());
        assertEquals(PlayerIntent.STREAM, cast.getQueue()[1].getMedia().getContentId());
        assertEquals(1, cast.getCurrentWindowIndex());
        assertEquals(5000, cast.getCurrentPosition());
        assertTrue(cast.getPlayWhenReady());
        assertEquals(Player.STATE_IDLE, local.getPlaybackState());
        ImageView preview = view(R.id.cast_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        // Disconnecting reverses the switch, and the local player comes back prepared on window 1.
        castState(CastState.NOT_CONNECTED);
        assertEquals(View.VISIBLE, view(R.id.video_view).getVisibility());
        assertEquals(View.GONE, castControls.getVisibility());
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(1, local.getCurrentWindowIndex());
        assertEquals(Player.STATE_READY, local.getPlaybackState());
    }

    @Test
    public void closeButtonsFinishTheActivity() {
        launch();
        view(R.id.video_view).findViewById(R.id.exo_close).performClick();
        assertTrue(controller.get().isFinishing());
        // The first instance is destroyed before launch() replaces the controller, so the cast
        // controls' close button is tested on a fresh activity.
        controller.pause().stop().destroy();
        launch();
        view(R.id.cast_control_view).findViewById(R.id.exo_close).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void savedStateWithoutPlayerKeysStartsAfresh() {
        // An empty saved Bundle must still start playback and save fresh track selector parameters
        // rather than fail on missing keys.
        controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerIntent.create(RuntimeEnvironment.getApplication(), false)).setup(new Bundle());
        idle();
        assertTrue(localPlayer().getPlayWhenReady());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertNotNull(state.getParcelable("trackSelectorParameters"));
    }

    @Test
    public void positionAndTrackChoiceSurvivePauseAndRecreation() {
        launch();
        view(R.id.exo_track_select).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        localPlayer().seekTo(1, 7000);
        localPlayer().setPlayWhenReady(false);
        idle();
        SimpleExoPlayer before = localPlayer();

        // Pause then resume builds a new player, which must carry the window, the position and the
        // paused flag.
        controller.pause().resume();
        idle();
        assertNotSame(before, localPlayer());
        assertEquals(1, localPlayer().getCurrentWindowIndex());
        assertEquals(7000, localPlayer().getCurrentPosition());
        assertFalse(localPlayer().getPlayWhenReady());

        // Recreation goes through saved instance state, and the choice of item 0 made earlier
        // comes back as override {0, 0} at renderer 2.
        controller.recreate();
        idle();
        assertEquals(1, localPlayer().getCurrentWindowIndex());
        assertEquals(7000, localPlayer().getCurrentPosition());
        assertFalse(localPlayer().getPlayWhenReady());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        DefaultTrackSelector.Parameters parameters = state.getParcelable("trackSelectorParameters");
        assertArrayEquals(new int[] {0, 0}, parameters.getSelectionOverride(2));
    }
}
