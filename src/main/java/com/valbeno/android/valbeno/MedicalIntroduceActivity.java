/*
 * Shows one doctor's profile and lets the user go on to book. The doctor number, the name and an
 * appointment flag come from the launching intent, and the name is shown in the header. The
 * service's detail page for that doctor loads into a WebView. The booking button passes the doctor
 * number and name to MedicalOrder under the keys DoctorNumber and DoctorName, unless the flag says
 * an appointment already exists, in which case only a toast is shown.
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

public class MedicalIntroduceActivity extends Activity {
    private String doctor_number;
    private String doctorName;
    private int department;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.demo_medical_content);

        //设置状态栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        // The header's back area runs the same path as the system back key, which closes this
        // screen with the left-in, right-out slide.
        LinearLayout back=(LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        doctor_number = (String) bundle.get("doctor_number");
        doctorName = (String) bundle.get("doctor_name");
        // This is compared as text: only the exact string "true" blocks booking, and any other
        // value lets the user book.
        final String IsAppointment=bundle.getString("IsAppointment");
        TextView textView=(TextView)findViewById(R.id.doctorName);
        textView.setText(doctorName);
        //加载网页
        WebView webView = (WebView) findViewById(R.id.doctuorURL);
        // WebView加载web资源
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        //从不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The address is the base service URL, then the detail path, then the doctor's display
        // name exactly as received.
        webView.loadUrl(getResources().getString(R.string.base_service_url)+"api/Services/Doctor/Details/"+doctorName);
        //预约跳转
        final Button medicalOrder = (Button)findViewById(R.id.medicalOrder);
        medicalOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!IsAppointment.equals("true"))
                {
                    Intent intent = new Intent(MedicalIntroduceActivity.this, MedicalOrder.class);
                    Bundle bundled = new Bundle();
                    // MedicalOrder reads these exact keys, which differ from the doctor_number and
                    // doctor_name keys this screen receives.
                    bundled.putString("DoctorNumber", doctor_number);
                    bundled.putString("DoctorName", doctorName);
                    intent.putExtras(bundled);
                    MedicalIntroduceActivity.this.startActivity(intent);
                }
                else
                    Toast.makeText(getApplicationContext(),"已预约，请不要重复预约！",Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // The slide animation is set after finish() so that it replaces the default exit
        // transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
