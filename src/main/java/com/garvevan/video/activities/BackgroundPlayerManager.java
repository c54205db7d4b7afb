/*
 * Hands playback over to PlayerService when the whole app goes to the background, and takes it
 * back when the app returns. Process lifecycle events drive this: on stop, the current player's
 * state and source URIs are packed into an intent that starts the service in the foreground, and
 * on start the service is stopped. The service reports its state through local broadcasts, which
 * onReceive passes to the listener. setPlayerManager and setSources must be called before the app
 * first moves to the background.
 */
package com.garvevan.video.activities;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class BackgroundPlayerManager extends BroadcastReceiver implements LifecycleObserver {

    private BackgroundPlayerManagerListener listener;

    private PlayerManager playerManager;

    private Context context;

    public BackgroundPlayerManager(Context context, BackgroundPlayerManagerListener listener) {
        this.context = context;
        this.listener = listener;

        // listen to player state broadcasts
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(PlayerService.C.INTENT_MESSAGE_ID));

        // listen to application state changes
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Undoes both registrations made by the constructor and stops the service; after this the
     * listener receives nothing more.
     */
    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

        Intent intent = new Intent(context, PlayerService.class);
        context.stopService(intent);
    }

    public void setPlayerManager(PlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    ArrayList<PlayerActivity.VideoSource> sources;

    public void setSources(ArrayList<PlayerActivity.VideoSource> sources) {
        this.sources = sources;
    }

    /**
     * ProcessLifecycleOwner reports ON_START for the app as a whole, so switching between the
     * app's own activities does not trigger this.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Intent intent = new Intent(context, PlayerService.class);
        context.stopService(intent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Player player = playerManager.getCurrentPlayer();
        // Without a player there is nothing to hand over, so the service is not started.
        if (player == null) return;

        Intent intent = new Intent(context, PlayerService.class);
        // Only the source URIs are passed to the service; preview urls and subtitles are not
        // included.
        String[] sourcesUri = new String[sources.size()];
        for (int i = 0; i < sources.size(); i++)
                sourcesUri[i] = sources.get(i).uri.toString();

        intent.putExtra("sources", sourcesUri);
        intent.putExtra("playWhenReady", player.getPlayWhenReady());
        intent.putExtra("currentWindow", player.getCurrentWindowIndex());
        intent.putExtra("playbackPosition", player.getContentPosition());
        // Util.startForegroundService uses startForegroundService on API 26 and later, where a
        // background app may not start an ordinary service.
        Util.startForegroundService(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to the first window, position 0 and playing.
        long playbackPosition = intent.getLongExtra("playbackPosition", 0);
        int currentWindow = intent.getIntExtra("currentWindow", 0);
        boolean playWhenReady = intent.getBooleanExtra("playWhenReady", true);
        listener.receivePlayerStateFromBackground(currentWindow, playbackPosition, playWhenReady);
    }

    public interface BackgroundPlayerManagerListener {
        void receivePlayerStateFromBackground(int window, long position, boolean playing);
    }
}
