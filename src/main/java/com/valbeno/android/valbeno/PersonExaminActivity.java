/*
 * Lists a relative's medical examination reports. onCreate shows a loading dialog and calls
 * load(). On its first pass (loaded == 0), load() sets up the views and starts a short
 * CountDownTimer whose onFinish calls prepareData. prepareData reads the Name, Phone and IDCardNo
 * extras, then on a worker thread asks the server to sync examination data, fetches the report
 * list, fills listData and posts message 0. The handler then calls load() again; with loaded now
 * 1, load() builds the adapter, the item-click navigation, the footer and the scroll listener.
 * Scrolling to the footer while idle shows a toast and removes the footer.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 体检报告查询
 */

public class PersonExaminActivity extends Activity implements AbsListView.OnScrollListener{
    private ListView listView;//list列表
    private View moreView;//里面有进度条
    //保存数据的地的
    private ArrayList<HashMap<String, String>> listData;
    private SimpleAdapter adapter;
    private String Name;
    private String Phone;
    private String IDCardNo;
    //Dialog
    private CustomDialog customDialog;
    //数据总条数
    private int count;
    //最后一个item的索引
    private int lastItem;
    private Thread thread;
    private Handler handler;
    private User user;
    /**
     * 0 means views are not set up yet; prepareData sets it to 1 so the next load() call takes the
     * adapter branch.
     */
    private int loaded = 0;

