/*
 * Shows one shop product. Its name, points cost and quantity come from the starting intent's
 * extras, and the details are the server's page for that product, loaded into a WebView by its
 * Number. Back closes the screen with a slide animation.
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
 * 商品详情：名称、所需积分、数量和服务端的商品页面
 */
public class ShopIntroduceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.demo_shop_content);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // ShopActivity puts Number, shop_name, shop_sum (Quantity) and shop_source (Price in points)
        Bundle bundle = getIntent().getExtras();
        // All the extras are read with getString, so they must be put as Strings. One put as a
        // number reads back as null, and its label then shows "null".
        String number = bundle.getString("Number");
        TextView shopName = (TextView) findViewById(R.id.shopName);
        shopName.setText(bundle.getString("shop_name"));
        TextView shopSource = (TextView) findViewById(R.id.shopSource);
        shopSource.setText("所需积分：" + bundle.getString("shop_source"));
        TextView shopSum = (TextView) findViewById(R.id.shopSum);
        shopSum.setText("数量：" + bundle.getString("shop_sum"));

        //加载网页
        WebView webView = (WebView) findViewById(R.id.shopURL);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps navigation from the product page inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // For example, Number "5" loads base_service_url + "api/ShoppingMall/Product/Details/5".
        webView.loadUrl(getResources().getString(R.string.base_service_url) + "api/ShoppingMall/Product/Details/" + number);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition applies only right after finish, so it stays last.
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
