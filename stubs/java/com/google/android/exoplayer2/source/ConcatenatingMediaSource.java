// Stand-in for ExoPlayer's ConcatenatingMediaSource: one window a child source, in order.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> mediaSources = new ArrayList<>();

    public void addMediaSource(MediaSource mediaSource) {
        mediaSources.add(mediaSource);
    }

    public int getSize() {
        return mediaSources.size();
    }

    public MediaSource getMediaSource(int index) {
        return mediaSources.get(index);
    }
}
