/*
 * Shows a web page inside the app, with a progress bar while it loads and a retry button with a
 * message after a load error. onViewCreated finds the four views, enables JavaScript and starts
 * loading. It attaches a WebViewClient that switches those views when a load ends or fails. The
 * retry button reloads the page and restores the loading state. A key listener sends the Back key
 * to the page history before the activity.
 */
package com.torrorel.ethiochef.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torrorel.ethiochef.R;

public class Developers extends Fragment {


    /**
     * These fields are read by the client callbacks and listeners created in onViewCreated, and
     * they are all set there before any of those can fire.
     */
    private WebView webView;
    ProgressBar progressBar;
    ImageButton retry;
    TextView textView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        return inflater.inflate(R.layout.developer_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = view.findViewById(R.id.info);
        retry = view.findViewById(R.id.retry);
        progressBar = view.findViewById(R.id.progress);
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://studio.example/");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false makes the WebView load each link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // An error shows the retry button and the "Retry" text but leaves the progress bar
                // as it is.
                retry.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Retry");
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the progress bar and the text are hidden here; the retry button is hidden
                // only by its own click handler.
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                super.onPageFinished(view, url);

            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the reload starts, the views go back to the loading look that
                // onPageFinished later undoes.
                webView.reload();
                retry.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Page is loading");
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        // The page takes the focus when it is touched, so its keys reach this listener.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the page history, one page a press. On the first page it is
                // left to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
                        // While there is history, both the down and the up events are consumed, so
                        // neither reaches the activity; the page goes back once, on release.
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
