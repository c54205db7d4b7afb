// Stand-in for ExoPlayer's DefaultExtractorsFactory; nothing is extracted here.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
