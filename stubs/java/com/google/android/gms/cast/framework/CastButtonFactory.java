// Stand-in for the Cast framework's CastButtonFactory.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {
    /** The button offers the routes that the CastContext can cast to. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        mediaRouteButton.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
    }
}
