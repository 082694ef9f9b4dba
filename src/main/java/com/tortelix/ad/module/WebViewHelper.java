/*
 * Wraps a single TouchWebView so ad pages can be configured, loaded and torn down through one
 * object. A caller constructs it with the view, calls configure to apply cookie, script, storage,
 * zoom and cache settings, calls setClients to attach callbacks, and then loads a URL or HTML.
 * destroy releases the view and nulls the field. After that, reload, loadUrl, loadHtml and
 * setVisibility do nothing. configure and setClients have no null guard, so they need the view to
 * still be present.
 */
package com.tortelix.ad.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.tortelix.ad.widget.TouchWebView;

@SuppressWarnings("deprecation")
public class WebViewHelper {

    public TouchWebView webView;

    public WebViewHelper(TouchWebView webView) {
        this.webView = webView;
    }

    /**
     * Like the other guarded wrappers, this does nothing after destroy has cleared the field.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Renders the string as UTF-8 HTML, resolving relative links against baseUrl. The null last
     * argument leaves the history URL to the platform default.
     */
    public void loadHtml(String baseUrl, String content) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
        }
    }

    public void setVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure(Context context) {
        WebSettings settings = webView.getSettings();
        CookieManager.getInstance().setAcceptCookie(true);
        // The plugin state is applied only above API level 8.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        webView.setLongClickable(false);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // Mixed content mode exists only from API 21. With this setting, an HTTPS page never loads
        // HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDefaultTextEncodingName("UTF-8");
        // Only a NullPointerException from this block is caught, for example when getParentFile
        // returns null. In that case the rest of configure still runs.
        try {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            // The database path is the app's data directory followed by /databases/.
            settings.setDatabasePath(context.getFilesDir().getParentFile().getPath() + "/databases/");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // File access stays on for the view itself. From API 16, pages loaded from file URLs may
        // not read other files or other origins.
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Pinch zoom works through the built-in controls, but the on-screen zoom buttons are
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are always fetched from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.requestFocus();
    }

    public void setClients(WebChromeClient webChromeClient, WebViewClient webViewClient, DownloadListener downloadListener) {
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
    }

    public TouchWebView getWebView() {
        return webView;
    }

    /**
     * Tears the view down in order: detach it from its parent, stop loading, drop child views and
     * the client, clear cache and history, then destroy it. Finally the field is nulled so the
     * guarded methods become no-ops.
     */
    public void destroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }
}
