/*
 * Builds the loading dialog's view in code: a horizontal row holding a spinning ProgressBar and
 * the message text, padded by 16dp on every side.
 */
package com.valbeno.android.valbeno.Tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示框：一个转圈的进度条加一行提示文字（如"正在加载"）。
 * 在工作线程里调用dismiss()/cancel()也可以：Dialog本身会把关闭动作投递到创建它的主线程。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String message) {
        super(context);
        // This must precede setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels; on a density-3.0 screen this gives 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView text = new TextView(context);
        text.setText(message);
        // Left padding only, to space the text away from the spinner.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        setContentView(layout);
    }
}
