/*
 * Shows a web page inside the toolbar frame, with the URL and title arriving as routed intent
 * extras. The WebView is configured with JavaScript, DOM storage and caching, and a JavaScript
 * bridge named HTInterface lets the page show toasts or close the screen. Link clicks go through
 * the WebViewClient, which hands in-app scheme links to AppRouter, sends mailto and market links
 * to other apps, and lets web links load in place. Back first walks the WebView history, and
 * onDestroy detaches and destroys the WebView.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.StorageUtils;

@Route(path = "/app/webview")
public class WebActivity extends ToolbarActivity {

    /**
     * URLs with this prefix are routed inside the app instead of being loaded by the WebView.
     */
    public static String APP_SCHEME = "hiittime://";

    @Autowired(name = "h5_uri")
    public String h5Uri;

    @Autowired(name = "h5_title")
    public String h5Title;


    private static final String JS_INTERFACE_NAME = "HTInterface";
    private static final long CACHE_SIZE_LIMIT = 10 * 1024 * 1024; //10MB

    private WebView webView;
    private JsInterface jsInterface;


    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.startsWith("mailto") || url.startsWith("market")) {

                // If no app can handle the intent, the caught exception returns false and the
                // WebView tries the URL itself.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;

                } catch (Exception e) {
                    return false;
                }
            }

            if (url.startsWith(APP_SCHEME)) {
                AppRouter.navigateToUrl(WebActivity.this, url);
                return true;
            }

            // Any URL beginning with http, which already covers https, or with wktv loads in
            // place.
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("wktv")) {

                return false;
            }

            // A URL with any other scheme is neither loaded nor forwarded.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base toolbar's content area. h5Title and h5Uri are read only after
        // super.onCreate, where the base class runs router injection.
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview_layout);
        webView.setBackgroundColor(getResources().getColor(R.color.white));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        jsInterface = new JsInterface();
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        configureWebSettings();
        showTitle(h5Title);
        loadUrl(h5Uri);
    }

    private void loadUrl(String url) {

        // A null or empty URL leaves the WebView blank.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // A finishing page skips pausing the WebView, since onDestroy will destroy it.
        if (this.isFinishing()) {
            return;
        }
        if (webView != null) {
            webView.onPause();
        }
    }


    private void configureWebSettings() {

        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // An exception from any setter lands in the empty catch and skips the remaining
            // settings, debugging included, but the cookie sync setup below still runs.
            try {
                webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCachePath(getCacheDir().getAbsolutePath());

                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setBuiltInZoomControls(true);

                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setJavaScriptEnabled(true);

                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                // Web databases are enabled only with at least 10MB of internal storage free; for
                // example, 8MB free disables them.
                if (getAvailableBytes() < CACHE_SIZE_LIMIT) {
                    webSettings.setDatabaseEnabled(false);
                } else {
                    webSettings.setDatabaseEnabled(true);
                }
                enableDebugging();
            } catch (Exception e) {

            }
        }

        CookieSyncManager.createInstance(this);

    }

    private void enableDebugging() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Remote WebView debugging is turned on only for debuggable builds on KitKat or later.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    public long getAvailableBytes() {
        return StorageUtils.getInternalAvailableBytes();
    }


    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }


    private void releaseWebView() {
        if (webView != null) {
            // The WebView is removed from its parent before destroy so the view tree no longer
            // holds a destroyed view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous web page while history exists, and only closes the activity
        // once there is none.
        if (!goBackInHistory()) {
            super.onBackPressed();
        }
    }

    private boolean goBackInHistory() {
        if (webView.canGoBack()) {
            // Stops the current load before going back.
            webView.stopLoading();
            webView.goBack();
            return true;
        }
        return false;
    }

    private class JsInterface {

        @JavascriptInterface
        public void share() {

        }

        @JavascriptInterface
        public void showToast(String msg) {
            Toast.makeText(WebActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void finishThis() {
            // Lets the page close the screen.
            WebActivity.this.finish();
        }

        public String getUid() {
            return getUid();
        }

        public int getAppVersion() {
            return 215;
        }

        public String getPlatform() {
            return "android";
        }

    }
}
