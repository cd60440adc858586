/*
 * Shows one labour-market entry. The launching intent's "labourName" extra becomes the heading,
 * and a WebView loads the details page from the service URL plus the "Number" extra. The booking
 * button opens LabourOrder with the same number and name. When the "IsAppointment" extra is
 * "true", it shows a toast instead.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

public class LabourContent extends Activity {
    private User user;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.demo_labour_content);
        //设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(LabourContent.this, R.color.top_back);
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Normal back behaviour, followed by the same slide-out animation IntegralActivity
                // uses.
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
        user = (User) this.getApplication();//获取存储在App中的User数据
        //获取传递过来的参数
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with the three extras read below.
        Bundle bundle = intent.getExtras();
        final String number = bundle.getString("Number");
        final String labourName = bundle.getString("labourName");
        final String isAppointment = bundle.getString("IsAppointment");
        TextView labourContent = (TextView) findViewById(R.id.labourContent);
        labourContent.setText(labourName);
        Button labourOrder = (Button) findViewById(R.id.labourOrder);
        WebView webView = (WebView) findViewById(R.id.labourURL);
        // JavaScript and multiple windows are enabled for the loaded page. The WebViewClient keeps
        // link navigation inside this WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //是否可以开启多个窗口
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // LOAD_NO_CACHE makes each load fetch the page from the network, not from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(getResources().getString(R.string.base_service_url) + "api/Services/LabourMarket/Details/" + number);
        labourOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("养老：" + isAppointment);
                // isAppointment is fixed when the screen opens, so booking here does not change it
                // until the screen is opened again.
                if (!isAppointment.equals("true")) {
                    // Passes on only Number and labourName; the booking screen gets no appointment
                    // flag.
                    Intent intent = new Intent(LabourContent.this, LabourOrder.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Number", number);
                    bundle.putString("labourName", labourName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "已预约，请不要重复预约！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
