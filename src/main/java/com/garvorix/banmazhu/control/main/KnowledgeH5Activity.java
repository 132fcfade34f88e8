/*
 * Shows one article in a WebView. The "id" intent extra is appended as the aid query parameter of
 * a fixed article address. The same address, together with the "title" and "photo" extras, is
 * given to ShareDialog, which the share button opens. The "type" extra picks the screen title.
 * Links whose scheme is neither http nor https are passed to other apps instead of being loaded in
 * the page.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.dialog.ShareDialog;

/**
 * 装修知识H5界面
 */

public class KnowledgeH5Activity extends BaseActivity {
    @FindViewById(id = R.id.webView)
    private WebView webView;

    @FindViewById(id = R.id.share)
    private TextView shareTv;

    // 标题
    @FindViewById(id = R.id.title)
    private TextView title;

    private ShareDialog shareDialog;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_h5);
        shareDialog = new ShareDialog(mActivity);
        waitDialog = new WaitDialog(mActivity);

        String type = getIntent().getStringExtra("type");

        // Any other type leaves the layout's default title.
        if ("know".equals(type)) {
            title.setText("装修知识");
        } else if ("official".equals(type)) {
            title.setText("官方消息");
        }

        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 是否显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        //支持自动适配的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Android L (5.0) 或更高才支持混合内容模式
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String id = getIntent().getStringExtra("id");

        // With no "id" extra, string concatenation appends the text "null".
        webView.loadUrl("http://articles.example/admin/showArticle.do?aid=" + id);
        // 设置分享的网址
        shareDialog.setUrl(getIntent().getStringExtra("title"), getIntent().getStringExtra("photo"),
                "http://articles.example/admin/showArticle.do?aid=" + id);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 跳转链接
                boolean handled = false;
                // http and https links return false, so the WebView loads them itself. Any other
                // scheme, such as tel:, goes to ACTION_VIEW, and a failure to start a handler is
                // ignored. true is returned either way, so the WebView does not try to load the
                // link.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    handled = true;
                }
                return handled;
            }
        });

        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the wait dialog if it is still showing when the activity returns to the
        // foreground.
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
