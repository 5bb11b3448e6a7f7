/*
 * Shows a web page in a WebView, with the action bar title taken from the intent. The page comes
 * from the "url" extra and runs with JavaScript, DOM storage and database storage enabled. Links
 * the page opens are intercepted. Ones starting with "tel" go to ITKit.showCall, "mailto:" links
 * open an email with that address, and everything else loads in the same WebView.
 */
package be.cyvarix.app2bizz.activities.common;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;

public class WebActivity extends App2BizzSherlockActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(getString(R.string._intent_title));
        getSupportActionBar().setTitle(title);
        setTitle(title);

        String webUrl = getIntent().getStringExtra("url");

        // mWebView is already set here, because the base onCreate ran recupComponents before
        // returning.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL starting with "tel" matches, for example "tel:123".
                if (url.startsWith("tel")) {

                    ITKit.showCall(WebActivity.this, url);
                } else if (url.startsWith("mailto:")) {
                    String email = url.substring("mailto:".length());
                    ITKit.sendEmail(WebActivity.this, new String[]{email}, "", "", "");
                } else {
                    mWebView.loadUrl(url);
                }
                // Always returning true means this method handles every navigation itself,
                // including the ordinary links it loads again in the same view.
                return true;
            }

        });
        mWebView.loadUrl(webUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void recupComponents() {
        mWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initializeComponents() {
    }
}
