// Stand-in for ExoPlayer's MediaSessionConnector: keeps the player and queue navigator of a media session.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

public class MediaSessionConnector {
    /** Prepares playback that a media controller asks for; none is asked for here. */
    public interface PlaybackPreparer {
    }

    public final MediaSessionCompat mediaSession;
    private TimelineQueueNavigator queueNavigator;
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setQueueNavigator(TimelineQueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    public void setPlayer(Player player, PlaybackPreparer playbackPreparer) {
        this.player = player;
    }
}
