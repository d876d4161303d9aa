/*
 * Shows either a web page or inline HTML passed in by the launching intent, and reports back to
 * the caller through a result intent carrying the boolean extra "hitFetchMerchantCard". Every
 * navigation inside the page is caught by MyWebViewClient and loaded in the same WebView. A URL
 * containing "success" closes the screen with true. A URL containing "error" shows an alert, and
 * dismissing it closes the screen with false. Both the back header and the system back button
 * close with false. A progress dialog covers each page load, shown when the page starts and
 * dismissed when it finishes.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

public class WebViewActivity extends AppCompatActivity implements Keys.Extras, View.OnClickListener {
    private Activity mActivity;
    private String url = "";
    private String headerString = "";
    private boolean isTNC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mActivity = WebViewActivity.this;
        TextView tvHeading = findViewById(R.id.tvHeading);
        ImageView ivBack = findViewById(R.id.ivBack);
        // Any missing extra leaves url or headerString null. The header falls back to an empty
        // string, and a null url means nothing is loaded at all.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url_webview");
            headerString = getIntent().getStringExtra("header_webview");
            // Defaults to false, so the url extra is treated as an address unless the caller
            // explicitly marks it as terms-and-conditions HTML.
            isTNC = getIntent().getBooleanExtra("isTNC", false);
        }
        Log.e("URL", "" + url);
        tvHeading.setTextColor(ContextCompat.getColor(this, R.color.white_100));
        ivBack.setImageResource(R.drawable.back);
        Utils.setOnClickListener(this, findViewById(R.id.llBack));
        tvHeading.setText(headerString != null ? headerString : "");
        WebView webView = findViewById(R.id.wvWebsite);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are switched on so that pages relying on scripts and web
        // storage run inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (url != null) {
            // For terms and conditions the extra holds the HTML content itself
            if (isTNC)
                webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            else
                webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // A second tap arriving too soon after the first is dropped here, so the result is set and
        // finish is called only once.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {
            case R.id.llBack:
                Bundle bundle = new Bundle();
                bundle.putBoolean("hitFetchMerchantCard", false);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The result is RESULT_OK even for a plain back press. The caller tells the cases
                // apart only by the boolean extra, which is false here.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hitFetchMerchantCard", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The WebResourceRequest calls run only on Lollipop and above. On older versions this
            // overload still returns true, so the navigation is treated as handled without being
            // loaded here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.getUrl().toString());
                Log.e("URL", "" + request.getUrl().toString());
                if (request.getUrl().toString().contains("success")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hitFetchMerchantCard", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (request.getUrl().toString().contains("error")) {
                    new AlertDialog.Builder(mActivity).message(getString(R.string.card_cannot_be_added))
                            .listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle bundle) {
                                    Bundle resultBundle = new Bundle();
                                    resultBundle.putBoolean("hitFetchMerchantCard", false);
                                    Intent intent = new Intent();
                                    intent.putExtras(resultBundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }).build().show();
                }
            }
            // Returning true tells the WebView that the app handled the navigation itself, which
            // it did through view.loadUrl above.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The String overload, which older platform versions call, loads the URL and applies
            // the same success and error rules as the request overload.
            view.loadUrl(url);
            Log.e("URL", "" + url);
            if (url.contains("success")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hitFetchMerchantCard", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else if (url.contains("error")) {
                new AlertDialog.Builder(mActivity).message(getString(R.string.card_cannot_be_added))
                        .listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle bundle) {
                                Bundle resultBundle = new Bundle();
                                resultBundle.putBoolean("hitFetchMerchantCard", false);
                                Intent intent = new Intent();
                                intent.putExtras(resultBundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).build().show();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the dialog opened in onPageStarted. A redirect chain can start several pages,
            // and the dialog is dismissed after each one finishes.
            ProgressDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ProgressDialog.show(mActivity);
            super.onPageStarted(view, url, favicon);
        }
    }
}
