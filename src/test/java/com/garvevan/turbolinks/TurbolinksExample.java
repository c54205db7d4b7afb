/*
 * Runnable walk-through of one Turbolinks view's life. It mounts the view through ReactHost and
 * sets the url, message handler and background. It then plays the page's side by firing the
 * WebView client's page-finished callback and calling the Turbolinks and message JavaScript
 * interfaces directly. Next it sends the three commands by their looked-up ids and prints the URL
 * or script the shadow WebView last saw. Last it prints every recorded event.
 */
package com.garvevan.turbolinks;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.basecamp.turbolinks.TurbolinksSession;
import com.facebook.react.bridge.JavaOnlyArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Mounts the view as React Native does and prints what the JS side receives. Run: mvn -q test -Dtest=TurbolinksExample */
@RunWith(RobolectricTestRunner.class)
public class TurbolinksExample {
    @Test
    public void run() {
        ReactHost host = new ReactHost();
        // The shadow records loads, evaluated scripts, the WebView client and the registered
        // interfaces, and these stand in for a real page.
        ShadowWebView page = shadowOf(host.webView());
        host.manager.updateProperty(host.view, "url", "https://app.example.com/courses");
        host.manager.updateProperty(host.view, "messageHandler", "appBridge");
        host.manager.updateProperty(host.view, "background", Color.BLACK);
        System.out.println("loaded: " + page.getLastLoadedUrl());

        // The page's part: it finishes loading, proposes a visit and posts a message.
        page.getWebViewClient().onPageFinished(host.webView(), page.getLastLoadedUrl());
        ((TurbolinksSession) page.getJavascriptInterface(TurbolinksSession.JAVASCRIPT_INTERFACE_NAME))
                .visitProposedToLocationWithAction("https://app.example.com/courses/1", "advance");
        ((TurbolinksView) page.getJavascriptInterface("appBridge")).postMessage("hello");
        // Runs the work the calls above queued on the main looper before the commands and the
        // event dump.
        shadowOf(Looper.getMainLooper()).idle();

        host.manager.receiveCommand(host.view, host.manager.getCommandsMap().get("reload"), JavaOnlyArray.of());
        System.out.println("reload loaded: " + page.getLastLoadedUrl());
        host.manager.receiveCommand(host.view, host.manager.getCommandsMap().get("evaluateJavascript"),
                JavaOnlyArray.of("document.title"));
        System.out.println("evaluated: " + page.getLastEvaluatedJavascript());
        host.manager.receiveCommand(host.view, host.manager.getCommandsMap().get("reloadCookies"), JavaOnlyArray.of());
        System.out.println("reloadCookies loaded: " + page.getLastLoadedUrl());
        for (String event : host.events) {
            System.out.println("event: " + event);
        }
    }
}
