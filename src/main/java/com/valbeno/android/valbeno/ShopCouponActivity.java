/*
 * Coupon screen: a static layout with the status bar tinted, and a back button that closes it
 * through onBackPressed with a slide-out animation.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;

/**
 * 优惠券
 */
public class ShopCouponActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features must be set before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_coupon);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition applies only right after finish, so it stays last.
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
