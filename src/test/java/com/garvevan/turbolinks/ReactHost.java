/*
 * Test fixture that plays React Native's runtime around the Turbolinks view. It resumes a React
 * context on a live Robolectric activity and swaps the JS event emitter for one that records each
 * event as text. It then picks the manager out of the package by its exported name and mounts a
 * view under a fixed tag. Tests drive properties and commands through the manager and read the
 * results from events and from the session's WebView.
 */
package com.garvevan.turbolinks;

import android.app.Activity;
import android.webkit.WebView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Does React Native's part: an activity in front, the package's view mounted, the JS side's event list. */
final class ReactHost {
    /**
     * Every recorded event begins with this tag, so tests expect strings such as "7 visit {...}".
     */
    static final int VIEW_TAG = 7;

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** What the JS side received: "tag name {map}". */
    final List<String> events = new ArrayList<>();
    final TurbolinksViewManager manager;
    final TurbolinksView view;

    ReactHost() {
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        // The view test expects the mounted view to pick up this activity as its own.
        reactContext.onHostResume(activity);
        // Whatever the view emits lands here instead of in JS, as the tag, the event name and the
        // map's toString joined by spaces.
        reactContext.registerJSModule(RCTEventEmitter.class,
                (tag, name, event) -> events.add(tag + " " + name + " " + event));
        ViewManager found = null;
        for (ViewManager manager : new TurbolinksPackage().createViewManagers(reactContext)) {
            if (manager.getName().equals("TurbolinksView")) {
                found = manager;
            }
        }
        // If no manager were named TurbolinksView, found would stay null and the createView call
        // below would throw NullPointerException.
        manager = (TurbolinksViewManager) found;
        view = manager.createView(VIEW_TAG, new ThemedReactContext(reactContext, activity));
    }

    WebView webView() {
        return view.session.getWebView();
    }
}
