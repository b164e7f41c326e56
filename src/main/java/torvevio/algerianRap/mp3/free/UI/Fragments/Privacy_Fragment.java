/*
 * Shows the privacy page in a WebView with JavaScript on, loading the address held in the
 * privacy_server string resource. A progress dialog opens before the load starts, and the nested
 * client dismisses it when a page finishes loading.
 */
package torvevio.algerianRap.mp3.free.UI.Fragments;

import torvevio.algerianRap.mp3.free.R;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Privacy_Fragment extends Fragment {
    ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_fragment, container, false);
        WebView webView = view.findViewById(R.id.privacy_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The custom client lets this fragment know when a page finishes; without a client, the
        // WebView would hand links to another app.
        webView.setWebViewClient(new Callback());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("انتظر التحميل");
        progressDialog.show();
        webView.loadUrl(getContext().getString(R.string.privacy_server));
        return view;
    }

    private class Callback extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the dialog opened in onCreateView, so the dialog lasts until the first
            // page finishes loading.
            progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the default client, which returns false, so clicked links load inside this
            // WebView.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
