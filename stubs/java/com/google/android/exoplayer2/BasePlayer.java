// Stand-in helper under SimpleExoPlayer and CastPlayer: keeps the playback state and tells listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePlayer implements Player {
    /** Renderer index to type: video, audio, text. */
    protected static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** C.TIME_UNSET stands for the window's default position, its start. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        if (playbackState != STATE_IDLE) {
            setPlaybackState(STATE_READY);
        }
    }

    @Override
    public void stop(boolean reset) {
        if (reset) {
            windowIndex = 0;
            positionMs = 0;
        }
        setPlaybackState(STATE_IDLE);
    }

    /** No event follows; the state stays readable. */
    public void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public long getContentPosition() {
        return positionMs;
    }

    /** Also the media's part, as no engine runs here: it ends (STATE_ENDED). */
    public void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        notifyStateChanged();
    }

    /** The media's part: the window plays out and the next one plays on in the same state. */
    public void playNextWindow() {
        windowIndex++;
        positionMs = 0;
        notifyPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
    }

    private void notifyPositionDiscontinuity(int reason) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity(reason);
            }
        });
    }

    private void notifyStateChanged() {
        boolean playWhenReady = this.playWhenReady;
        int playbackState = this.playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }
}
