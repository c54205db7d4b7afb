/*
 * Plays a list of media URIs in a started service with ExoPlayer and exposes playback through a
 * MediaSession and a foreground media notification. onCreate builds the player, the session
 * connector and the notification manager. onStartCommand reads the playlist and resume state from
 * the intent extras, then initializePlayer builds the source and starts playback. The notification
 * callbacks move the service into the foreground when the notification appears and stop it when
 * the notification is cancelled. onDestroy broadcasts the final window and position locally before
 * releasing everything.
 */
package com.garvevan.video.activities;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.garvevan.R;

public class PlayerService extends Service {

    private SimpleExoPlayer player;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    private PlayerNotificationManager playerNotificationManager;

    /**
     * These defaults apply when the start intent carries no extras: item 0 from position 0,
     * playing.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;

    /**
     * Set only from the start intent; initializePlayer turns each entry into one window, in order.
     */
    private String[] sources;

    /**
     * Inside this service, C names this nested class rather than ExoPlayer's C.
     */
    public final class C {

        public static final String MEDIA_SESSION_TAG = "video_session";
        public static final String PLAYBACK_CHANNEL_ID = "playback_channel";
        public static final int PLAYBACK_NOTIFICATION_ID = 1;

        public static final String INTENT_MESSAGE_ID = "player_state";

    }

    public Player getPlayer() {
        return player;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // The keys match those read in onStartCommand, so a receiver can pass them back to resume
        // the same item and position. The values are read before player.release below.
        Intent playerStateIntent = new Intent(PlayerService.C.INTENT_MESSAGE_ID);

        playerStateIntent.putExtra("playbackPosition", player.getContentPosition());
        playerStateIntent.putExtra("currentWindow", player.getCurrentWindowIndex());

        LocalBroadcastManager.getInstance(this).sendBroadcast(playerStateIntent);

        // The session and notification manager are detached before the player is released.
        mediaSession.release();
        mediaSessionConnector.setPlayer(null, null);
        playerNotificationManager.setPlayer(null);
        player.release();
        player = null;

        super.onDestroy();
    }

    @Override
    public void onCreate() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        // Создаем MediaSession и привязываем к нему player, что бы аудио шло в media notification
        mediaSession = new MediaSessionCompat(this, C.MEDIA_SESSION_TAG);
        mediaSession.setActive(true);
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // Every queue entry gets an empty description, so session queue items carry no title or
        // artwork.
        mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                return new MediaDescriptionCompat.Builder().build();
            }
        });
        mediaSessionConnector.setPlayer(player, null);

        // Создаем Notification Manger для того, что бы воспроизведение происходило в фоне

        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(this, C.PLAYBACK_CHANNEL_ID,
                R.string.playback_channel_name, C.PLAYBACK_NOTIFICATION_ID,
                new PlayerNotificationManager.MediaDescriptionAdapter() {

                    @Override
                    public String getCurrentContentTitle(Player player) {
                        return getString(R.string.app_name);
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        return null;
                    }

                    @Nullable
                    @Override
                    public String getCurrentContentText(Player player) {
                        return null;
                    }

                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        return null;
                    }
                });
        playerNotificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationStarted(final int notificationId, final Notification notification) {
                // Running in the foreground under the playback notification keeps the service
                // alive while it plays in the background.
                PlayerService.this.startForeground(notificationId, notification);
            }

            @Override
            public void onNotificationCancelled(final int notificationId) {
                // Cancelling the notification stops the service, which leads to onDestroy and its
                // state broadcast.
                PlayerService.this.stopSelf();
            }
        });
        playerNotificationManager.setPlayer(player);
        playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without extras, the fields keep their earlier values, or the defaults on a first start.
        // START_REDELIVER_INTENT makes the system restart the service with the same intent, so the
        // same extras are read again.
        Bundle playerData = intent.getExtras();
        if (playerData != null) {
            this.sources = playerData.getStringArray("sources");
            this.playWhenReady = playerData.getBoolean("playWhenReady");
            this.playbackPosition = playerData.getLong("playbackPosition");
            this.currentWindow = playerData.getInt("currentWindow");
        }

        initializePlayer();

        return Service.START_REDELIVER_INTENT;
    }

    private void initializePlayer() {
        String userAgent = "Uscreen player";
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);

        ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();
        // File URIs use a local extractor source, and any other scheme is loaded as HLS over HTTP.
        for (String source : sources) {
            Uri uri = Uri.parse(source);

            if (uri.getScheme().equals("file")) {
                DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
                mediaSource.addMediaSource(
                        new ExtractorMediaSource
                                .Factory(defaultDataSourceFactory)
                                .setExtractorsFactory(new DefaultExtractorsFactory()).
                                createMediaSource(uri));
            } else {
                mediaSource.addMediaSource(
                        new HlsMediaSource
                                .Factory(httpDataSourceFactory)
                                .createMediaSource(Uri.parse(source)));
            }
        }

        // The stored window and position are applied by the seek after prepare. For example,
        // currentWindow 1 and playbackPosition 30000 start the second item at 30 seconds.
        player.prepare(mediaSource);
        player.setPlayWhenReady(this.playWhenReady);
        player.seekTo(currentWindow, this.playbackPosition);
    }
}
