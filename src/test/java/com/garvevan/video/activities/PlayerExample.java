package com.garvevan.video.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garvevan.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts PlayerActivity as the app does, and prints what it set up. Run: mvn -q test -Dtest=PlayerExample */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    @Test
    public void run() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(
                PlayerActivity.class, PlayerIntent.create(RuntimeEnvironment.getApplication(), true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivity activity = controller.get();
        PlayerView playerView = activity.findViewById(R.id.video_view);
        SimpleExoPlayer player = (SimpleExoPlayer) playerView.getPlayer();
        ConcatenatingMediaSource source = player.getMediaSource();
        for (int i = 0; i < source.getSize(); i++) {
            MediaSource window = source.getMediaSource(i);
            System.out.println("window " + i + ": " + window.getClass().getSimpleName());
        }
        System.out.println("playing window " + player.getCurrentWindowIndex() + " at " + player.getCurrentPosition()
                + " ms, playWhenReady " + player.getPlayWhenReady() + ", ready " + (player.getPlaybackState() == Player.STATE_READY));
        System.out.println("keep screen on: " + playerView.getKeepScreenOn());
        System.out.println("subtitle button shown: " + (activity.findViewById(R.id.exo_track_select).getVisibility() == View.VISIBLE));
        System.out.println("cast button shown: " + (activity.findViewById(R.id.media_route_button).getVisibility() == View.VISIBLE));
    }
}
