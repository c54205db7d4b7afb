// Stand-in for ExoPlayer's ExtractorMediaSource: a progressive media file.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Keeps only the URI; ExoPlayer's factory uses its data source and extractors factories, both
 * ignored here.
 */
public class ExtractorMediaSource implements MediaSource {
    public final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
