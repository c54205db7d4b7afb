// Stand-in for ExoPlayer's DataSource: nothing is read here, so a factory makes no source.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
