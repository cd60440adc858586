package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.data.HouseKeepingEmployee;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the staff of one housekeeping service, chosen by the "houseKeepingNumber" extra. The
 * "load" view is a footer that shows while more rows are being loaded.
 */
public class HouseKeepingStaff extends Activity implements AbsListView.OnScrollListener{

    private static final String TAG = "HouseKeepingStaff";

    private int lastItem;//保存Listview中最后一个Item的索引
    private int count;//保存Adapter中Item条数

    private ListView listView;
    private View moreView;
    private SimpleAdapter adapter;//适配器

    private ArrayList<HashMap<String, Object>> listData;

    /**
     * Built with no looper argument, so it runs on the thread that creates the activity. Message 0
     * comes 3000 ms after the footer shows and refreshes the list; 1 brings the fetched rows, 2 a
     * failed fetch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadMoreData();//加载更多数据
                    adapter.notifyDataSetChanged();//数据改变，通知更新
                    moreView.setVisibility(View.GONE);//更多布局隐藏
                    // count is set only from the first load. So the footer is removed here only when
                    // that first load held more than 30 rows.
                    if (count > 30) {//超过预设数量，无更多数据
                        Toast.makeText(HouseKeepingStaff.this, "木有更多数据！", Toast.LENGTH_SHORT).show();
                        listView.removeFooterView(moreView);
                    }
                    break;
                case 1:
                    listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    count = listData.size();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    listData.clear();
                    onBackPressed();
                    Toast.makeText(getBaseContext(), "获取失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housekeeping_staff_list);

        //获取传递过来的参数
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must pass extras that include "houseKeepingNumber". getExtras() returns null
        // when an intent has no extras at all.
        String houseKeepingNumber = bundle.getString("houseKeepingNumber");

        listView = (ListView) findViewById(R.id.houseKeepingStaffListView);
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        listData = new ArrayList<HashMap<String, Object>>();

        //更改头部显示文字
        TextView houseKeepingTop = (TextView) findViewById(R.id.houseKeepingTop);
        houseKeepingTop.setText("服务机构人员");

        //添加并且显示数据
        prepareData(houseKeepingNumber);//准备数据
        // Set again when the rows arrive, because the scroll check compares lastItem with this size.
        count = listData.size();
        adapter = new SimpleAdapter(this, listData, R.layout.item_housekeeping_staff_demo,
                new String[]{"houseKeepingStaffSex", "houseKeepingStaffName", "houseKeepingStaffAge", "houseKeepingStaffWork"},
                new int[]{R.id.houseKeepingStaffSex, R.id.houseKeepingStaffName, R.id.houseKeepingStaffAge, R.id.houseKeepingStaffWork});
        // The footer is added before setAdapter because older Android versions refuse
        // addFooterView once an adapter is set.
        listView.addFooterView(moreView);//増加底部Footer视图
        listView.setAdapter(adapter);//绑定适配器
        listView.setOnScrollListener(this);//添加滚动监听
    }

    /**
     * Fetches on a worker thread and hands the rows to mHandler (1). When the request fails,
     * mHandler first gets 2, which clears the list and closes the activity, and employeeList
     * stays empty, so no rows follow.
     */
    private void prepareData(final String houseKeepingNumber) {
        //使用Thread进行链接数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                HouseKeepingEmployee[] employeeList = {};
                try {
                    String path = "http://api.service-host.example/api/Services/Housekeeping/Employee/" + houseKeepingNumber + "/1";
                    System.out.println("家政人员路径：" + path);
                    employeeList = (HouseKeepingEmployee[]) HTTPUntil.getArray(path, null, "GET", HouseKeepingEmployee.class);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                }
                // No "houseKeepingStaffWork" entry is put, so that column of each row gets no value
                // from the map.
                ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < employeeList.length; i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("houseKeepingStaffName", employeeList[i].getName());
                    map.put("houseKeepingStaffSex", employeeList[i].getGender());
                    map.put("houseKeepingStaffAge", "年龄：" + employeeList[i].getAge());
                    rows.add(map);
                }
                mHandler.obtainMessage(1, rows).sendToTarget();
            }
        }).start();
    }

    private void loadMoreData() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as a row. With 10 data rows, firstVisibleItem 5 and visibleItemCount 6
        // give 10, which equals count, so the footer is on screen.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {//滚动状态改变时调用
        Log.i(TAG, "scrollState=" + scrollState);
        // Fires only once scrolling has stopped with the footer visible.
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {//如果是自动加载,可以在这里放置异步加载数据的代码
            moreView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(0, 3000);//3秒后更新，不阻塞主线程
        }
    }
}
