/*
 * Shows the details of one pension center chosen in the list. It reads pensionNumber, pensionName
 * and IsAppointment from the launching intent's extras, puts the name in the title and loads the
 * center's detail page from the service into a WebView. The order button opens PensionOrder with
 * the number and name, unless IsAppointment is exactly "true", in which case it shows a toast
 * instead.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

public class PensionContent extends Activity {
    private com.valbeno.android.valbeno.Tools.Cache cache;
    @Override
    protected void onStart() {
        user = (User) getApplication();
        super.onStart();
    }
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.demo_pension_content);

        //设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(PensionContent.this,R.color.top_back);

        cache = com.valbeno.android.valbeno.Tools.Cache.get(PensionContent.this);
        user = (User) getApplication();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The keys match the ones PensionActivity puts in the bundle on an item click.
        final String pensionNumber = bundle.getString("pensionNumber");
        final String pensionName = bundle.getString("pensionName");
        final String IsAppointment = bundle.getString("IsAppointment");

        //添加养老中心名称
        TextView textView = (TextView) findViewById(R.id.pensionContent);
        textView.setText(pensionName);

        //设置退出事件
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();//结束页面
            }
        });

        WebView webView = (WebView) findViewById(R.id.pensionURL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // With a WebViewClient set, links open inside this WebView instead of being passed to an
        // external browser; the WebChromeClient handles JavaScript dialogs and window requests.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The detail page URL is the service base URL, then the details path, then the center
        // number.
        webView.loadUrl(getResources().getString(R.string.base_service_url) + "api/Services/PensionCenter/Details/" + pensionNumber);

        Button pensionOrder = (Button) findViewById(R.id.pensionOrder);
        pensionOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match is exact and case-sensitive: only "true" blocks a booking, and any
                // other value, such as "True" or "false", opens the order screen.
                if (!IsAppointment.equals("true")) {
                    //预约，跳转预约界面并传递参数
                    Intent intent = new Intent(PensionContent.this, PensionOrder.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("pensionNumber", pensionNumber);
                    bundle.putString("pensionName", pensionName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    //防止重复预约
                    Toast.makeText(getApplicationContext(),"已预约，请不要重复预约！",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
