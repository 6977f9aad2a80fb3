/*
 * Hosts a web page in a WebView behind a loading mask. The mask is shown first, and links open
 * inside the same view. The mask is hidden whenever a page finishes loading. Downloads are handed
 * to whatever app handles an ACTION_VIEW intent for the URL. The back key walks the WebView's
 * history before it closes the screen.
 */
package com.android.managementmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.managementmaster.R;
import com.android.managementmaster.weight.HeaderView;
import com.android.managementmaster.weight.WaitLayout;

public class Activity_Fox extends Activity implements HeaderView.HeaderClickListener {

    private WebView webView;
    private WaitLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managementmaster_activity_fox);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setOnHeaderClickListener(this);
        loadingLayout = (WaitLayout) findViewById(R.id.loading);
        loadingLayout.setMaskColor(getResources().getColor(R.color.listbg));
        loadingLayout.showMessage("waitpage");
        initWebView();
    }


    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);

        // JavaScript and the app cache are enabled before any URL loads, so the first page already
        // gets them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, not only the first.
                loadingLayout.hide();
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // The download is not fetched here; the URL is handed to the system as a view
                // intent.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // The start URL can be set with the fox.url system property; otherwise the built-in
        // default is used.
        webView.loadUrl(System.getProperty("fox.url", "https://www.games.example/release/mobile/zone/index.html?tn=channel"));
    }

    @Override
    public void OnHeaderClick(View v, int which) {
        switch (which) {
            case 3:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back goes one page back while history exists; otherwise the key gets the normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
