// Stand-in for Turbolinks Android's TurbolinksView: the frame that holds the session's WebView and progress view.
package com.basecamp.turbolinks;

import android.content.Context;
import android.widget.FrameLayout;

public class TurbolinksView extends FrameLayout {
    public TurbolinksView(Context context) {
        super(context);
    }
}
