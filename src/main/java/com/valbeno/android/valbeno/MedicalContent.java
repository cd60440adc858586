/*
 * Shows one hospital's doctors in a paged grid, filtered by department, under an image banner that
 * advances by itself. onCreate reads the hospital from the intent extras. It calls load() once to
 * wire the five department buttons. It then uses a 10 ms CountDownTimer to run prepareData(0) on a
 * later turn of the main loop. prepareData sets loaded to 1, so every later load() call rebuilds
 * the grid adapter over listData. Doctor pages are fetched on worker threads and handed to
 * main-thread Handlers, which change listData and call load() again. Scrolling to the bottom calls
 * loadMoreData for the next page. The banner uses a Timer task that posts the next position every
 * 2 s, paced by timeThread, onResume and onPause through timeFlag and timeCondition.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.Doctor;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.MedicalImageAdapter;
import com.valbeno.android.valbeno.rollgallery.MedicalGallery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取Doctor信息，在GridView中显示
 */
public class MedicalContent extends Activity {
    /**
     * Shown before each request and closed by the Handlers or the grid rebuild in load().
     */
    private CustomDialog customDialog;

    /**
     * Looked up and given click listeners only in the first branch of load().
     */
    private LinearLayout kangfu, guke, kouqiang, neike, yanke;//康复科，骨科，口腔科，内科，眼科
    private SimpleAdapter adapter;
    private GridView gv;
    /**
     * Backing list of the grid adapter. Each row maps the keys doctor_number, doctor_name,
     * doctor_Pic, doctor_technical and doctor_departmentname to values, and network rows also
     * carry IsAppointment. Placeholder rows have an empty doctor_number, which the item click
     * listener uses to skip them.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * Taken from the launching intent's extras; hospitalNumber decides between network data and
     * placeholder rows.
     */
    private String hospitalNumber, hospitalName;
    /**
     * Handler and worker thread for first-page requests made by prepareData.
     */
    private Handler handler;
    private Thread thread;
    /**
     * Request URL rebuilt by prepareData and loadMoreData, then read by their worker threads.
     */
    private String path;
    /**
     * Set to 1 by prepareData and never set back to 0, so after the first data request every
     * load() call takes the grid branch.
     */
    private int loaded = 0;//标记数据是否加载完毕 0-未加载，1-已加载
    /**
     * One-based pageIndex sent to the service. Department clicks reset it to 1, and loadMoreData
     * raises it, then lowers it again when the page comes back empty.
     */
    private int page = 1;//当前数据页
    /**
     * One-shot 10 ms timer that defers prepareData to a later main-loop turn; each department
     * click replaces it, and load() cancels the current one.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Set in onScroll as firstVisibleItem + visibleItemCount, which is one past the index of the
     * last visible cell.
     */
    private int lastItem;//最后一个可见条目的位置
    /**
     * Row count taken at the last grid rebuild or empty response; the scroll listener compares
     * lastItem with it to detect the bottom.
     */
    private int count;//GridView加载更多item时使用
    private String userName;// 用户名
    /**
     * Worker thread and Handler for loadMoreData, kept apart from the first-page pair.
     */
    private Thread mThread;
    private Handler mHandler;
    private User user;
    Uri uri;
    Intent intent;
    /**
     * Index of the highlighted banner dot; changePointView moves it.
     */
    private int pointPosition = 0;// 当前Gallery位置
    /**
     * Polls every 500 ms and releases a paused timeTask after onResume clears timeFlag.
     */
    private Thread timeThread = null;// 计时线程，实现Gallery自动轮播
    /**
     * onResume sets it false; timeThread sees that, resumes the task, then sets it back to true.
     */
    public boolean timeFlag = true;// 实现图片间切换轮流停顿的的标志位
    /**
     * Set in onDestroy to end the timeThread loop.
     */
    private boolean isExit = false;// 跳出Gallery中线程的标志位
    /**
     * Both timeThread and onDestroy synchronize on this object when they notify it.
     */
    public ImageTimerTask timeTask = null;// 定时器
    public MedicalGallery images_ga;// 滚动图片Gallery
    /**
     * Runs timeTask on its own thread every 2 s until onDestroy cancels it.
     */
    private Timer autoGallery;// 轮播定时器
    /**
     * Each response Handler compares the department id it requested against this field and drops
     * rows for a department that is no longer selected.
     */
    private int Department=0;//默认为0，内科15，口腔科14，眼科16，康复科17，骨科18
    /**
     * Used as the department label in placeholder rows.
     */
    private String DepartmentName="骨科";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_medical_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        customDialog = new CustomDialog(this, "正在加载");
        user = (User) getApplication();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        hospitalNumber = bundle.getString("hospitalNumber");
        hospitalName = bundle.getString("hospitalName");

