// Stand-in for ExoPlayer's CastPlayer: plays a queue on the receiver; its session is available while the CastContext is connected.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

public class CastPlayer extends BasePlayer implements CastStateListener {
    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();

        void onCastSessionUnavailable();
    }

    private final CastContext castContext;
    private SessionAvailabilityListener sessionAvailabilityListener;
    private boolean sessionAvailable;
    private MediaQueueItem[] queue;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
        // Availability follows the CastContext state here; ExoPlayer's CastPlayer tracks cast
        // sessions through the session manager.
        sessionAvailable = isCastSessionAvailable();
        castContext.addCastStateListener(this);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    public boolean isCastSessionAvailable() {
        return castContext.getCastState() == CastState.CONNECTED;
    }

    public void loadItems(MediaQueueItem[] items, int startIndex, long positionMs, int repeatMode) {
        queue = items;
        seekTo(startIndex, positionMs);
        // Here the queue is READY at once; ExoPlayer sends it to the receiver and follows the
        // receiver's status.
        setPlaybackState(STATE_READY);
    }

    public MediaQueueItem[] getQueue() {
        return queue;
    }

    @Override
    public void onCastStateChanged(int state) {
        boolean available = isCastSessionAvailable();
        if (available == sessionAvailable) {
            return;
        }
        sessionAvailable = available;
        if (sessionAvailabilityListener == null) {
            return;
        }
        if (available) {
            sessionAvailabilityListener.onCastSessionAvailable();
        } else {
            sessionAvailabilityListener.onCastSessionUnavailable();
        }
    }

    @Override
    public void release() {
        castContext.removeCastStateListener(this);
        super.release();
    }
}
