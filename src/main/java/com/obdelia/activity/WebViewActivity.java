/*
 * Shows a web page whose URL comes from the starting intent's extras, with a back button on top.
 * JavaScript and DOM storage are enabled, while file access and mixed content are turned off. If
 * the intent carried the ad-mode key, going back also opens HomeActivity before this screen
 * closes.
 */
package com.obdelia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdelia.R;
import com.obdelia.helper.HelperConstants;

public class WebViewActivity extends BaseActivity {
    private ImageView backButton = null;
    private WebView webView = null;
    /**
     * Set in initWebView when the ad-mode key is present in the extras, and read by the back
     * button.
     */
    private boolean returnToHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initWebView();

    }


    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // In ad mode HomeActivity is started first, so the user lands there rather than on
            // whatever opened this page.
            if (view == backButton) {
                if (returnToHome) {
                    Intent intent = new Intent(WebViewActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }
    };

    private void initWebView() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(backClickListener);
        webView = (WebView) findViewById(R.id.webview_info);
        WebSettings settings =  webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Local file access is off, and on Lollipop and later HTTPS pages may not load HTTP
        // sub-resources.
        settings.setAllowFileAccess(false);
        String dir = getCacheDir().getAbsolutePath();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabasePath(dir);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Set webview client.
        webView.setWebViewClient(webViewClient);
        // The URL is read from the extras under urlKey.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString(HelperConstants.urlKey);
        // Only the key's presence matters here; its value is never read.
        if (bundle.containsKey(HelperConstants.webUrlAdModeKey)) returnToHome = true;
        webView.loadUrl(url);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // Any load error only shows a toast. The page stays open, and the user can leave with the
        // back button.
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            Toast.makeText(WebViewActivity.this,  "加载异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
        }
    };
}
