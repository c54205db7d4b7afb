/*
 * Registers TurbolinksView as a React Native component. It creates the view for the current
 * activity and applies the url, messageHandler and background props to it. It also declares which
 * native event names map to which JavaScript callback props, and dispatches the reload,
 * evaluateJavascript and reloadCookies commands by integer id.
 */
package com.garvevan.turbolinks;

import android.support.annotation.Nullable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class TurbolinksViewManager extends SimpleViewManager<TurbolinksView> {

    public static final int COMMAND_RELOAD = 1;

    public static final int COMMAND_EVALUATE_JAVASCRIPT = 2;

    public static final int COMMAND_RELOAD_COOKIES = 3;

    @Override
    public String getName() {
        // The component name JavaScript uses to look up this native view.
        return "TurbolinksView";
    }

    @Override
    public TurbolinksView createViewInstance(ThemedReactContext reactContext) {
        // The view needs the current activity both for its Turbolinks session and for
        // setBackgroundColor, which paints the activity window.
        TurbolinksView view = new TurbolinksView(reactContext, reactContext.getCurrentActivity());
        view.requestFocus();
        return view;
    }

    @ReactProp(name = "url")
    public  void setUrl(TurbolinksView view, String url) {
        view.setUrl(url);
    }

    @ReactProp(name = "messageHandler")
    public  void setMessageHandler(TurbolinksView view, String name) {
        view.setMessageHandler(name);
    }

    @ReactProp(name = "background")
    public  void setBackground(TurbolinksView view, int color) {
        // Goes through the view's overridden setBackgroundColor, which also recolours the progress
        // overlay and the activity window.
        view.setBackgroundColor(color);
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Each event name that TurbolinksView passes to receiveEvent is mapped to the bubbling
        // prop JavaScript receives, for example "visit" to onVisit and "error" to onError.
        return MapBuilder.builder()
                .put(
                        "visit",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onVisit")))
                .put(
                        "renderCompleted",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onRenderCompleted")))
                .put(
                        "message",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onMessage")))
                .put(
                        "error",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onError")))
                .build();
    }

    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // JavaScript sends commands by these names; receiveCommand gets the matching integer, for
        // example "reloadCookies" arrives as 3.
        return MapBuilder.of(
                "reload",
                COMMAND_RELOAD,
                "evaluateJavascript",
                COMMAND_EVALUATE_JAVASCRIPT,
                "reloadCookies",
                COMMAND_RELOAD_COOKIES);
    }

    @Override
    public void receiveCommand(
            TurbolinksView root,
            int commandId,
            @Nullable ReadableArray args) {
        Assertions.assertNotNull(root);
        // args must be non-null for every command, including reload and reloadCookies, which do
        // not read it.
        Assertions.assertNotNull(args);
        switch (commandId) {
            case COMMAND_RELOAD:
                root.reload();
                return;
            case COMMAND_EVALUATE_JAVASCRIPT:
                // The script text is taken from the first command argument.
                String command = args.getString(0);
                root.evaluateJavascript(command);
                return;
            case COMMAND_RELOAD_COOKIES:
                root.reloadCookies();
                return;

            default:
                // Any id other than the three above fails with an exception instead of being
                // ignored.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
        }
    }
}
