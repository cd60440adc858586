/*
 * Tints an activity's status bar with a colour resource. It needs API 21, where setStatusBarColor
 * was added.
 */
package com.valbeno.android.valbeno.Tools;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    /**
     * 设置状态栏颜色
     * @param activity 当前界面
     * @param colorResId 颜色资源，如R.color.top_back
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        // The status bar colour only takes effect while the window draws system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }
}
