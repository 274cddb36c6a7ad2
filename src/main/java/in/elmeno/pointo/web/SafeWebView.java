/*
 * Wraps a WebView as a browser tab. Every load first goes through toUrl, and the tab keeps a
 * switcher preview whose title and URL follow the page. setBrowserManager must run before use,
 * because it creates the preview and installs the clients that call back into BrowserActivity.
 * onActivate and onDeactivate flip the active flag and resume or pause the page. URL and progress
 * reports reach the browser only while the tab is active, but fullscreen, file-chooser and
 * long-press calls are forwarded either way.
 */
package in.elmeno.pointo.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import in.elmeno.pointo.R;
import in.elmeno.pointo.activity.BrowserActivity;
import in.elmeno.pointo.view.PageView;
import in.elmeno.pointo.view.TabLinearLayout;

/**
 * A web tab. Only the active tab reports its progress and URL to the browser.
 */
public class SafeWebView extends WebView implements PageView {
    private static final String SEARCH_URL = "https://www.google.com/search?q=%s";
    private BrowserActivity browser;
    private View tabView;
    /**
     * Changed only by onActivate and onDeactivate and false at first, so a page loading in a
     * background tab never moves the browser's address or progress bar.
     */
    private boolean active;

    @SuppressLint("SetJavaScriptEnabled")
    public SafeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Text that is no URL becomes one: a bare host gets a scheme, words become a web search.
     */
    public static String toUrl(String text) {
        if (URLUtil.isValidUrl(text)) return text;
        if (Patterns.WEB_URL.matcher(text).matches()) return URLUtil.guessUrl(text);
        // Anything else is put into SEARCH_URL with spaces encoded as +, so pointo browser becomes
        // ...search?q=pointo+browser.
        return URLUtil.composeSearchUrl(text, SEARCH_URL, "%s");
    }

    public void setBrowserManager(BrowserActivity browser) {
        this.browser = browser;
        // The browser serves as the preview's PageListener, so taps in the switcher select or
        // close this tab through it.
        tabView = TabLinearLayout.createTabView(getContext(), browser, this);
        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());
        // The handler always returns true, consuming the long press so no default handling
        // follows.
        setOnLongClickListener(this::onLongPress);
    }

    public void setTabTitle(String title) {
        ((TextView) tabView.findViewById(R.id.tab_title)).setText(title);
    }

    public void setUrl(String url) {
        ((TextView) tabView.findViewById(R.id.tab_url)).setText(url);
    }

    @Override
    public void loadUrl(String text) {
        // Every load goes through toUrl, including loads the browser itself issues, so callers may
        // pass raw typed text.
        super.loadUrl(toUrl(text));
    }

    @Override
    public View getTabView() {
        return tabView;
    }

    @Override
    public void onActivate() {
        active = true;
        // onResume and onPause are WebView's own, so only the current tab's page runs and the
        // others stay paused.
        onResume();
        tabView.setSelected(true);
    }

    @Override
    public void onDeactivate() {
        active = false;
        onPause();
        tabView.setSelected(false);
    }

    public void resumeTab() {
        // Resumes the page without setting active, so it still reports nothing to the browser.
        onResume();
    }

    /** The browser builds the link/image menu from the hit test. */
    private boolean onLongPress(View view) {
        browser.showLinkMenu(null);
        return true;
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The preview's URL follows every page start and finish; the browser's address bar
            // follows only for the active tab.
            setUrl(url);
            if (active) browser.onUrlChanged(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setUrl(url);
            if (active) browser.onUrlChanged(url);
        }
    }

    private class ChromeClient extends WebChromeClient {
        private View fullscreenView;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress drives the browser's progress bar, so a background tab's progress is
            // dropped.
            if (active) browser.onPageProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles go only to the preview, whether or not the tab is active.
            setTabTitle(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Remembered so that onHideCustomView can tell whether this view is still attached.
            fullscreenView = view;
            browser.showCustomView(view, callback);
        }

        /** The browser may have closed the custom view already (back key). */
        @Override
        public void onHideCustomView() {
            // The field is cleared either way, so a repeated hide call closes nothing.
            if (fullscreenView != null && fullscreenView.getParent() != null) browser.closeCustomView();
            fullscreenView = null;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            browser.onShowFileChooser(filePathCallback, fileChooserParams);
            // Returning true tells WebView that filePathCallback will be answered; the browser
            // does this when the chooser's result comes back.
            return true;
        }
    }
}
