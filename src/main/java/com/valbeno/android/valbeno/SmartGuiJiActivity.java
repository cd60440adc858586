/*
 * Plots one device's recent track on an AMap map: a marker for each point, a red polyline through
 * them, and a camera centred on one point at zoom 17. refreshLayout builds a main-thread Handler
 * and starts a worker that checks login status, requests track points for the deviceNumber extra
 * and appends latitude/longitude maps to listData before posting what 0; the handler then reads
 * listData to draw. Codes 1 to 5 show toasts: code 2 opens the login screen, and codes 4 and 5
 * leave this screen. The MapView is forwarded onCreate, onResume, onPause, onSaveInstanceState and
 * onDestroy.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.SmartGuiJi;

import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartGuiJiActivity extends Activity {

    private Handler handler;
    private Thread thread;
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private ListView listView;
    private SimpleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String deviceNo;
    /**
     * Static, so one reference is shared by all instances of this activity; case 0 overwrites it
     * each time it draws.
     */
    private static Polyline polyline;
    /**
     * Boxed Doubles so that null can mean no point seen yet, which the centring test in case 0
     * relies on.
     */
    private Double centerLongitude, centerLatitude;
    MapView mMapView = null;
    private AMap aMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_guiji_amap);
        StatusBarUtils.setWindowStatusBarColor(SmartGuiJiActivity.this, R.color.top_back);
        mMapView = (MapView) findViewById(R.id.map);
        aMap = mMapView.getMap();
        // savedInstanceState lets the MapView restore its own state, paired with the forwarding in
        // onSaveInstanceState.
        mMapView.onCreate(savedInstanceState);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // finish current activity

                listData.clear();

                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // An empty string is used if the extra is missing; a null bundle (no extras at all) throws
        // here.
        deviceNo = bundle.getString("deviceNumber", "");
        refreshLayout();


    }

    /**
     * Refresh listData
     */
    private void refreshLayout() {

        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // listData is empty when login failed or no points came back, since the
                        // worker posts 0 in those cases too.
                        if (listData.size() == 0) {
                            Toast.makeText(getBaseContext(),
                                    "暂无轨迹数据信息！",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Marker[] markers = new Marker[listData.size()];
                            List<LatLng> latlngs = new ArrayList<LatLng>();
                            for (int i = 0; i < listData.size(); i++) {
                                Double lat = Double.parseDouble(listData.get(i).get("latitude").toString());
                                Double lon = Double.parseDouble(listData.get(i).get("longitude").toString());
                                // camera centers on the third point, or the first when there are fewer
                                if (i == 2 || centerLatitude == null) {
                                    centerLatitude = lat;
                                    centerLongitude = lon;
                                }

                                final LatLng ll = new LatLng(lat, lon);
                                // Markers are added one per point; the map keeps them, and they
                                // are not tracked here.
                                addMarkerToMap(ll);
                                latlngs.add(ll);
                            }
                            // centerLatitude holds a latitude and centerLongitude a longitude,
                            // matching the LatLng argument order.
                            LatLng center = new LatLng(centerLatitude, centerLongitude);
                            // Two separate camera updates: a pan to the centre, then a zoom to
                            // level 17.
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                            aMap.setMapTextZIndex(2);
                            // The line joins the points in listData order, 8 pixels wide, in
                            // R.color.red.
                            polyline = aMap.addPolyline(new PolylineOptions()
                                    .addAll(latlngs).width(8)
                                    .color(getResources().getColor(R.color.red)));
                        }
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(),
                                "网络异常，请重试！",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(),
                                "登录超时，请重新登录！",
                                Toast.LENGTH_SHORT)
                                .show();
                        Intent intent = new Intent(SmartGuiJiActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(),
                                "暂无轨迹数据信息！",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 4:
                        Toast.makeText(getApplicationContext(),
                                "暂无轨迹数据信息！",
                                Toast.LENGTH_LONG)
                                .show();
                        // Leaves the screen via onBackPressed, which finishes this activity; the
                        // following call swaps in the slide-in animation pair.
                        onBackPressed();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                    // Raised by a ProtocolException from the HTTP layer.
                    case 5:
                        Toast.makeText(getApplicationContext(),
                            "网络延迟，请稍后重试！",
                            Toast.LENGTH_LONG)
                            .show();
                        onBackPressed();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                }
            }

            ;
        };
        // Unlike the device list, this worker appends straight into listData, and the handler
        // reads that field when what 0 arrives.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences pre = getSharedPreferences("userinfo", MODE_PRIVATE);
                    pre.getString("AccessToken", null);
                    String name = pre.getString("login_name", null);

                    String statusPath = getResources().getString(R.string.base_service_url) + "api/Service/Member/LoginStatus/" + URLEncoder.encode(name);
                    JSONObject json = (JSONObject) HTTPUntil.getObject(statusPath, null, "GET", null);
                    System.out.println("0000" + json);
                    if (json == null) {//login status check failed
                        handler.sendEmptyMessage(2);
                    } else {
                        //call interface to get track points of the device
                        String guijiPath = getResources().getString(R.string.base_guiji_url) + "?deviceid=" + deviceNo + "&number=5";
                        System.out.println("guijipath:"+guijiPath);
                        SmartGuiJi[] guijiList = (SmartGuiJi[]) HTTPUntil.getSmartArray(guijiPath, null, "GET", SmartGuiJi.class);

                        // An empty array sends 3, and the 0 sent afterwards then shows the
                        // empty-data toast a second time.
                        if (guijiList.length == 0) {
                            handler.sendEmptyMessage(3);
                        } else {
                            //build listData and show
                            for (int i = 0; i < guijiList.length; i++) {
                                SmartGuiJi guiJi = guijiList[i];
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("latitude", guiJi.getLatitude());
                                map.put("longitude", guiJi.getLongitude());

                                listData.add(map);
                            }

                        }
                    }
                    // Also reached after 2 or 3 were sent. The empty message 0 carries no payload;
                    // the handler relies on listData instead.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = listData;
                    handler.sendEmptyMessage(0);
                } catch (ClassCastException cce){
                    cce.printStackTrace();
                    handler.sendEmptyMessage(4);
                }catch(ProtocolException pe){
                    pe.printStackTrace();
                    handler.sendEmptyMessage(5);
                }catch (JSONException je){
                    je.printStackTrace();
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
        thread.start();

    }

    /**
     * Places one draggable marker with the default icon at latlng, with no rotation; the returned
     * Marker is not kept.
     */
    private void addMarkerToMap(LatLng latlng) {

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latlng);
        markerOption.draggable(true);
        Marker marker = aMap.addMarker(markerOption);
        marker.setRotateAngle(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empties listData as the screen leaves, so no stale points remain if the list is read
        // again.
        listData.clear();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    /**
     * Each lifecycle override calls the activity's own method first, then forwards to the MapView,
     * which the map SDK needs to manage rendering and free its resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);

    }
}
