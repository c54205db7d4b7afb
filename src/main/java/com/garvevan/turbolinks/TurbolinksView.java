/*
 * Embeds a Turbolinks web view inside a React Native layout and reports its navigation to
 * JavaScript. The constructor wires one TurbolinksSession to this view as its adapter, to the
 * inner web view and to a progress overlay, and exposes postMessage to page scripts. Adapter
 * callbacks and page messages become "visit", "renderCompleted", "error" and "message" events
 * addressed by this view's id. In the other direction, visit, reload, setUrl and
 * evaluateJavascript drive the session, and currentUrl is what reload revisits.
 */
package com.garvevan.turbolinks;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.basecamp.turbolinks.TurbolinksAdapter;
import com.basecamp.turbolinks.TurbolinksSession;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.garvevan.R;

public class TurbolinksView extends LinearLayout implements TurbolinksAdapter {

    /**
     * Library view that hosts the web content; it fills this layout and is also the parent used
     * when inflating the progress overlay.
     */
    com.basecamp.turbolinks.TurbolinksView turbolinksView;

    Activity activity;

    View progressView;

    TurbolinksSession session;

    /**
     * Last url given to setUrl; reload and reloadCookies visit it again.
     */
    public String currentUrl;

    /**
     * Name under which this object is exposed to page JavaScript, so a page reaches postMessage
     * through window.<name>.postMessage.
     */
    public String messageHandler = "turbolinksDemo";

    public TurbolinksView(Context context, Activity activity) {
        super(context);
        this.activity = activity;

        turbolinksView = new com.basecamp.turbolinks.TurbolinksView(getContext());
        turbolinksView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        this.addView(turbolinksView);

        // Inflated without attaching it (last argument false), so the session can place it over
        // the web view while a page loads, with R.id.stub as the id passed for the view inside it.
        progressView = LayoutInflater.from(context).inflate(R.layout.turbolinks_progress, turbolinksView, false);

        session = TurbolinksSession
                .getNew(getContext())
                .activity(activity)
                .adapter(this)
                .view(turbolinksView)
                .progressView(progressView, R.id.stub,0);

        // Registers this object under the default handler name at construction; setMessageHandler
        // registers it under another name later.
        session.addJavascriptInterface(this, messageHandler);
    }

    @Override
    public void onReceivedError(int errorCode) {
        WritableMap event = Arguments.createMap();
        // Positive codes are sent as code 0, and zero or negative ones as code 1, with the raw
        // value kept in statusCode; for example -2 yields code 1 and statusCode -2.
        if (errorCode > 0) {
            event.putInt("code", 0);
        } else {
            event.putInt("code", 1);
        }
        event.putInt("statusCode", errorCode);
        ReactContext reactContext = (ReactContext)getContext();
        // getId() is the tag React assigned to this view, so the event reaches this component's
        // onError prop through the manager's event map.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "error",
                event);
    }

    @Override
    public void pageInvalidated() {
    }

    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        WritableMap event = Arguments.createMap();
        event.putInt("code", 0);
        event.putInt("statusCode", statusCode);
        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "error",
                event);
    }

    @Override
    public void visitCompleted() {
        WritableMap event = Arguments.createMap();
        // The title is read from the web view once the visit completes, so it belongs to the newly
        // rendered page.
        event.putString("title", session.getWebView().getTitle());
        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "renderCompleted",
                event);
    }

    @Override
    public void visitProposedToLocationWithAction(String location, String action) {
        WritableMap event = Arguments.createMap();
        event.putString("url", location);
        event.putString("action", action);
        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "visit",
                event);
    }

    @Override
    public void onPageFinished() {
    }

    /**
     * Page JavaScript calls this on a background thread, not the UI thread; the text is forwarded
     * unchanged as a "message" event.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        WritableMap event = Arguments.createMap();
        event.putString("message", message);
        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "message",
                event);
    }

    public void visit(String url) {
        session.visit(url);
    }

    public void reload() {
        visit(currentUrl);
    }

    public void evaluateJavascript(String js) {
        // The empty callback discards whatever value the script returns.
        session.getWebView().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Setting the url prop both records it for later reloads and starts a visit immediately.
     */
    public void setUrl(String url) {
        currentUrl = url;
        visit(currentUrl);
    }

    public void setMessageHandler(String name) {
        messageHandler = name;
        session.addJavascriptInterface(this, name);
    }

    public void reloadCookies() {
        // From API 22 all cookies are removed through CookieManager and flushed to storage; older
        // versions remove only session cookies inside a CookieSyncManager sync cycle. The current
        // url is then visited again so it loads without the removed cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().stopSync();
            CookieSyncManager.getInstance().sync();
        }
        reload();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        turbolinksView.setBackground(new ColorDrawable(color));
        progressView.setBackground(new ColorDrawable(color));
        activity.getWindow().getDecorView().setBackgroundColor(color);
    }
}
