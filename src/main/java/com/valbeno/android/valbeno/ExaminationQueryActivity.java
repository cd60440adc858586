/*
 * Lists the signed-in user and their family members and opens PersonExaminActivity for a tapped
 * person. onCreate restores the username and access token from the "userinfo" preferences, then
 * calls load() or sends the user to LoginActivity. load() runs twice: first it starts a short
 * timer and shows the loading dialog, and the timer runs prepareData(), whose worker thread builds
 * the rows and messages a main-thread Handler that calls load() again to attach the adapter.
 * Scrolling to the footer row then triggers loadMoreData(), which reports that nothing more exists
 * and removes the footer.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ExaminationQueryActivity extends Activity implements AbsListView.OnScrollListener {

    private static final String TAG = "ExamQueryActivity";
    private SimpleAdapter adapter;
    /**
     * Position of the last visible item, kept by onScroll() and compared with count.
     */
    private int lastItem;
    /**
     * Number of data rows when the adapter was built; since the footer is appended after them, it
     * sits at position count.
     */
    private int count;
    /**
     * 0 until prepareData() runs, then 1, so the second load() call builds the list view.
     */
    private int loadState = 0;
    /**
     * Replaced by a new list on the worker thread in prepareData(); the main thread reads it only
     * after the handler's message arrives.
     */
    private ArrayList<HashMap<String, String>> list;
    private ListView listView;
    private View moreView;
    private User user;

    private Handler handler;
    private Thread thread;
    private CustomDialog customDialog;

    // Short delay before the data is fetched
    private CountDownTimer countDownTimer = new CountDownTimer(10, 1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The loading dialog stays open here; each handler case dismisses it.
            prepareData();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_examination_query_list);
        StatusBarUtils.setWindowStatusBarColor(ExaminationQueryActivity.this, R.color.top_back);

        customDialog = new CustomDialog(this, "正在加载");

        user = (User) getApplication();
        SharedPreferences pre = getSharedPreferences("userinfo", MODE_PRIVATE);
        // An empty login_name leaves the username empty, which sends the user to the login screen
        // below.
        user.setUsername(pre.getString("login_name", ""));
        LinearLayout back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed() already finishes the activity and sets the transition; the calls
                // after it clear list and repeat finish() and the animation.
                ExaminationQueryActivity.this.onBackPressed();
                list.clear();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);

            }
        });
        //如果accessToken 没得到 赋值缓存的值
        if("".equals(user.getAccessToken())){
            user.setAccessToken(pre.getString("AccessToken", ""));
        }

        //判断是否有Username，没有则跳转登录
        if(user.getUsername() != null && !user.getUsername().equals("")){
            load();
        }else{
            Intent intent = new Intent(ExaminationQueryActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
        }
    }

    private void load() {
        // The first branch only prepares the footer view and list and starts the timer; the else
        // branch runs from the handler once rows exist.
        if (loadState == 0) {
            countDownTimer.start();
            customDialog.show();
            moreView = getLayoutInflater().inflate(R.layout.load, null);
            list = new ArrayList<>();
        } else {
            countDownTimer.cancel();
            listView = (ListView) findViewById(R.id.examQueryListView);
            listView.setDivider(null);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view, int i, long l) {
                    Intent intent = new Intent(ExaminationQueryActivity.this, PersonExaminActivity.class);
                    Bundle bundle = new Bundle();
                    System.out.println("weizhi:----" + i + "内容：" + list);
                    // Position i indexes list directly, and Phone carries the mobile number stored
                    // under examOrderNo.
                    HashMap<String, String> person = list.get(i);
                    bundle.putString("Name", person.get("examOrderName"));
                    bundle.putString("Phone", person.get("examOrderNo"));
                    bundle.putString("IDCardNo", person.get("examOrderID"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Taken before addFooterView, so the footer's position equals count;
            // onScrollStateChanged relies on this.
            count = list.size();
            adapter = new SimpleAdapter(
                    this,
                    list,
                    R.layout.item_examination_query_demo,
                    new String[]{"examOrderRelation", "examOrderName", "examOrderAge"},
                    new int[]{R.id.examOrderRelation, R.id.examOrderName, R.id.examOrderAge}
            );
            listView.addFooterView(moreView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
        }
    }

    private void prepareData() {
        loadState = 1;
        // Runs on the main thread: what 0 (rows ready) and 1 (ClassCastException) both dismiss the
        // dialog and build the list from whatever list holds, 2 shows a server error, 3 asks the
        // user to complete their profile.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        System.out.println("8888" + list);
                        customDialog.dismiss();
                        load();
                        break;
                    case 1:
                        customDialog.dismiss();
                        load();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(), "请先到个人中心完善信息！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list is built here, so the one created in load() is dropped.
                list = new ArrayList<>();
                HashMap<String, String> map = null;
                    String path = getResources().getString(R.string.base_service_url) + "api/Services/Farmily/List/" + URLEncoder.encode(user.getUsername());
                    try {
                        System.out.println(path);
                        User[] family;
                        SimpleDateFormat simdf = new SimpleDateFormat("yyyy-MM-dd");//设置时间格式
                        Calendar cal = Calendar.getInstance();
                        // Only when both fields are non-empty are the user's own row added and the
                        // family list fetched; a null value also passes, since "".equals(null) is
                        // false.
                        if (!"".equals(user.getMobileNo()) && !"".equals(user.getIDCardNumber())){
                            System.out.println("现在时间：" + simdf.format(cal.getTime()));
                            HashMap<String, String> mapUser = new HashMap<>();
                            mapUser.put("examOrderTime", simdf.format(cal.getTime()));
                            mapUser.put("examOrderName", user.getRealName());
                            mapUser.put("examOrderNo", user.getMobileNo());
                            mapUser.put("examOrderID", user.getIDCardNumber());
                            mapUser.put("examOrderAge", String.valueOf(user.getAge()));
                            mapUser.put("examOrderRelation", "户主");
                            list.add(mapUser);

                            // The user's own row is already in list, so if this cast fails (what
                            // 1) the list still shows that one row.
                            family = (User[]) HTTPUntil.getArray(path, null, "GET", User.class);

                            for (int i = 0; i < family.length; i++) {
                                map = new HashMap<>();
                                // Every row gets today's date rather than a date from the server.
                                map.put("examOrderTime", simdf.format(cal.getTime()));
                                map.put("examOrderName", family[i].getRealName());
                                map.put("examOrderNo", family[i].getMobileNo());
                                map.put("examOrderID", family[i].getIDCardNumber());
                                map.put("examOrderAge", String.valueOf(family[i].getAge()));
                                // The family member's nickname fills the relation column.
                                map.put("examOrderRelation", family[i].getNickName());
                                list.add(map);
                            }

                            handler.sendEmptyMessage(0);
                        }else{
                            handler.sendEmptyMessage(3);
                        }
                    } catch (ClassCastException cce) {
                        cce.printStackTrace();
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }

            }
        });
        thread.start();
    }

    private void loadMoreData() {
        // Fetches nothing: it reports that no more data exists and removes the footer, so lastItem
        // can no longer reach count and this runs at most once while the list size stays the same.
        Toast.makeText(ExaminationQueryActivity.this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
        listView.removeFooterView(moreView);
        count = list.size();

        customDialog.dismiss();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first visible 0 and 4 visible give lastItem 3; with 3 data rows the footer is
        // at position 3, so lastItem equals count.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        Log.i(TAG, "scrollState=" + scrollState);
        // Fires when scrolling stops with the footer as the last visible item. The calls below run
        // synchronously, so the footer and dialog are shown and hidden again within this one
        // callback.
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
            moreView.setVisibility(View.VISIBLE);
            customDialog.show();
            loadMoreData();
            adapter.notifyDataSetChanged();
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity; the transition animation is then set for
        // leaving.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
