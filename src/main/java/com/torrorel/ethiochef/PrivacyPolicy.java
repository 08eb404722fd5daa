/*
 * Shows the privacy page as a dialog whose whole content is a WebView built in code; setting a
 * WebViewClient keeps links that are followed inside that view instead of handing them to a
 * browser.
 */
package com.torrorel.ethiochef;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog with the privacy page, the one TermsAndConditions shows.
 */
public class PrivacyPolicy extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://recipes.example/privacy");
        return webView;
    }
}
