// Stand-in for ExoPlayer's SimpleExoPlayer: one window a child of the prepared source, whose tracks the selector maps.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class SimpleExoPlayer extends BasePlayer {
    private final DefaultTrackSelector trackSelector;
    private ConcatenatingMediaSource mediaSource;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /** Starts at window 0, position 0. */
    public void prepare(MediaSource mediaSource) {
        // Any source but a ConcatenatingMediaSource throws ClassCastException here.
        this.mediaSource = (ConcatenatingMediaSource) mediaSource;
        super.seekTo(0, 0);
        // READY comes at once here; ExoPlayer buffers first and reports READY later.
        setPlaybackState(STATE_READY);
        selectTracks();
    }

    public ConcatenatingMediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        super.seekTo(windowIndex, positionMs);
        selectTracks();
    }

    private void selectTracks() {
        if (mediaSource != null) {
            trackSelector.selectTracks(RENDERER_TYPES, mediaSource.getMediaSource(getCurrentWindowIndex()));
        }
    }
}
