/*
 * Prints a tour of PlayerActivity as the app runs it. It shows the windows built from
 * PlayerIntent's sources and the local player's state. It then shows the service started in the
 * background with the state it carries, its notification, and the position handed back when the
 * app returns. Last it shows the switch to a CastPlayer when a receiver connects, and the close
 * button. The code plays Android's part itself by starting the lifecycle provider and the service.
 * After each step it runs the main looper a second ahead so delayed lifecycle events fire.
 */
package com.garvevan.video.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

/** Starts PlayerActivity as the app does, and prints what it set up. Run: mvn -q test -Dtest=PlayerExample */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    private PlayerActivity activity;

    @Test
    public void run() {
        // AsyncTasks run on the calling thread, so their results are ready by the time they are
        // printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Android's part: the manifest's provider starts the process lifecycle.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(
                PlayerActivity.class, PlayerIntent.create(app, true)).setup();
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

        System.out.println("-- the app goes to the background");
        // Stopping the app's only activity sends the process to the background once the looper
        // passes the lifecycle delay, and that starts the service.
        controller.pause().stop();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("service started: " + started.getComponent().getShortClassName() + ", sources "
                + Arrays.toString(started.getStringArrayExtra("sources")) + ", window " + started.getIntExtra("currentWindow", -1)
                + ", position " + started.getLongExtra("playbackPosition", -1) + ", playWhenReady "
                + started.getBooleanExtra("playWhenReady", false));
        // Android's part: it creates the service and hands it the start command.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println("notification: channel " + notification.getChannelId() + ", title "
                + notification.extras.getString(Notification.EXTRA_TITLE));
        // Window 1 at 42000 ms makes the position handed back on return easy to recognise.
        service.get().getPlayer().seekTo(1, 42000);
        print("service player", service.get().getPlayer());

        System.out.println("-- the app comes back");
        // Prints each player_state broadcast sent from here on with its window and position; -1
        // marks a missing extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast " + intent.getAction() + ": window " + intent.getIntExtra("currentWindow", -1)
                        + ", position " + intent.getLongExtra("playbackPosition", -1));
            }
        }, new IntentFilter("player_state"));
        controller.restart().resume();
        // The stopped service is read before any idle, straight after resume.
        System.out.println("service stopped: " + shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
        service.destroy();
        idle();
        // The view's player is read again instead of reusing the earlier reference.
        local = (SimpleExoPlayer) playerView.getPlayer();
        print("local player", local);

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

    /** Runs what is due, past ProcessLifecycleOwner's delay before it tells of ON_STOP. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String shown(int id) {
        // Only VISIBLE prints as shown; INVISIBLE and GONE both print hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static void print(String name, Player player) {
        // The array maps Player's state constants 1 to 4 (idle, buffering, ready, ended) to names;
        // index 0 is unused.
        System.out.println(name + ": window " + player.getCurrentWindowIndex() + " at " + player.getCurrentPosition()
                + " ms, playWhenReady " + player.getPlayWhenReady() + ", " + new String[] {"", "idle", "buffering", "ready", "ended"}[player.getPlaybackState()]);
    }
}
