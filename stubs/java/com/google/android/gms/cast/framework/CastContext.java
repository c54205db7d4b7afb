// Stand-in for the Cast framework's CastContext: no device here, so the host side sets the cast state
// as a receiver appears (NOT_CONNECTED), connects (CONNECTED) and leaves (NO_DEVICES_AVAILABLE).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    private static CastContext sharedInstance;

    private final List<CastStateListener> listeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    public static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public int getCastState() {
        return castState;
    }

    /** The host side's part, for the receivers that come and go. */
    public void setCastState(int castState) {
        this.castState = castState;
        for (CastStateListener listener : listeners) {
            listener.onCastStateChanged(castState);
        }
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        listeners.remove(listener);
    }

    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build();
    }
}
