package com.garvevan.video.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garvevan.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts PlayerActivity as the app does, and prints what it set up. Run: mvn -q test -Dtest=PlayerExample */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    private PlayerActivity activity;

    @Test
    public void run() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(
                PlayerActivity.class, PlayerIntent.create(RuntimeEnvironment.getApplication(), true)).setup();
        idle();
        activity = controller.get();
        PlayerView playerView = activity.findViewById(R.id.video_view);
        SimpleExoPlayer local = (SimpleExoPlayer) playerView.getPlayer();
        ConcatenatingMediaSource source = local.getMediaSource();
        for (int i = 0; i < source.getSize(); i++) {
            System.out.println("window " + i + ": " + source.getMediaSource(i).getClass().getSimpleName());
        }
        print("local player", local);
        System.out.println("keep screen on: " + playerView.getKeepScreenOn());
        System.out.println("subtitle button: " + shown(R.id.exo_track_select));
        System.out.println("cast button: " + shown(R.id.media_route_button));

        System.out.println("-- a Cast receiver connects");
        CastContext.getSharedInstance(activity).setCastState(CastState.CONNECTED);
        idle();
        CastPlayer cast = (CastPlayer) ((PlayerControlView) activity.findViewById(R.id.cast_control_view)).getPlayer();
        print("local player", local);
        print("cast player", cast);
        for (MediaQueueItem item : cast.getQueue()) {
            System.out.println("cast queue: " + item.getMedia().getContentId());
        }
        System.out.println("player view: " + shown(R.id.video_view) + ", cast controls: " + shown(R.id.cast_control_view)
                + ", cast preview: " + shown(R.id.cast_preview));

        activity.findViewById(R.id.cast_control_view).findViewById(R.id.exo_close).performClick();
        System.out.println("close clicked, finishing: " + activity.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static void print(String name, Player player) {
        System.out.println(name + ": window " + player.getCurrentWindowIndex() + " at " + player.getCurrentPosition()
                + " ms, playWhenReady " + player.getPlayWhenReady() + ", " + new String[] {"", "idle", "buffering", "ready", "ended"}[player.getPlaybackState()]);
    }
}
