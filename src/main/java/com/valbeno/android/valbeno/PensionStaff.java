/*
 * Shows the staff of one pension centre as a list. onCreate reads the pensionNumber extra, binds a
 * SimpleAdapter to listData with a loading footer below it, and calls prepareData, which fetches
 * employees on a worker thread. The thread turns each employee into a row map and posts the rows
 * to mHandler as message 1. On the main thread, mHandler appends them to listData and notifies the
 * adapter; message 2 clears the list and leaves the screen. Scrolling to the footer while idle
 * shows it and posts message 0 three seconds later, which hides it again and drops it once count
 * exceeds 30.
 */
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
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.data.PensionEmployee;
import com.valbeno.android.valbeno.data.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 养老机构管理人员列表
 */

public class PensionStaff extends Activity implements AbsListView.OnScrollListener{

    private ListView listView;
    /**
     * Backing list that the adapter reads directly; it is only changed inside mHandler on the main
     * thread, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listData;
    private SimpleAdapter adapter;
    //条目总数
    private int count;
    //最后一个条目的索引
    private int lastItem;

    private User user;
    private static final String TAG = "PensionStaff";

    /**
     * Footer row with a progress view, placed after the last data row, so its position always
     * equals count.
     */
    private View moreView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pension_staff_list);

        Intent intent = getIntent();
        // The launching intent must carry extras; getExtras() returns null when there are none,
        // and this line would then throw.
        String pensionNumber = intent.getExtras().getString("pensionNumber");
        user = (User)getApplication();

        listView = (ListView)findViewById(R.id.pensionStaffListView);
        // 列表底部的加载更多视图
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        listData = new ArrayList<HashMap<String, Object>>();

        // prepareData only starts a thread and returns at once, so count is 0 here; the real count
        // is set when message 1 arrives.
        prepareData(pensionNumber);
        count = listData.size();

        adapter = new SimpleAdapter(this, listData, R.layout.item_pension_staff_demo,
                new String[] { "pensionStaffSex","pensionStaffName", "pensionStaffAge","pensionStaffWork"},
                new int[] { R.id.pensionStaffSex,R.id.pensionStaffName, R.id.pensionStaffAge,R.id.pensionStaffWork });

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(moreView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    // 在线程中请求，行(1)或失败(2)经mHandler回到主线程
    private void prepareData(final String pensionNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This empty default lets the loop below run zero times when the request throws.
                PensionEmployee[] employeeList = new PensionEmployee[0];
                try {
                    // 请求养老机构人员列表
                    StringBuilder path = new StringBuilder();
                    path.append("http://api.pension-service.example/");

                    path.append("api/Facilities/PensionCenter/Employee/");
                    path.append(pensionNumber);
                    path.append("/1");

                    System.out.println("养老人员路径：" + path);

                    // The result is cast to PensionEmployee[]; any other runtime type throws
                    // ClassCastException, which is caught below like a network error.
                    employeeList = (PensionEmployee[])HTTPUntil.getArray(path.toString(), null, "GET", PensionEmployee.class);
                }catch (Exception e)
                {
                    // Only posts message 2; the thread still goes on to build and post an empty
                    // row list.
                    mHandler.sendEmptyMessage(2);
                }


                // Rows go into a separate list that is handed over whole, so the worker thread
                // never touches listData, which the adapter owns.
                ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < employeeList.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("pensionStaffName", employeeList[i].getName());
                    map.put("pensionStaffSex", employeeList[i].getGender());
                    map.put("pensionStaffAge", "年龄："+employeeList[i].getAge());
                    map.put("pensionStaffWork", "服务次数："+employeeList[i].getServedCount());
                    rows.add(map);
                }
                // The row list travels as msg.obj and is added to listData only in case 1 on the
                // main thread.
                mHandler.obtainMessage(1, rows).sendToTarget();
            }
        }).start();
    }

    private void loadMoreData(){
    }

    /**
     * With 10 rows (indexes 0–9), the footer sits at index 10. If firstVisibleItem is 5 and
     * visibleItemCount is 6, lastItem = 5 + 6 − 1 = 10, which equals count, so the footer is
     * visible.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
    {
        //计算最后一个可见条目的索引
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
    /*
        当滚动状态发生变化时触发
     */
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        Log.i(TAG, "scrollState=" + scrollState);

        // Fires only once scrolling has stopped with the footer as the last visible item, not on
        // every scroll frame.
        if(lastItem == count && scrollState == SCROLL_STATE_IDLE)
        {
            //如果是自动加载,可以在这里放置异步加载数据的代码
            moreView.setVisibility(View.VISIBLE);
            // The delay is queued on the main looper, so the UI stays responsive while the footer
            // is shown.
            mHandler.sendEmptyMessageDelayed(0, 3000);//3秒后更新，不阻塞主线程

        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, here the
     * main thread, so each case may touch views.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // loadMoreData adds no rows, so the notify call only redraws the existing
                    // data.
                    loadMoreData();
                    adapter.notifyDataSetChanged();
                    moreView.setVisibility(View.GONE);
                    // Past 30 rows the footer is removed, so lastItem can no longer equal count
                    // and this branch stops triggering.
                    if(count > 30){
                        Toast.makeText(PensionStaff.this,"木有更多数据！", Toast.LENGTH_SHORT).show();
                        listView.removeFooterView(moreView);
                    }
                    break;
                case 1:
                    // Unchecked cast; it relies on message 1 always carrying the rows list built
                    // in prepareData.
                    listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    count = listData.size();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The list is cleared before leaving, so the adapter holds no stale rows while
                    // the activity closes.
                    listData.clear();
                    onBackPressed();
                    Toast.makeText(getBaseContext(), "获取失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
}
