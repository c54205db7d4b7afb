// Stand-in for ExoPlayer UI's PlayerNotificationManager: posts the playback notification while its player is active.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

/**
 * Builds a notification with title, text, content intent, large icon and session token but no
 * action buttons, reposting it on every non-idle state change and cancelling it on idle or a null
 * player. Unlike ExoPlayer's, setPlayer leaves this listening to any previous player, and the
 * BitmapCallback handed to the adapter has no way to deliver a late icon, so only an icon returned
 * at once is shown.
 */
public class PlayerNotificationManager implements Player.EventListener {
    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);

        void onNotificationCancelled(int notificationId);
    }

    /** A large icon that arrives later; none is awaited here. */
    public final class BitmapCallback {
        private BitmapCallback() {
        }
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private NotificationListener notificationListener;
    private Player player;
    private MediaSessionCompat.Token mediaSessionToken;
    private boolean started;

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
    }

    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId,
            int channelName, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    /** The notification shows while the player is not idle. */
    public void setPlayer(Player player) {
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        onPlayerStateChanged(false, player == null ? Player.STATE_IDLE : player.getPlaybackState());
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        mediaSessionToken = token;
        if (started) {
            postNotification();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (player != null && playbackState != Player.STATE_IDLE) {
            postNotification();
        } else if (started) {
            started = false;
            NotificationManagerCompat.from(context).cancel(notificationId);
            if (notificationListener != null) {
                notificationListener.onNotificationCancelled(notificationId);
            }
        }
    }

    private void postNotification() {
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setLargeIcon(mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback()))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSessionToken))
                .build();
        NotificationManagerCompat.from(context).notify(notificationId, notification);
        if (!started && notificationListener != null) {
            notificationListener.onNotificationStarted(notificationId, notification);
        }
        started = true;
    }
}
