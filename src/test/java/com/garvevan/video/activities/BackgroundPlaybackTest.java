/*
 * Robolectric tests of background playback. When the whole app goes to the background,
 * PlayerActivity hands its player's state to PlayerService; when the app returns, it takes that
 * state back. Before each test the process lifecycle is set up again and the activity is launched
 * with two sources. The main looper then runs a second ahead so that ProcessLifecycleOwner's
 * delayed stop fires. The tests check the service intent's extras, the foreground notification,
 * the stop and hand-back on return, cleanup on destroy, and the defaults used when extras are
 * missing.
 */
package com.garvevan.video.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garvevan.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PlayerActivity> controller;
    /**
     * True while a test has left the activity stopped, so destroy() does not pause and stop it a
     * second time.
     */
    private boolean inBackground;

    /** Android's part: the manifest's provider starts the process lifecycle, once for each new Application. */
    @Before
    public void startProcessLifecycle() throws ReflectiveOperationException {
        // This static flag stays set between tests in the same class loader. Clearing it lets the
        // provider set up lifecycle dispatch again for this test's new Application.
        Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        controller = Robolectric.buildActivity(PlayerActivity.class, PlayerIntent.create(app, true)).setup();
        idle();
    }

    @After
    public void destroy() {
        // An activity still resumed is paused and stopped first, so destroy follows the normal
        // lifecycle order.
        if (!inBackground && !controller.get().isDestroyed()) {
            controller.pause().stop();
        }
        // Some tests have already destroyed the activity themselves.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        idle();
    }

    /** Runs what is due, past ProcessLifecycleOwner's delay before it tells of ON_STOP. */
    private static void idle() {
        // Plain idle() runs only tasks already due. Advancing the clock is what lets the delayed
        // dispatch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private SimpleExoPlayer localPlayer() {
        return (SimpleExoPlayer) ((PlayerView) controller.get().findViewById(R.id.video_view)).getPlayer();
    }

    private Intent toBackground() {
        // Window 1 at 3000 ms is the state the tests later look for in the intent and in the
        // service's player.
        localPlayer().seekTo(1, 3000);
        idle();
        controller.pause().stop();
        inBackground = true;
        idle();
        // Null if stopping did not start a service.
        return shadowOf(app).getNextStartedService();
    }

    private ServiceController<PlayerService> startService(Intent intent) {
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, intent).create();
        // Called directly to check the return value. START_REDELIVER_INTENT has Android resend
        // this intent if it kills the service.
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(intent, 0, 1));
        idle();
        return service;
    }

    @Test
    public void appInBackgroundStartsTheServiceWithThePlayersState() {
        Intent intent = toBackground();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        // Both source URIs arrive as one array in window order.
        assertArrayEquals(new String[] {PlayerIntent.VIDEO, PlayerIntent.STREAM}, intent.getStringArrayExtra("sources"));
        assertTrue(intent.getBooleanExtra("playWhenReady", false));
        assertEquals(1, intent.getIntExtra("currentWindow", 0));
        assertEquals(3000, intent.getLongExtra("playbackPosition", 0));
    }

    @Test
    public void servicePlaysInTheForegroundUntilItsNotificationIsCancelled() {
        PlayerService service = startService(toBackground()).get();
        Player player = service.getPlayer();
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(3000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.playback_channel_name),
                notifications.getNotificationChannel("playback_channel").getName().toString());
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        // stop(true) resets the player. The service is then expected to cancel notification 1 and
        // stop itself.
        player.stop(true);
        idle();
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backInForegroundTheServiceStopsAndHandsItsPositionBack() {
        ServiceController<PlayerService> service = startService(toBackground());
        // Moving the service's position lets the hand-back be told apart from what the activity
        // had before.
        service.get().getPlayer().seekTo(0, 9000);
        // Restart and resume bring the app to the foreground, and that is expected to stop the
        // service.
        controller.restart().resume();
        inBackground = false;
        idle();
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Once the service is destroyed, the activity's player is expected to hold its last state:
        // window 0 at 9000 ms, playing.
        service.destroy();
        idle();
        assertEquals(0, localPlayer().getCurrentWindowIndex());
        assertEquals(9000, localPlayer().getCurrentPosition());
        assertTrue(localPlayer().getPlayWhenReady());
    }

    @Test
    public void destroyingTheActivityStopsTheServiceAndListensNoMore() {
        controller.pause().stop().destroy();
        idle();
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        // LocalBroadcastManager returns false when no receiver matches, which shows the activity
        // unregistered its player_state receiver.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("player_state")));
    }

    @Test
    public void startWithoutExtrasKeepsThePreviousSourcesAndState() {
        PlayerService service = startService(toBackground()).get();
        service.getPlayer().seekTo(0, 0);
        // A bare intent with start id 2. The service is expected to keep both sources and return
        // to window 1 at 3000 ms from the earlier intent, undoing the seek to 0.
        service.onStartCommand(new Intent(), 0, 2);
        assertEquals(1, service.getPlayer().getCurrentWindowIndex());
        assertEquals(3000, service.getPlayer().getCurrentPosition());
        assertEquals(2, ((SimpleExoPlayer) service.getPlayer()).getMediaSource().getSize());
    }

    @Test
    public void stateBroadcastWithoutExtrasPlaysTheFirstItemFromTheStart() {
        // Setting non-default state first makes the reset to window 0 at 0 ms, playing, visible.
        localPlayer().seekTo(1, 5000);
        localPlayer().setPlayWhenReady(false);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("player_state"));
        idle();
        assertEquals(0, localPlayer().getCurrentWindowIndex());
        assertEquals(0, localPlayer().getCurrentPosition());
        assertTrue(localPlayer().getPlayWhenReady());
    }
}
