/*
 * Shows a web page in a WebView with JavaScript enabled, loading the URL from the "url" extra and
 * showing the "title" extra in the navigation bar. A loading text stays visible until the page
 * reports it has finished, and the back button closes the activity.
 */
package com.briberix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.views.NavigationBar;

public class WebViewActivity extends PopupActivity {

    private WebView web;
    private TextView loadText;
    private NavigationBar navigationBar;
    private String webUrl;
    private String webTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);

        initViews();
        initContent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {

        web = (WebView) findViewById(R.id.webView);
        loadText = (TextView) findViewById(R.id.webLoadText);

        web.getSettings().setJavaScriptEnabled(true);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);

        // Removes the "searchBoxJavaBridge_" object from the WebView so page script cannot call
        // it.
        web.removeJavascriptInterface("searchBoxJavaBridge_");
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
    }

    private void initContent() {
        Bundle bundle = getIntent().getExtras();
        // "url" is read with get and a cast, "title" with getString; when either is absent, its
        // step below is skipped.
        webUrl = (String) bundle.get("url");
        webTitle = bundle.getString("title");

        if (webUrl != null) {
            web.loadUrl(webUrl);

            // The client is set only when a URL exists, so without one the loading text is never
            // hidden.
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadText.setVisibility(View.GONE);
                }
            });
        }

        if (webTitle != null) {
            navigationBar.setTitleStr(webTitle);
        }
    }
}
