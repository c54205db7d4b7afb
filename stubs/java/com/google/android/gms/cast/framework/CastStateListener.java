// Stand-in for the Cast framework's CastStateListener.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int state);
}
