/*
 * Shows one housekeeping service: its name in a text view and its details page in a
 * JavaScript-enabled WebView, loaded from the service URL plus the service number. The name,
 * number and booking flag arrive as Intent extras from the list screen and are kept in final
 * locals so the click listeners can pass them on. The order button opens HouseKeepingOrder with
 * the number and name unless the booking flag reads true, in which case it only shows a toast.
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

public class HouseKeepingContent extends Activity {

    private User user;

    @Override
    protected void onStart() {
        // Set before super.onStart each time the activity becomes visible; throws
        // ClassCastException unless the Application is a User.
        user = (User) getApplication();
        super.onStart();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.demo_housekeeping_content);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HouseKeepingContent.this.onBackPressed();
                HouseKeepingContent.this.finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires the string extras set by the list screen; an Intent with no extras makes bundle
        // null, and this line then throws.
        final String houseKeepingName = bundle.getString("houseKeepingName");
        final String houseKeepingNumber = bundle.getString("houseKeepingNumber");
        final String IsAppointment = bundle.getString("IsAppointment");
        TextView textView = (TextView) findViewById(R.id.housekeepingContent);
        textView.setText(houseKeepingName);

        WebView webView = (WebView) findViewById(R.id.housekeepingURL);
        // JavaScript and multiple windows are enabled for the details page. The plain
        // WebViewClient keeps link navigation inside this WebView instead of handing it to a
        // browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(
                getResources().getString(R.string.base_service_url)
                + "api/Services/Housekeeping/Details/"
                + houseKeepingNumber);

        Button staff = (Button) findViewById(R.id.houseKeepingOrder);
        staff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseKeepingContent.this, HouseKeepingStaff.class);
                Bundle bundle = new Bundle();
                bundle.putString("houseKeepingNumber", houseKeepingNumber);
                bundle.putString("houseKeepingName", houseKeepingName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Button houseKeepingOrder = (Button) findViewById(R.id.houseKeepingOrder);
        houseKeepingOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is the string form of the list row's IsAppointment value. Only the
                // exact text true blocks a new booking; any other value, such as false, opens the
                // order screen.
                if (!IsAppointment.equals("true")) {
                    Intent intent = new Intent(HouseKeepingContent.this, HouseKeepingOrder.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("houseKeepingNumber", houseKeepingNumber);
                    bundle.putString("houseKeepingName", houseKeepingName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                } else {
                    Toast.makeText(getApplicationContext(), "已预约，请不要重复预约！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The default back handling finishes the activity, and this override adds the slide-back
        // transition that mirrors the one used on entry.
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
