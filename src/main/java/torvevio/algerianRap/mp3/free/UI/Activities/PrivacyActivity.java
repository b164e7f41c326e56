/*
 * Loads the privacy page, whose URL comes from the privacy_server string, into a WebView with
 * JavaScript enabled. An indeterminate progress dialog covers the screen until a page finishes
 * loading.
 */
package torvevio.algerianRap.mp3.free.UI.Activities;

import torvevio.algerianRap.mp3.free.R;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyActivity extends AppCompatActivity {
    ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_fragment);
        WebView webView=(WebView)findViewById(R.id.privacy_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new Callback());
        progressDialog=new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("انتظر التحميل");
        progressDialog.show();
        // The dialog is shown before the load starts, so onPageFinished is always able to close
        // it.
        webView.loadUrl(getString(R.string.privacy_server));
    }

    private class Callback extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
           // dismiss() of a dialog already closed does nothing, so each later page finish calls it
           // again harmlessly.
           progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning the default lets the WebView follow link navigations itself, so each new
            // page fires onPageFinished again.
            return super.shouldOverrideUrlLoading(view, request);
        }


    }
}
