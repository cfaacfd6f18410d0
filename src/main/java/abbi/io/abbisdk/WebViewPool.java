/*
 * Caches one WebView per url string so campaign content shown again reuses its loaded page.
 * getWebView and clear both lock the webViews map itself, so a lookup-and-insert never interleaves
 * with the emptying in clear. A WebView handed out stays in the pool: the caller may attach it to
 * a layout, and clear is the one place here that destroys it.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the WebViews that campaign content shows (web pages, videos), one per url, so that a
 * campaign view built again for the same content reuses the loaded page. clear() destroys them
 * all when the campaigns are destroyed.
 */
public class WebViewPool {
    private static final Object INSTANCE_LOCK = new Object();
    private static WebViewPool instance;

    public final HashMap<String, WebView> webViews = new HashMap<>();

    /**
     * Made on first call; the null test is repeated inside the lock so that two threads passing
     * the outer test together still build one pool.
     */
    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the WebView kept for url, detached from any former parent, or a new one loading url
     * (JavaScript and DOM storage on, fullscreen video through VideoChromeClient). Main thread.
     */
    public WebView getWebView(Context context, String url) {
        // The lock is held across get and put, so two callers asking at once for a new url get the
        // same WebView rather than two loads.
        synchronized (webViews) {
            WebView webView = webViews.get(url);
            if (webView != null) {
                // A view with a parent cannot be added to another, so a WebView still attached to
                // an earlier campaign view is taken out of it here, and that earlier view loses
                // it.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                return webView;
            }

            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new VideoChromeClient());
            webView.setWebViewClient(new WebViewClient());
            // Loading starts at once, before the caller attaches the view; the key is the exact
            // url string, so urls differing in any character get separate WebViews.
            webView.loadUrl(url);
            webViews.put(url, webView);
            return webView;
        }
    }

    /**
     * Empties the pool and destroys its WebViews. WebViews may only be touched on the main
     * thread, so from another thread the destruction is posted there.
     */
    public void clear() {
        final List<WebView> removed;
        synchronized (webViews) {
            // The map is copied and emptied under the lock, and the WebViews are destroyed outside
            // it, so a concurrent getWebView waits only for the copy and then builds fresh
            // WebViews.
            removed = new ArrayList<>(webViews.values());
            webViews.clear();
        }
        if (removed.isEmpty()) {
            return;
        }

        Runnable destroyTask = new Runnable() {
            @Override
            public void run() {
                for (WebView webView : removed) {
                    try {
                        // Each view is detached before destroy so no layout keeps a destroyed
                        // view; a failure is logged and the loop goes on with the next one.
                        if (webView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) webView.getParent()).removeView(webView);
                        }
                        webView.stopLoading();
                        webView.destroy();
                    } catch (Exception e) {
                        SdkLogger.error("failed to destroy web view " + e.getMessage());
                    }
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            destroyTask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(destroyTask);
        }
    }
}
