/*
 * Shows one news item. The title comes from the starting intent's extras, and the body is the
 * server's page for that item, loaded into a WebView by its Number. Back, from the toolbar button
 * or the system key, closes the screen with a slide animation.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;

/**
 * 新闻详情：标题和服务端的新闻页面
 */
public class NewsContent extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features can't be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.demo_news_content);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // NewsActivity puts Number and Title
        Bundle bundle = getIntent().getExtras();
        // If the activity is started without extras, bundle is null and this line throws.
        String number = bundle.getString("Number");
        String title = bundle.getString("Title");
        TextView newsTitle = (TextView) findViewById(R.id.newsContentTitle);
        newsTitle.setText(title);

        //加载网页
        WebView webView = (WebView) findViewById(R.id.newsURL);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps links opened from the page inside this WebView instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(getResources().getString(R.string.base_service_url) + "api/News/Details/" + number);
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity. overridePendingTransition must directly follow
        // finish for the slide to replace the default exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
