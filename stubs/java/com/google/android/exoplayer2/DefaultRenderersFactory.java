// Stand-in for ExoPlayer's DefaultRenderersFactory; the renderers are the player's video, audio and text.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
