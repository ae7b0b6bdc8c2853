/*
 * Shows the page named by the intent's URL extra in a WebView under a toolbar, with a HintView
 * overlay for loading, error and retry. Each load posts timeoutRunnable ten seconds ahead. The
 * WebViewClient callbacks cancel it on finish, error or certificate failure, and the runnable
 * shows the network error if it fires first. The timedOut and loadError flags keep a late
 * onPageFinished from hiding an error that is already on screen. onCreate must read the arguments
 * and bind the views before configureWebView and setupLoading, because both dereference webView
 * and hintView.
 */
package com.zenberia.multispace.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenberia.framework.utils.AppContextHolder;
import com.zenberia.framework.utils.NetworkUtil;
import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.R;
import com.zenberia.multispace.ui.widget.HintView;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.elrozo.virtual.helper.utils.Reflect;

public class WebActivity extends AppCompatActivity {
    private static final String TAG = "WebActivity";

    private static final int LOAD_TIMEOUT_MS = 10000;
    public static final String EXTRA_TITLE = "ARG_TITLE";
    public static final String EXTRA_URL = "ARG_URL";
    public static final String URL_POLICY = "https://docs.example/privacy";
    public static final String URL_AGREEMENT = "https://docs.example/terms";
    public String url;
    public String title;
    /**
     * Stays true after a timeout until the retry button resets it, so a page that finishes late
     * leaves the error visible.
     */
    public boolean timedOut = false;
    /**
     * Set by onReceivedError and cleared by the next onPageFinished, so the finish that follows an
     * error does not hide the error hint.
     */
    public boolean loadError = false;
    protected WebView webView;
    private HintView hintView;

    /**
     * Fires only if no callback cancelled it first; failures while updating the views are
     * swallowed so a late firing cannot crash the screen.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            try {
                webView.stopLoading();
                hintView.setVisibility(View.VISIBLE);
                hintView.show(HintView.State.NETWORK_ERROR, WebActivity.this
                                .getString(R.string.network_loading_error),
                        WebActivity.this.getString(R.string.re_load));
            } catch (Throwable ignored) {
                // ignored
            }
        }
    };

    /**
     * The retry listener resets both flags before reloading. When the network is unavailable, no
     * load is attempted: the timeout is posted after 500 ms, so the loading state shows briefly
     * and then the error returns.
     */
    private void setupLoading() {
        hintView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintView.setVisibility(View.VISIBLE);
                hintView.show(HintView.State.LOADING);
                loadError = false;
                timedOut = false;
                if (NetworkUtil.isNetworkAvailable()) {
                    webView.loadUrl(url);
                    ThreadUtils.postDelayed(timeoutRunnable, LOAD_TIMEOUT_MS);
                } else {
                    ThreadUtils.postDelayed(timeoutRunnable, 500L);
                }
            }
        });

        hintView.show(HintView.State.LOADING);
        webView.loadUrl(url);
        ThreadUtils.postDelayed(timeoutRunnable, LOAD_TIMEOUT_MS);
    }

    private void bindViews() {
        webView = findViewById(R.id.webview);
        hintView = findViewById(R.id.hint);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView() {

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // A text zoom of 200 renders page text at twice its default size.
        webView.getSettings().setTextZoom(200);

        // Below API 19 the database path is set explicitly to the app's own databases directory.
        if (Build.VERSION.SDK_INT < 19) {
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.requestFocus(View.FOCUS_DOWN);

        // These three named JavaScript interfaces are removed so page scripts cannot reach them.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadError && !timedOut) {
                    ThreadUtils.cancel(timeoutRunnable);
                    hintView.setVisibility(View.GONE);
                }
                loadError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadError = true;
                ThreadUtils.cancel(timeoutRunnable);
                try {
                    Reflect.on(view).call("stopLoading");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Reflect.on(view).call("clearView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hintView.setVisibility(View.VISIBLE);
                hintView.show(HintView.State.NETWORK_ERROR, WebActivity.this.getString(R.string.network_loading_error),
                        WebActivity.this.getString(R.string.re_load));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The page is not loaded over a connection whose certificate failed.
                handler.cancel();
                // The load ends here, so the timeout is cancelled; the hint shows the SslError's
                // text with a blank retry label.
                ThreadUtils.cancel(timeoutRunnable);
                hintView.setVisibility(View.VISIBLE);
                hintView.show(HintView.State.NETWORK_ERROR, error.toString(), "   ");

            }
        });
    }

    /**
     * An empty URL calls onBackPressed, which onCreate detects through isFinishing; a missing
     * title becomes an empty string for the toolbar. Opening either of the two document URLs sends
     * its own statistics event.
     */
    private void readArguments() {
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        if (TextUtils.isEmpty(url)) {
            Logger.w(TAG, "load url is empty");
            onBackPressed();
        }
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (TextUtils.equals(url, URL_POLICY)) {
            StatisticsManager.getInstance().sendStatistics("WEB_BROWSER",
                    "web_privacy_policy_show", false);
        } else if (TextUtils.equals(url, URL_AGREEMENT)) {
            StatisticsManager.getInstance().sendStatistics("WEB_BROWSER",
                    "web_term_of_server_show", false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        readArguments();
        // An empty URL has already closed the screen: nothing to load.
        if (isFinishing()) return;
        bindViews();
        setupToolbar(true, title);
        configureWebView();
        setupLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending timeout would touch the destroyed WebView.
        ThreadUtils.cancel(timeoutRunnable);
        // webView is null when onCreate returned early for an empty URL, and the same check guards
        // onPause and onResume.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Builds the intent from the application context, so callers need no Activity; the extras are
     * the ones readArguments reads back.
     */
    public static Intent createIntent(String url, String title) {
        Intent intent = new Intent(AppContextHolder.getContext(), WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /**
     * The title is set before setSupportActionBar; when canBack is true, the navigation icon
     * behaves like the system back button, otherwise the icon is removed.
     */
    protected void setupToolbar(boolean canBack, CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        toolbar.setTitle(title);

        // Use the toolbar as the action bar
        setSupportActionBar(toolbar);

        if (canBack) {
            toolbar.setNavigationIcon(R.drawable.icon_nav_b);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }
}
