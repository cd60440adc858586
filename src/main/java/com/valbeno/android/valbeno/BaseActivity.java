/*
 * Abstract base activity that fixes the start-up order for subclasses: onCreate calls
 * initVariables before initViews, so view setup can rely on fields already being set. It also
 * holds shared preference key constants and a helper that requests device-admin activation.
 */
package com.valbeno.android.valbeno;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    protected DevicePolicyManager mDPM;
    /**
     * Must be set by the subclass before activeAdmin is called, since it is passed as the admin
     * component in the request intent.
     */
    protected ComponentName mDeviceComponentName;

    public static final String TAG_LOG = "123123";
    public static final String PREF_CONFIG = "config";
    public static final String PREF_AUTO_UPDATE = "auto_update";
    public static final String PREF_ADDRESS_STYLE = "address_style";
    public static final String PREF_LAST_X = "lastX";
    public static final String PREF_LAST_Y = "lastY";

    public  static final String PREF_PHONE_NUMBER="phone_number";
    public  static final String PREF_BIND_SIM="bind_sim";
    public  static final String PREF_IS_PROTECT="is_protect";
    public  static final String PREF_PASSWORD="password";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses can call setContentView inside initViews.
        initVariables();
        initViews(savedInstanceState);
    }

    /**
     * 激活设备管理员
     */
    public void activeAdmin(){
        //添加激活设备管理员权限
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceComponentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "激活管理员权限");
        startActivity(intent);
    }

    /**
     * 初始化变量
     */
    public abstract void initVariables();

    /**
     * 初始化视图
     */
    protected abstract void initViews(Bundle savedInstanceState);
}
