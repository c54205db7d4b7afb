/*
 * Checks where the cast player starts when PlayerManager switches to it from the local player.
 * Each test gets a new manager over three stream sources and moves its stub SimpleExoPlayer by
 * hand. It then calls onCastSessionAvailable and reads the window, position and playWhenReady of
 * the new current player. idle() drains the main looper, which delivers the events the stub posts;
 * until it runs, the manager has not seen them.
 */
package com.garvevan.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Which item and position the next player starts at when playback moves to it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private final PlayerManager manager = create();
    /**
     * The stub type gives playNextWindow and setPlaybackState, which Player lacks.
     */
    private final SimpleExoPlayer local = (SimpleExoPlayer) manager.getCurrentPlayer();

    private static PlayerManager create() {
        Context context = RuntimeEnvironment.getApplication();
        // The activity is built but not created; it only serves as the outer instance for the
        // inner VideoSource class.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).get();
        ArrayList<PlayerActivity.VideoSource> sources = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PlayerActivity.VideoSource source = activity.new VideoSource();
            source.uri = Uri.parse("https://video.example.com/" + i + ".m3u8");
            source.subtitles = new ArrayList<>();
            sources.add(source);
        }
        return PlayerManager.createPlayerManager(new PlayerView(context, null), new PlayerControlView(context, null),
                context, CastContext.getSharedInstance(context), sources, new DefaultTrackSelector());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertCastStartsAt(int window, long position, boolean playWhenReady) {
        manager.onCastSessionAvailable();
        Player cast = manager.getCurrentPlayer();
        assertEquals(window, cast.getCurrentWindowIndex());
        assertEquals(position, cast.getCurrentPosition());
        assertEquals(playWhenReady, cast.getPlayWhenReady());
    }

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void trackedItemWinsOverTheOldPlayersWindowAtItsDefaultPosition() {
        // Only the setup events reach the manager; the seek and pause that follow stay queued.
        idle();
        local.seekTo(2, 5000);
        local.setPlayWhenReady(false);
        assertCastStartsAt(0, 0, false);
    }

    @Test
    public void itemThatPlaysOnIsTrackedForTheNextPlayer() {
        idle();
        local.playNextWindow();
        // Delivers the period-transition discontinuity that playNextWindow posted, so item 1
        // becomes the tracked item.
        idle();
        assertCastStartsAt(1, 0, true);
    }

    @Test
    public void noTrackedItemStartsTheFirstFromTheStartPlaying() {
        // With no idle, nothing reaches the manager, so the start is item 0 at 0, playing,
        // whatever the old player shows.
        local.seekTo(2, 5000);
        local.setPlayWhenReady(false);
        assertCastStartsAt(0, 0, true);
    }

    @Test
    public void endedPlayerHandsOverNoPosition() {
        local.seekTo(2, 5000);
        idle();
        // The seek's events were delivered, but once the player has ended the start is still item
        // 0 at 0, playing.
        local.setPlaybackState(Player.STATE_ENDED);
        local.setPlayWhenReady(false);
        assertCastStartsAt(0, 0, true);
    }

    @Test
    public void switchingToTheCurrentPlayerDoesNothing() {
        local.seekTo(2, 5000);
        idle();
        // The local player is already current, so its window 2 at 5000 ms, READY and playing stay
        // untouched.
        manager.onCastSessionUnavailable();
        assertSame(local, manager.getCurrentPlayer());
        assertEquals(Player.STATE_READY, local.getPlaybackState());
        assertEquals(2, local.getCurrentWindowIndex());
        assertEquals(5000, local.getCurrentPosition());
        assertTrue(local.getPlayWhenReady());
    }
}
