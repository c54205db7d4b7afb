// Stand-in for Turbolinks Android's TurbolinksSession: one WebView whose page callbacks drive the adapter.
package com.basecamp.turbolinks;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TurbolinksSession {
    /** The name under which the page script reaches the session. */
    public static final String JAVASCRIPT_INTERFACE_NAME = "TurbolinksNative";

    private final WebView webView;
    private Activity activity;
    private TurbolinksAdapter adapter;
    private TurbolinksView turbolinksView;
    private View progressView;
    private View progressIndicator;
    private int progressIndicatorDelay;

    private TurbolinksSession(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
                adapter.onPageFinished();
                // Here every page load reports visitCompleted; in Turbolinks Android the page
                // script reports it through the JavaScript interface.
                adapter.visitCompleted();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                adapter.onReceivedError(errorCode);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                adapter.requestFailedWithStatusCode(errorResponse.getStatusCode());
            }
        });
    }

    public static TurbolinksSession getNew(Context context) {
        return new TurbolinksSession(context);
    }

    public TurbolinksSession activity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public TurbolinksSession adapter(TurbolinksAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public TurbolinksSession view(TurbolinksView turbolinksView) {
        this.turbolinksView = turbolinksView;
        return this;
    }

    /** The indicator (a view inside progressView) shows once a visit has taken longer than the delay. */
    public TurbolinksSession progressView(View progressView, int progressIndicatorResId, int progressIndicatorDelay) {
        this.progressView = progressView;
        this.progressIndicator = progressView.findViewById(progressIndicatorResId);
        this.progressIndicatorDelay = progressIndicatorDelay;
        return this;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public WebView getWebView() {
        return webView;
    }

    public void visit(String location) {
        // There is no check here that activity, adapter and view are set; the library's visit
        // throws when one is missing.
        if (webView.getParent() == null) {
            turbolinksView.addView(webView);
            turbolinksView.addView(progressView);
        }
        progressView.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        progressIndicator.postDelayed(() -> progressIndicator.setVisibility(View.VISIBLE), progressIndicatorDelay);
        // Every visit is a full page load in this stub; the library hands visits to Turbolinks in
        // the page once it has loaded.
        webView.loadUrl(location);
    }

    /** Turbolinks' page script calls this, on the bridge thread, when a link proposes a visit. */
    @JavascriptInterface
    public void visitProposedToLocationWithAction(String location, String action) {
        activity.runOnUiThread(() -> adapter.visitProposedToLocationWithAction(location, action));
    }
}
