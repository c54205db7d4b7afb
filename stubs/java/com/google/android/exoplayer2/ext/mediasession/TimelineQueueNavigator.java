// Stand-in for ExoPlayer's TimelineQueueNavigator: describes each window of the player for the session's queue.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

public abstract class TimelineQueueNavigator {
    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
    }

    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);
}