        TextView hospitalType = (TextView) findViewById(R.id.hospitalType);
        hospitalType.setText(hospitalName);
        // Its onFinish runs on the main thread only after onCreate returns, so the load() call
        // below wires the buttons before prepareData(0) sets loaded to 1.
        countDownTimer = new CountDownTimer(10, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                prepareData(0);
            }
        };
        countDownTimer.start();

        // Stays open until a Handler cancels it or load() dismisses it.
        customDialog.show();
        // An empty stored login name means "guest"; the chosen name is URL-encoded into the
        // request path.
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
                Activity.MODE_PRIVATE);
        String name = sharedPreferences.getString("login_name", "");
        //判断是否登录
        if (name != null && !(name.equals("")))
            userName = name;
        else
            userName = "guest";

        //获取头部滚动图片
        init();
        // loaded is still 0 here, so this call only attaches the department click listeners.
        load();

        //Gallery handler
        autoGallery = new Timer();
        timeTask = new ImageTimerTask(); // 新建定时器
        // The first run comes after 2000 ms, then one run every 2000 ms on the Timer thread.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000); // 每隔2秒切换图片

        // If the activity resumed, the next pass within about 500 ms sets timeCondition and wakes
        // the task. Resetting timeFlag means another onResume is needed before it does that again.
        timeThread = new Thread() {
            @Override
            public void run() {
                while (!isExit) {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 判断图片是否停顿
                    synchronized (timeTask) {
                        // notifyAll must be called while holding timeTask's monitor, which is why
                        // this check sits inside the synchronized block.
                        if (timeFlag == false) {

                            timeTask.timeCondition = true; // 让定时器继续

                            timeTask.notifyAll();
                        }
                    }
                    timeFlag = true; // 设置图片为压栈停顿

                }
            }
        };
        timeThread.start(); // 开启计时线程
        //返回按钮
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        // Clears the list and leaves with the same slide-out transition as onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listData.clear();
                onBackPressed();
                finish();
                MedicalContent.this.overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
    }

    //各个科室
    private void load() {
        //获取5个科室图片，并添加点击事件
        if (loaded == 0) {

            // Each of the five listeners does the same steps: clear the grid data, record the
            // department id and name, show the dialog, then on a 10 ms timer reset page to 1 and
            // call prepareData with that id.
            kangfu = (LinearLayout) findViewById(R.id.kangfu);
            kangfu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing and updating Department before the deferred request means a
                    // response still in flight for the previous department fails its depart ==
                    // Department check and is dropped.
                    listData.clear();
                    Department=17;
                    DepartmentName="中医康复科";
                    if(listData.size()==0) {
                        customDialog.show();
                        // The new timer replaces the countDownTimer field, so the cancel in load()
                        // targets the most recent one.
                        countDownTimer = new CountDownTimer(10, 1) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                page = 1;
                                prepareData(17);//康复科的departmentId=17
                            }
                        };
                        countDownTimer.start();
                    }
                    else
                        prepareData(17);
                }
            });

            guke = (LinearLayout) findViewById(R.id.guke);
            guke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listData.clear();
                    Department=18;
                    DepartmentName="骨科";
                    if(listData.size()==0) {
                        customDialog.show();
                        countDownTimer = new CountDownTimer(10, 1) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                page = 1;
                                prepareData(18);//骨科的Department=18
                            }
                        };
                        countDownTimer.start();
                    }
                    else
                        prepareData(18);
                }
            });

            kouqiang = (LinearLayout) findViewById(R.id.kouqiang);
            kouqiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listData.clear();
                    Department=14;
                    DepartmentName="口腔科";
                    if(listData.size()==0) {
                        customDialog.show();
                        countDownTimer = new CountDownTimer(10, 1) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                page = 1;
                                prepareData(14);//口腔科的Department=14
                            }
                        };
                        countDownTimer.start();
                    }
                    else
                        prepareData(14);
                }
            });

            neike = (LinearLayout) findViewById(R.id.neike);
            neike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listData.clear();
                    Department=15;
                    DepartmentName="内科";
                    if(listData.size()==0) {
                        customDialog.show();
                        countDownTimer = new CountDownTimer(10, 1) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                page = 1;
                                prepareData(15);//内科的Department=15
                            }
                        };
                        countDownTimer.start();
                    }
                    else
                        prepareData(15);
                }
            });

            yanke = (LinearLayout) findViewById(R.id.yanke);
            yanke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listData.clear();
                    Department=16;
                    DepartmentName="眼科";
                    if(listData.size()==0) {
                        customDialog.show();
                        countDownTimer = new CountDownTimer(10, 1) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                page = 1;
                                prepareData(16);//眼科的Department=16
                            }
                        };
                        countDownTimer.start();
                    }
                    else
                        prepareData(16);
                }
            });
        }
        //添加list到GridView
        else {
            // Records the current size as count so the scroll listener can tell when the last row
            // is visible.
            count = listData.size();
            countDownTimer.cancel();
            customDialog.dismiss();
            // Built directly over listData, so rows that loadMoreData adds appear after
            // notifyDataSetChanged. The from-keys and to-ids are matched by position.
            adapter = new SimpleAdapter(this,
                    listData,
                    R.layout.item_medical_demo,
                    new String[]{"doctor_name", "doctor_technical", "doctor_departmentname", "doctor_Pic"},
                    new int[]{R.id.doctor_name, R.id.doctor_technical, R.id.doctor_departmentname, R.id.doctor_Pic});
            gv = (GridView) findViewById(R.id.gv_doctor);
            gv.setAdapter(adapter);
            // Values that are a Bitmap are set on the ImageView here. Returning false hands every
            // other value to SimpleAdapter's default binding, which shows text and Integer
            // drawable ids such as the placeholder picture.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                                      @Override
                                      public boolean setViewValue(View view, Object data, String textRepresentation) {

                                          if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                                              ImageView iv = (ImageView) view;
                                              Bitmap bmp = (Bitmap) data;
                                              iv.setImageBitmap(bmp);
                                              return true;
                                          } else {
                                              return false;
                                          }
                                      }
                                  }
            );
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on placeholder rows do nothing. Real rows pass number, name and
                    // appointment flag, as strings, to the doctor detail screen.
                    if (!listData.get(position).get("doctor_number").equals("")) {
                        Intent intent = new Intent(MedicalContent.this, MedicalIntroduceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("doctor_number", listData.get(position).get("doctor_number").toString());
                        bundle.putString("doctor_name", listData.get(position).get("doctor_name").toString());
                        bundle.putString("IsAppointment", listData.get(position).get("IsAppointment").toString());


                        intent.putExtras(bundle);
                        MedicalContent.this.startActivity(intent);
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                    }

                }
            });
            //判断是否GridView滑动到底部，加载更多条目
            gv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Fewer than 6 rows, the page size, means no next page; any scroll state
                    // change then only shows the no-more-data toast.
                    if (count < 6)
                        Toast.makeText(getApplicationContext(), "暂无更多数据！", Toast.LENGTH_SHORT).show();
                    else {
                        // Example: with count 6, firstVisibleItem 2 and visibleItemCount 4,
                        // lastItem is 6, so stopping the scroll there loads the next page.
                        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
                            // For network hospitals, loadMoreData returns right after starting its
                            // thread, so the dialog closes at once; new rows arrive later through
                            // mHandler, which calls load() and updates count.
                            customDialog.show();
                            loadMoreData(Department);
                            customDialog.dismiss();
                            adapter.notifyDataSetChanged();

                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // One past the last visible index, e.g. 0 + 6 = 6 when six cells are visible.
                    lastItem = firstVisibleItem + visibleItemCount;
                }
            });
        }
    }

    /**
     * Loads the first page for department id depart. The service is used only when hospitalNumber
     * is "rzgkyy"; any other hospital gets six placeholder rows at once.
     */
    private void prepareData(int depart) {//参数depart表示当前科室对应的id
        // Set before either branch calls load(), so that call rebuilds the grid instead of wiring
        // buttons.
        loaded = 1;
        //判断是否为接入服务的医院，加载医生信息
        if (!hospitalNumber.equals("rzgkyy")) {
            // Six rows fill one page, so the scroll listener treats this hospital as having more
            // data. Because load() runs here synchronously, no dialog cancel is needed.
            for (int i = 0; i < 6; i++) {
                HashMap<String, Object> datas = new HashMap<String, Object>();

                datas.put("doctor_number", "");
                datas.put("doctor_name", "某某某");
                datas.put("doctor_Pic", R.drawable.src_default);
                datas.put("doctor_technical", "主治医师");
                datas.put("doctor_departmentname", DepartmentName);//设置默认的departmentName，科室名字
                listData.add(datas);
            }
            load();
        } else {
            // Example for depart 18 and page 1: base URL +
            // "api/Services/Doctor/List/<hospitalNumber>/18/null/guest?pageIndex=1&pageCount=6".
            // The one-argument URLEncoder.encode uses the platform default charset.
            path = getResources().getString(R.string.base_service_url) + "api/Services/Doctor/List/" + hospitalNumber + "/" + depart + "/null/" + URLEncoder.encode(userName) + "?pageIndex=" + page + "&pageCount=6";
            // Created on the main thread, since prepareData runs from a CountDownTimer callback,
            // so messages are handled there. Message 0 carries rows, 1 means failure and 3 means
            // an empty result.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            // On a match the rows replace the list; load() still runs either way
                            // and rebuilds the adapter over the current list.
                            if (depart == Department) {//切换科室后，不再显示原科室的医生
                                listData.clear();
                                listData.addAll((List) msg.obj);
                            }
                            load();
                            customDialog.cancel();
                            System.out.println("网络请求数据资源！");
                            break;
                        case 1:
                            customDialog.cancel();
                            Toast.makeText(getBaseContext(), "网络异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            customDialog.cancel();
                            Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // The request and image downloads run off the main thread. The rows go out in message
            // 0, and listData is filled and the grid rebuilt by the handler on the main thread.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The result is cast to Doctor[]; a ClassCastException here goes to the
                        // "no data" message 3 and not to the network-error message.
                        Doctor[] doctors = (Doctor[]) HTTPUntil.getArray(path, null, "GET", Doctor.class);
                        // An empty page leaves listData unchanged and shows the "no data" toast.
                        if (doctors.length == 0) {
                            System.out.println("555555====" + page);
                            count = listData.size();
                            customDialog.dismiss();
                            handler.sendEmptyMessage(3);//暂无数据
                        } else {
                            List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                            HashMap<String, Object> datas = null;
                            Bitmap bitmap;
                            for (int i = 0; i < doctors.length; i++) {
                                datas = new HashMap<String, Object>();
                                datas.put("doctor_number", doctors[i].getNumber());
                                datas.put("doctor_name", doctors[i].getName());
                                // Each doctor's picture is downloaded in turn from the base URL
                                // plus its relative path, then scaled to 70×80 px.
                                bitmap = HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + doctors[i].getPictureURL());
                                //改变bitmap大小
                                bitmap = resizeBitmap(bitmap, 70, 80);
                                datas.put("doctor_Pic", Respository.setImageSource(bitmap));
                                datas.put("doctor_technical", doctors[i].getDoctorTitle());
                                datas.put("doctor_departmentname", doctors[i].getDepartmentName());
                                datas.put("IsAppointment", doctors[i].getIsAppointment());
                                rows.add(datas);
                            }
                            handler.sendMessage(handler.obtainMessage(0, rows));
                        }
                    } catch (ClassCastException cce) {
                        cce.printStackTrace();
                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            thread.start();
        }
    }

    //加载更多数据
    private void loadMoreData(int depart) {//参数depart表示当前科室对应的id
        // The page number is raised before the request and lowered at the empty-page branch, so
        // the next bottom scroll asks for the same page again.
        page++;
        if (!hospitalNumber.equals("rzgkyy")) {
            // Appends six more placeholder rows synchronously; the scroll listener's
            // notifyDataSetChanged then shows them.
            for (int i = 0; i < 6; i++) {
                HashMap<String, Object> datas = new HashMap<String, Object>();

                datas.put("doctor_number", "");
                datas.put("doctor_name", "某某某");
                datas.put("doctor_Pic", R.drawable.src_default);
                datas.put("doctor_technical", "主治医师");
                datas.put("doctor_departmentname", DepartmentName);
                listData.add(datas);
            }
        } else {
            path = getResources().getString(R.string.base_service_url) + "api/Services/Doctor/List/" + hospitalNumber + "/" + depart + "/null/" + URLEncoder.encode(userName) + "?pageIndex=" + page + "&pageCount=6";
            // Differs from prepareData's Handler: message 0 appends rows instead of replacing
            // them, and message 3 only shows a toast.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            if (depart == Department) {//切换科室后，不再显示原科室的医生
                                // load() then rebuilds the adapter and sets count to the new size,
                                // e.g. from 6 to 12, so the next bottom check uses the longer
                                // list.
                                listData.addAll((List) msg.obj);
                            }
                            load();
                            customDialog.cancel();
                            System.out.println("网络请求数据资源！");
                            break;
                        case 1:
                            customDialog.cancel();
                            Toast.makeText(getBaseContext(), "网络异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(getApplicationContext(), "暂无更多数据！", Toast.LENGTH_SHORT).show();
                    }

                }
            };
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Doctor[] doctors = (Doctor[]) HTTPUntil.getArray(path, null, "GET", Doctor.class);
                        if (doctors.length == 0) {
                            page = page - 1;
                            System.out.println("555555====" + page);
                            count = listData.size();
                            customDialog.dismiss();
                            mHandler.sendEmptyMessage(3);//暂无更多数据
                        } else {
                            List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                            HashMap<String, Object> datas = null;
                            Bitmap bitmap;
                            for (int i = 0; i < doctors.length; i++) {
                                datas = new HashMap<String, Object>();
                                datas.put("doctor_number", doctors[i].getNumber());
                                datas.put("doctor_name", doctors[i].getName());
                                bitmap = HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + doctors[i].getPictureURL());
                                //改变bitmap大小
                                bitmap = resizeBitmap(bitmap, 80, 80);
                                datas.put("doctor_Pic", Respository.setImageSource(bitmap));
                                datas.put("doctor_technical", doctors[i].getDoctorTitle());
                                datas.put("doctor_departmentname", doctors[i].getDepartmentName());
                                datas.put("IsAppointment", doctors[i].getIsAppointment());
                                rows.add(datas);
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(0, rows));
                        }
                    } catch (Exception e) {
                        customDialog.cancel();
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
            mThread.start();
        }
    }

    //开启Gallery
    private void init() {

        // The banner adapter is filled from rollImages, whose length also sets the number of dots.
        images_ga = (MedicalGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        // 创建为Gallery的adapter对象
        MedicalImageAdapter imageAdapter = new MedicalImageAdapter(this, rollImages);
        // 为Gallery添加适配器
        images_ga.setAdapter(imageAdapter);

        // 向LinearLayout中动态添加点
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);

        // One 30×30 px dot per image, with a 10 px right margin. Dot 0 starts highlighted to match
        // pointPosition = 0.
        for (int i = 0; i < rollImages.length; i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);

            params.rightMargin = 10;
            pointView.setLayoutParams(params);

            if (i == 0)
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            else
                pointView.setBackgroundResource(R.drawable.feature_point);

            // 将创建的点加入到LinearLayout中
            pointLinear.addView(pointView);
        }
    }

    /**
     * 修改底部点线性布局中图片的资源
     */
    public void changePointView(int cur) {
        // Moves the highlight from the dot at pointPosition to the dot at cur. Example:
        // pointPosition 0 and cur 2 make dot 0 plain, dot 2 current, and pointPosition becomes 2.
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);

        // 获取前一个图片
        View preView = pointLinear.getChildAt(pointPosition);
        // 获取后一个图片
        View curView = pointLinear.getChildAt(cur);

        // An index with no matching dot leaves all dots and pointPosition unchanged.
        if ((preView != null) && (curView != null)) {
            ImageView pointView = (ImageView) preView;
            ImageView curPointView = (ImageView) curView;

            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);

            pointPosition = cur;
        }
    }

    /**
     * Written by ImageTimerTask just before it posts the position.
     */
    int galleryPosition = 0;// 当前Gallery位置
    /**
     * Three drawables; as a field initializer it is set before onCreate, so init() can read it.
     */
    private int[] rollImages = {R.drawable.news_top_icon, R.drawable.pension_top_icon, R.drawable.family_member_icon};//图片资源数组

    /**
     * Created while the activity is built on the main thread, so setSelection runs on the UI
     * thread even though the Timer posts from its own thread.
     */
    final Handler autoGalleryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // pos is the selection the timer task read plus one.
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;

            }
        }

        ;
    };

    /**
     * Runs on the Timer thread every 2 s. It blocks while timeCondition is false, then posts the
     * next banner position.
     */
    public class ImageTimerTask extends TimerTask {
        public volatile boolean timeCondition;

        public ImageTimerTask() {
            timeCondition = true;
        }

        @Override
        public void run() {
            synchronized (this) {
                // The loop checks the flag again after every wake-up. After an interrupt it clears
                // the interrupt status and keeps waiting.
                while (timeCondition == false) {
                    try {
                        Thread.sleep(100);

                        // wait() releases this monitor so timeThread or onDestroy can enter, set
                        // timeCondition and notify.
                        wait();
                    } catch (InterruptedException ie) {

                        Thread.interrupted();
                    }
                }
            }
            try {
                // The next position is the current selection + 1; the view change itself is left
                // to the main-thread handler.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;

                // 加入消息队列
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what = 1;// 用来区分消息

                autoGalleryHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // timeThread sees this within about 500 ms and lets the timer task run again.
        timeFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The task's next run then waits until timeThread or onDestroy wakes it.
        timeTask.timeCondition = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        // 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
        isExit = true;
        // Stops further runs of the task; isExit ends the timeThread loop after its current 500 ms
        // sleep.
        autoGallery.cancel();
        synchronized (timeTask) {
            timeTask.timeCondition = true;
            timeTask.notifyAll();
        }
    }

    /*
    *  改变bitmap的大小
    *  */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        // Scales each axis on its own to exactly w×h. Example: a 140×160 image with w 70 and h 80
        // gives factors 0.5 and 0.5; the true flag turns on filtering.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return resizedBitmap;
    }

    @Override
    public void onBackPressed() {
        // Clears the grid data and leaves with the reverse slide transition.
        listData.clear();
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
