// Stand-in for React Native's ReactContext: the JS modules that the JS side supplies, and the current activity.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** The JS side's part: the module that receives the calls made through getJSModule. */
    public <T> void registerJSModule(Class<T> moduleInterface, T module) {
        jsModules.put(moduleInterface, module);
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(jsModules.get(moduleInterface));
    }

    /** The host calls this when an activity comes to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
