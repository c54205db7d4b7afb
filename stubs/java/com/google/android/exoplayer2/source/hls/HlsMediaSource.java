// Stand-in for ExoPlayer's HlsMediaSource: an HLS stream.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * ExoPlayer's loads through the given data source factory; this keeps only the URI.
 */
public class HlsMediaSource implements MediaSource {
    public final Uri uri;

    private HlsMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }
}
