// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.upstream;

/**
 * Ignores the user agent and, unlike ExoPlayer's, creates no HTTP source.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
