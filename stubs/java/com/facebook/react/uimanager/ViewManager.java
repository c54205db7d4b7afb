// Stand-in for React Native's ViewManager, with the host's part: mount a view, apply a prop.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public abstract Map getExportedCustomBubblingEventTypeConstants();

    public abstract Map<String, Integer> getCommandsMap();

    public abstract void receiveCommand(T root, int commandId, ReadableArray args);

    /** The host mounts a view: its tag becomes the view id that events carry. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /** The host applies a prop that JS set: through the setter whose @ReactProp name matches. */
    public void updateProperty(T view, String name, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) {
                try {
                    method.invoke(this, view, value);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("Error while updating prop " + name, e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No @ReactProp " + name + " in " + getName());
    }
}
