/*
 * Robolectric tests of the Turbolinks view as a React Native component, each on a fresh ReactHost
 * with the shadow of its session's WebView. They cover registration (tag, activity, exported event
 * types and command ids). They cover how the url property and page callbacks become
 * renderCompleted, visit, error and message events. They also cover the background colour and the
 * reload, evaluateJavascript and reloadCookies commands. Last, they cover the failures for an
 * unknown id and for a null args array.
 */
package com.garvevan.turbolinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.basecamp.turbolinks.TurbolinksSession;
import com.facebook.react.bridge.JavaOnlyArray;
import com.garvevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TurbolinksViewTest {
    private static final String URL = "https://app.example.com/courses";

    /**
     * JUnit builds a new instance for each test method, so these initialisers give each test its
     * own view and event list.
     */
    private final ReactHost host = new ReactHost();
    private final ShadowWebView page = shadowOf(host.webView());

    /**
     * Looks the command id up by name, so the tests don't depend on the numbering.
     */
    private void command(String name, Object... args) {
        host.manager.receiveCommand(host.view, host.manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
    }

    @Test
    public void packageRegistersTheManagerThatBuildsTheViewOnTheCurrentActivity() {
        assertSame(host.activity, host.view.activity);
        assertEquals(ReactHost.VIEW_TAG, host.view.getId());
        assertEquals(View.VISIBLE, host.view.progressView.findViewById(R.id.stub).getVisibility());
        Map events = host.manager.getExportedCustomBubblingEventTypeConstants();
        // Each exported event maps to a bubbled handler name; for visit the JS prop is onVisit.
        assertEquals("{phasedRegistrationNames={bubbled=onVisit}}", events.get("visit").toString());
        assertEquals(4, events.size());
        // Ids run 1 to 3 in this order, which makes 4 the unknown id used in
        // unknownCommandIdThrows.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(host.manager.getCommandsMap().get("reload"),
                host.manager.getCommandsMap().get("evaluateJavascript"), host.manager.getCommandsMap().get("reloadCookies")));
    }

    @Test
    public void urlIsVisitedAndThePageReportsRenderAndProposedVisits() {
        host.manager.updateProperty(host.view, "url", URL);
        assertEquals(URL, page.getLastLoadedUrl());
        // Loading the url shows the progress view; the check below expects it gone once the page
        // has finished.
        assertEquals(View.VISIBLE, host.view.progressView.getVisibility());

        page.getWebViewClient().onPageFinished(host.webView(), URL);
        ((TurbolinksSession) page.getJavascriptInterface(TurbolinksSession.JAVASCRIPT_INTERFACE_NAME))
                .visitProposedToLocationWithAction(URL + "/1", "replace");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, host.view.progressView.getVisibility());
        // renderCompleted carries the WebView's title, and the proposed visit is passed on with
        // its action and location unchanged.
        assertEquals(Arrays.asList("7 renderCompleted {title=" + host.webView().getTitle() + "}",
                "7 visit {action=replace, url=" + URL + "/1}"), host.events);
    }

    @Test
    public void loadAndHttpErrorsAreSentAsErrorEvents() {
        host.manager.updateProperty(host.view, "url", URL);
        page.getWebViewClient().onReceivedError(host.webView(), -2, "host lookup", URL);
        page.getWebViewClient().onReceivedError(host.webView(), 5, "other", URL);
        page.getWebViewClient().onReceivedHttpError(host.webView(), null,
                new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        // The raw WebView code is kept as statusCode: -2 is expected to give code 1 and 5 to give
        // code 0. The HTTP error reports its status, 503, with code 0.
        assertEquals(Arrays.asList("7 error {code=1, statusCode=-2}", "7 error {code=0, statusCode=5}",
                "7 error {code=0, statusCode=503}"), host.events);
    }

    @Test
    public void pageScriptPostsMessagesUnderTheHandlerName() {
        // Before messageHandler is set the view is already registered under another name. Setting
        // the prop adds it under the new name.
        assertSame(host.view, page.getJavascriptInterface("turbolinksDemo"));
        host.manager.updateProperty(host.view, "messageHandler", "appBridge");
        ((TurbolinksView) page.getJavascriptInterface("appBridge")).postMessage("hello");
        // No looper idle comes before this check, so the message event is expected to be emitted
        // at once.
        assertEquals(Arrays.asList("7 message {message=hello}"), host.events);
    }

    @Test
    public void backgroundColoursEveryLayerAndTheWindow() {
        host.manager.updateProperty(host.view, "background", Color.BLUE);
        // The colour must reach the view, its Turbolinks child, the progress view and the activity
        // window's decor view.
        for (View layer : new View[] {host.view, host.view.turbolinksView, host.view.progressView,
                host.activity.getWindow().getDecorView()}) {
            assertEquals(Color.BLUE, ((ColorDrawable) layer.getBackground()).getColor());
        }
    }

    @Test
    public void commandsReloadEvaluateAndClearCookies() {
        host.manager.updateProperty(host.view, "url", URL);
        // Moving away first shows that reload goes back to the url property, not to the current
        // page.
        host.webView().loadUrl(URL + "/other");
        command("reload");
        assertEquals(URL, page.getLastLoadedUrl());

        command("evaluateJavascript", "Turbolinks.clearCache()");
        assertEquals("Turbolinks.clearCache()", page.getLastEvaluatedJavascript());

        // reloadCookies is expected to clear the stored cookie and load the url property again.
        CookieManager.getInstance().setCookie(URL, "session=1");
        host.webView().loadUrl(URL + "/other");
        command("reloadCookies");
        assertNull(CookieManager.getInstance().getCookie(URL));
        assertEquals(URL, page.getLastLoadedUrl());
    }

    @Test
    public void unknownCommandIdThrows() {
        assertThrows(IllegalArgumentException.class, () -> host.manager.receiveCommand(host.view, 4, JavaOnlyArray.of()));
    }

    @Test
    public void commandWithoutArgsFailsTheAssertion() {
        // A null args array is expected to trip an assertion, even for reload, which takes no
        // arguments.
        assertThrows(AssertionError.class, () -> host.manager.receiveCommand(host.view, 1, null));
    }
}
