/*
 * Shows the about screen: a title-less window with a tinted status bar, a back row that leaves
 * with a slide animation, and a text line filled with the installed package's versionName.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 当前应用的版本信息
        TextView aboutVersion = (TextView) findViewById(R.id.aboutVersion);
        try {
            // Flags 0 asks for basic package info only; if the lookup fails, the version text
            // keeps whatever the layout gives it.
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            aboutVersion.setText("版本：" + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
