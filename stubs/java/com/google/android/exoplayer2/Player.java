// Stand-in for ExoPlayer's Player interface.
package com.google.android.exoplayer2;

public interface Player {
    /**
     * ExoPlayer's STATE_BUFFERING (2) is absent here, so no state here passes through buffering.
     */
    int STATE_IDLE = 1;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int REPEAT_MODE_OFF = 0;
    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        default void onPositionDiscontinuity(int reason) {
        }
    }

    /** Ignores every event; subclasses override those they want. */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    void addListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(int windowIndex, long positionMs);

    void stop(boolean reset);

    int getRendererType(int index);

    int getCurrentWindowIndex();

    long getCurrentPosition();

    long getContentPosition();
}
