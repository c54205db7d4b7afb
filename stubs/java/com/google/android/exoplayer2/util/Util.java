// Stand-in for ExoPlayer's Util.
package com.google.android.exoplayer2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class Util {
    /** A foreground service from API 26 on, a plain one before. */
    public static ComponentName startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            return context.startForegroundService(intent);
        }
        return context.startService(intent);
    }
}
