// Stand-in for ExoPlayer's MediaSource: here a source is only its data.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
