/*
 * Chooses a title and an H5 page path from the WEB_TYPE extra and loads that page in a WebView
 * with JavaScript enabled. Any other type, or a missing one, falls through to the read-first notes
 * page.
 */
package com.altadex.popularization.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.altadex.popularization.R;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Constants;

/**
 * Shows the H5 page of its WEB_TYPE extra (agreement, privacy, recording notes, read-first notes).
 */
public class BeforeReadActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_read);
        CCNavBar navbar = findViewById(R.id.ccnavbar);
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        String type = getIntent().getStringExtra(Constants.WEB_TYPE);
        String title, page;
        // Calling equals on the constant keeps a null extra from throwing and sends it to the
        // final branch.
        if (Constants.WEB_TYPE_AGREEMENT.equals(type)) {
            title = "用户使用协议";
            page = "h5/agreement.html";
        } else if (Constants.WEB_TYPE_YINSI.equals(type)) {
            title = "隐私协议";
            page = "h5/yinsi.html";
        } else if (Constants.WEB_TYPE_RECORD_KNOW.equals(type)) {
            title = "录音须知";
            page = "h5/record_know.html";
        } else {
            title = "先看后读须知";
            page = "h5/before_read.html";
        }
        navbar.setTitle(title);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // The base address comes from the popularization.server system property when it is set,
        // otherwise from Constants.BASEURL; the page path is appended directly, so the base needs
        // its own trailing slash.
        webView.loadUrl(System.getProperty("popularization.server", Constants.BASEURL) + page);
    }
}
