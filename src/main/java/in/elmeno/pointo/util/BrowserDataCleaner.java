/*
 * Wipes stored WebView data: cookies, SSL choices, cache, web storage, form data and HTTP auth
 * credentials, plus saved passwords on older platforms. It then shows a confirmation toast. Every
 * step uses the Context in AppContextHolder, so that must be set first.
 */
package in.elmeno.pointo.util;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import in.elmeno.pointo.R;
import in.elmeno.pointo.web.SafeWebView;

public class BrowserDataCleaner {
    public static void clearBrowsingData() {
        removeAllCookies();
        // clearSslPreferences and clearCache are per-view methods, so a temporary view is built
        // here and destroyed after the shared stores are cleared; clearCache(true) also removes
        // disk files.
        SafeWebView webView = new SafeWebView(AppContextHolder.getAppContext());
        webView.clearSslPreferences();
        webView.clearCache(true);
        WebStorage.getInstance().deleteAllData();
        WebViewDatabase.getInstance(AppContextHolder.getAppContext()).clearFormData();
        WebViewDatabase.getInstance(AppContextHolder.getAppContext()).clearHttpAuthUsernamePassword();
        // clearUsernamePassword is called only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebViewDatabase.getInstance(AppContextHolder.getAppContext()).clearUsernamePassword();
        }
        webView.destroy();
        Toast.makeText(AppContextHolder.getAppContext(), R.string.data_clear, Toast.LENGTH_LONG).show();
    }

    private static void removeAllCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Pending cookie writes are flushed before the asynchronous removal, whose result
            // arrives in onCookiesRemoved.
            cookieManager.flush();
            cookieManager.removeAllCookies(BrowserDataCleaner::onCookiesRemoved);
        } else {
            //noinspection deprecation
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * The removal result is ignored; this method only fills the required callback.
     */
    private static void onCookiesRemoved(Boolean value) {
    }
}
