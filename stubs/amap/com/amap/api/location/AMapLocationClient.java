/*
 * Stand-in for the AMap location SDK (com.amap.api.location). The real SDK needs an AMap key and
 * AMap's servers, which can't be had here; this one takes the device's own fix from Android's
 * LocationManager instead.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * startLocation takes one fix, the last known GPS or else network location, and hands it to the
 * listener on the main thread.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Locates on the calling thread, the Geocoder lookup included, and posts a single result;
     * AMap's client locates in the background and, unless set to locate once, keeps reporting at
     * its interval until stopLocation.
     */
    public void startLocation() {
        final AMapLocation result = locate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }

    /** Drops a fix not yet delivered. */
    public void stopLocation() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Stops, and the client delivers nothing more. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        Location fix;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
        if (fix == null) {
            return new AMapLocation(13, "定位失败，没有可用的定位信息");
        }
        return new AMapLocation(fix, option.needAddress ? address(fix) : "");
    }

    private String address(Location fix) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return "";
            }
            Address a = list.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                text.append(a.getAddressLine(i));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