    //延时启动
    private CountDownTimer countDownTimer= new CountDownTimer(10, 1) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            prepareData();//准备链表数据
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除顶栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_examin);

	    StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);


        //加载过程对话框
        customDialog = new CustomDialog(this, "正在加载");
        //显示
        load();

        //返回
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listData.clear();
                customDialog.dismiss();
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });
    }

    private void load(){
        if(loaded == 0){
            //全局变量
            user= ((User)this.getApplication());
            // The timer cannot finish before this method returns, because both run on the main
            // thread, so the views below are ready when prepareData runs.
            countDownTimer.start();
            customDialog.show();
            listView = (ListView) findViewById(R.id.examQueryListView);
	        listView.setDivider(null);
            //加载更多View
            moreView = getLayoutInflater().inflate(R.layout.load, null);
            listData = new ArrayList<HashMap<String, String>>();
        }else{
            //列表子项监听
            countDownTimer.cancel();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                    // The footer counts as a position too; with 5 rows, i == 5 is the footer and
                    // is ignored.
                    if (i >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    //体检服务列表
                    Intent intent = new Intent(PersonExaminActivity.this, ExaminationResultActivity.class);
                    Bundle bundle=new Bundle();
                    //传递体检代号
                    bundle.putString("PatientCode",listData.get(i).get("PatientCode").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    customDialog.dismiss();
                }
            });
            // count equals the footer's position, which the scroll check compares against.
            count = listData.size();
            //适配器
            adapter = new SimpleAdapter(this, listData, R.layout.item_examination_person_demo,
                    new String[]{"examOrderTime", "examOrderName", "examOrderSex"},
                    new int[]{R.id.examOrderTime, R.id.examOrderName, R.id.examOrderSex});

            //添加加载更多View
            listView.addFooterView(moreView);
            //设置适配器
            listView.setAdapter(adapter);
            //设置滚动监听
            listView.setOnScrollListener(this);
        }
    }
    //准备链表数据
    private void prepareData(){
        // Set first so that the load() call triggered by message 0 builds the list instead of
        // repeating the setup.
        loaded = 1;
        //获取患者亲属信息
        Intent intent = getIntent();
        // The extras and all three strings must be non-null, since equals is called on each of
        // them.
        Bundle bundle = intent.getExtras();
        Name = bundle.getString("Name");
        Phone = bundle.getString("Phone");
        IDCardNo = bundle.getString("IDCardNo");
        System.out.println(Name+Phone+IDCardNo);
        //如果其中有空项
        if(Name.equals("")||Phone.equals("")||IDCardNo.equals("")){
            Toast.makeText(PersonExaminActivity.this, "请先完善亲属信息！", Toast.LENGTH_SHORT).show();
            listData.clear();
            // onBackPressed finishes the screen, and no handler or thread is started on this path.
            onBackPressed();
        }else {
            //子线程更新ListView适配器
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        //刷新
                        case 0:
                            customDialog.dismiss();
                            load();
                            break;
                        case 1://返回数据有误
                            customDialog.dismiss();
                            Toast.makeText(getBaseContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            customDialog.dismiss();
                            onBackPressed();
                            Toast.makeText(getBaseContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder updatePath = new StringBuilder();
                    // The username and Name are URL-encoded; Phone and IDCardNo are appended as
                    // they are.
                    updatePath.append(getResources().getString(R.string.base_service_url) + "api/Services/Examination/Update/" + URLEncoder.encode(user.getUsername()));
                    updatePath.append("?");
                    updatePath.append("Name=" + URLEncoder.encode(Name));
                    updatePath.append("&Phone=" + Phone);
                    updatePath.append("&Card=" + IDCardNo);
                    System.out.println(updatePath);
                    try {
                        // If the response is not a JSONObject, the cast throws ClassCastException
                        // and message 1 is posted.
                        JSONObject object = (JSONObject) HTTPUntil.getObject(updatePath.toString(), null, "GET", null);//返回体检同步状态
                        // A "false" status is only logged; the list request runs whatever the sync
                        // result is.
                        if (object.getString("Status").equals("false")) {
                            System.out.println("已经是最新数据！");
                        }
                        //输入框无须填写内容，直接从服务器端得到患者信息
                        String listPath = getResources().getString(R.string.base_service_url) + "api/Services/Examination/List/" + URLEncoder.encode(user.getUsername());
                        Map<String, Object> queryParams = new HashMap<String, Object>();
                        queryParams.put("Name", URLEncoder.encode(Name));
                        queryParams.put("Phone", Phone);
                        queryParams.put("Card", IDCardNo);
                        // This logging line sends the same list request; the rows come from the
                        // second call.
                        System.out.println(HTTPUntil.getArray(listPath, queryParams, "GET", Map.class));
                        Map[] reports = (Map[]) HTTPUntil.getArray(listPath, queryParams, "GET", Map.class);

                        for (int i = 0; i < reports.length; i++) {
                            HashMap<String, String> datas = new HashMap<String, String>();
                            datas.put("PatientCode", reports[i].get("PatientCode").toString());//订单号
                            //订购时间处理
                            String DailyNumberDate = reports[i].get("DailyNumberDate").toString();
                            // Keeps everything up to two characters past the last "/". For "x/y/zw
                            // tail" the last slash is at index 3, the end is 6, and the result is
                            // "x/y/zw". With fewer than two characters after it, substring throws
                            // and message 2 is posted.
                            datas.put("examOrderTime", DailyNumberDate.substring(0, DailyNumberDate.lastIndexOf("/") + 3));
                            datas.put("examOrderName", reports[i].get("PatientName").toString());
                            datas.put("examOrderRelation", reports[i].get("ExamSuite_Name").toString());
                            datas.put("examOrderSex", reports[i].get("Sex").toString());
                            datas.put("IDCardNo", reports[i].get("IDCardNo").toString());
                            datas.put("Phone", reports[i].get("Phone").toString());
                            datas.put("examOrderAge", "23");
                            listData.add(datas);
                        }
                        // Sent only after every row is added, so load() builds the adapter over
                        // the complete list.
                        handler.sendEmptyMessage(0);
                    }catch (ClassCastException cce){
                        cce.printStackTrace();
                        //服务器返回数据出错
                        handler.sendEmptyMessage(1);
                    }catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                }
            } );
            thread.start();
        }
    }
    //虚拟数据处理(加载更多)
    private void loadMoreData(){
       // No more rows exist; removing the footer makes the last index count − 1, so lastItem ==
       // count can no longer trigger.
       Toast.makeText(this,"暂无更多数据！", Toast.LENGTH_SHORT).show();
       listView.removeFooterView(moreView);
       // Row count is unchanged here; the value is reassigned to the current listData size.
       count=listData.size();
       customDialog.dismiss();
    }
    //滚动监听
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //计算最后一个item
        lastItem=firstVisibleItem+visibleItemCount-1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if(lastItem == count && scrollState == SCROLL_STATE_IDLE) {
            //如果是自动加载
            moreView.setVisibility(View.VISIBLE);
            // The dialog is dismissed again inside loadMoreData in the same call, so it only
            // flashes.
            customDialog.show();
            loadMoreData();
            adapter.notifyDataSetChanged();
            moreView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {//左点，右滑
        // Clearing before super leaves the adapter with no rows as the activity finishes.
        listData.clear();
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
