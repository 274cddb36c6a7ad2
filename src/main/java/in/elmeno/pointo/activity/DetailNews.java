/*
 * Shows a server page for the stored user in a WebView. It reads the email from the local
 * DatabaseHelper row, URL-encodes it, appends it to ApiUrls.passbookUrl and loads the result. The
 * SwipeRefreshLayout spinner is switched on at creation and switched off by the chrome client once
 * progress reaches 100; a swipe reloads the same URL through loadPage. NewsWebClient keeps every
 * link inside the WebView and swaps in a reload hint when a load fails. Back leaves for
 * DetailsActivity instead of walking the WebView history.
 */
package in.elmeno.pointo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.elmeno.pointo.R;
import in.elmeno.pointo.helper.ApiUrls;
import in.elmeno.pointo.helper.DatabaseHelper;

import java.util.HashMap;

public class DetailNews extends AppCompatActivity {
    WebView webView;

    private void loadPage(String url) {
        this.webView.loadUrl(url);
    }

    /** Open Details Activity on Clicking Back-Button */
    private boolean openDetails() {
        Intent detailsIntent = new Intent(DetailNews.this, DetailsActivity.class);
        // CLEAR_TOP finishes any activities above an existing DetailsActivity in the task, this
        // one included, instead of stacking another copy on top.
        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(detailsIntent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        DatabaseHelper db = new DatabaseHelper(this);
        HashMap<String, String> user = db.getUser();
        String email = user.get("email");
        // Uri.encode percent-escapes the email before it becomes the tail of the URL; for example
        // '@' becomes %40.
        String passbookUrl = ApiUrls.passbookUrl + Uri.encode(email);
        webView = findViewById(R.id.mWebView);
        final SwipeRefreshLayout mySwipeRefreshLayout = findViewById(R.id.swipe_refresh);

        // The spinner starts on here and is cleared only by onProgressChanged at 100, or when a
        // swipe completes a new load.
        mySwipeRefreshLayout.setRefreshing(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(false);

        webView.loadUrl(passbookUrl);
        webView.setWebViewClient(new NewsWebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            }
        });


        /** Refresh on Swipe-Down */
        mySwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    loadPage(passbookUrl);
                }
        );
    }

    /** Show a reload hint if an error occurred */
    private class NewsWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with a plain hint. A swipe reloads passbookUrl, not this
            // inline text.
            webView.loadData("Pull Down To Reload Again","text/html; charset=UTF-8", null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view and returning true keeps all navigation inside
            // the app's WebView rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through openDetails. Other keys return false without calling super, so
        // they are left unhandled here.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            return openDetails();
        }
        return false;
    }
}
