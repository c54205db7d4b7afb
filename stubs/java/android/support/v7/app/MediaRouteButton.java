// Stand-in for mediarouter-v7's MediaRouteButton: a plain view that shows its remote indicator.
package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private MediaRouteSelector selector;

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        // Sets the view background here; mediarouter's button draws the indicator itself.
        setBackground(drawable);
    }
}
