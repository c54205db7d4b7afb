// Stand-in for ExoPlayer's MergingMediaSource: the tracks of its sources, played as one window.
package com.google.android.exoplayer2.source;

public class MergingMediaSource implements MediaSource {
    public final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }
}
