// Stand-in for ExoPlayer's MimeTypes.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String TEXT_VTT = "text/vtt";
}
