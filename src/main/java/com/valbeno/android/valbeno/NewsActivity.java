/*
 * Shows a news list for the category given by the NewsCode and NewsName extras, under a
 * three-image gallery that rotates automatically. onCreate builds the gallery and its dots in
 * init, then calls load in state 0, which starts a 10 ms countdown. When the countdown ends,
 * prepareData fetches page 1 on a worker thread. Its handler copies the rows into listData on the
 * UI thread and calls load again, which attaches the adapter and a scroll listener. Scrolling to
 * the bottom runs loadMoreData, which appends the next page. For the gallery, a Timer runs
 * ImageTimerTask every 2000 ms; onPause, onResume, timeThread and onDestroy pause and wake it
 * through its timeCondition flag and monitor.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.adapter.NewsAdapter;
import com.valbeno.android.valbeno.data.News;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.NewsListImageAdapter;
import com.valbeno.android.valbeno.rollgallery.NewsListGallery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Title: NewsActivity  
 * Description: 健康资讯列表，通过自定义Adapter进行加载。
 */
public class NewsActivity extends Activity {
	private static final String TAG = "NewsActivity";
	/**
	 * NewsCode goes into the request path; NewsName becomes the title in load.
	 */
	private String NewsCode;
	private String NewsName;
	private User user;
	private String version;
	Intent intent;
	Uri uri;
	/**
	 * The adapter is created once in load over listData; later loads only notify it.
	 */
	private NewsAdapter adapter;
	private ListView listView;
	private ArrayList<Map<String,Object>> listData;
	private Map<String,Object> map;
	/**
	 * state tracks the load stage: 0 before any fetch, 1 after prepareData, 2 after loadMoreData.
	 * load() sets the title and creates the list only on 0, and otherwise wires up the ListView.
	 */
	private int count,lastItem,page=1,state=0;
	/**
	 * Both handlers are recreated on the UI thread by each fetch, so their handleMessage bodies
	 * run there and can touch listData and views.
	 */
	private Handler handler, mHandler;
	private Thread photoThread,mThread,timeThread;
	private CustomDialog customDialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	//倒计时结束后加载数据
	private CountDownTimer countDownTimer = new CountDownTimer(10, 1) {
		@Override
		public void onTick(long l) {
		}
		@Override
		public void onFinish() {
			prepareData();
		}
	};
	

	/**
	 * 轮播during
	 */
	public ImageTimerTask timeTask  =  null;
	/**
	 * onResume sets this to false; within about 500 ms timeThread sees it, wakes the task and sets
	 * it back to true, so each resume wakes the carousel once.
	 */
	public boolean timeFlag = true;
	/**
	 * Setting this in onDestroy ends timeThread's loop after its current sleep.
	 */
	private boolean isExit = false;
	


	/**
	 * 轮播目的地
	 */
	int galleryPosition = 0;

	/**
	 * 本地图片
	 */
	private int[] rollImages = new int[]{R.drawable.news_top_icon,R.drawable.img_top_home,R.drawable.img_top_home1};

	public NewsListGallery images_ga;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//窗口为无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_list);
		//状态栏颜色
		StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);
		customDialog=new CustomDialog(this, "正在加载");
		// The intent must carry extras; with none, bundle is null and getString throws
		// NullPointerException.
		Bundle bundle = getIntent().getExtras();
		NewsCode=bundle.getString("NewsCode");
		NewsName=bundle.getString("NewsName");
		/**
		 * 图片轮播
		 */
		init();
		load();
		timeTask = new ImageTimerTask();
		// The first rotation comes 2000 ms after start and then one every 2000 ms, on the Timer's
		// own background thread.
		autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

		timeThread = new Thread(){
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				while(!isExit){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// notifyAll needs the monitor of timeTask, which is the same object
					// ImageTimerTask.run waits on.
					synchronized (timeTask) {
						if(!timeFlag){
							timeTask.timeCondition = true;
							timeTask.notifyAll();
						}
					}
					// Reset whether or not a wake happened, so the loop only acts again after the
					// next onResume.
					timeFlag = true;
				}
			}
		};
		timeThread.start();

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// onBackPressed already clears listData, finishes and sets the exit animation.
				NewsActivity.this.onBackPressed();
				listData.clear();
				finish();
				// 返回时界面切换效果
				overridePendingTransition(R.anim.set_left_in,
						R.anim.set_right_out);
			}
		});
		//显示等待dialog
		customDialog.show();

		//下拉刷新
		swipeRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
		//设置下拉进度条颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		//进度条监听事件
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1 with an empty list. state is reset here, but
				// prepareData sets it to 1 again.
				state = 0;
				page = 1;
				listData.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// prepareData sets state to 1 again, so the following load takes the branch that
				// wires the ListView.
				prepareData();
				//刷新消失
				swipeRefreshLayout.setRefreshing(false);
			}
		});

		// version is empty when it was never stored.
		SharedPreferences userInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		version = userInfo.getString("version", "");
		// The application object is cast to User, so the app's Application class must be User or a
		// subclass, or this throws ClassCastException.
		user=(User) getApplication();

	}

	/**
	 * 页面加载
	 */
	private void load() {
		if (state == 0){
			TextView name=(TextView) findViewById(R.id.newsName);
			name.setText(NewsName);
			listData=new ArrayList<Map<String, Object>>();
			// The countdown ends in prepareData, which later calls load back with state 1.
			countDownTimer.start();
		}else {
			// Cancelling after the countdown has already finished does nothing.
			countDownTimer.cancel();
			listView = (ListView) findViewById(R.id.listView);
			listView.setDivider(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Intent intent =new Intent(NewsActivity.this, NewsContent.class);
					Bundle bundle = new Bundle();
					//数据参数构建
					bundle.putString("Number",listData.get(position).get("Number").toString());
					bundle.putString("Title", listData.get(position).get("newsItemText").toString());
					//将Bundle对象assign给Intent
					intent.putExtras(bundle);
					//跳转到详情页
					startActivity(intent);
					overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
				}
			});
			// count marks where the list ends. Example: with 5 rows, first visible 2 and 3 visible
			// gives lastItem 5 == count, so an idle scroll loads more.
			count=listData.size();
			if (adapter == null) {
				adapter = new NewsAdapter(this,this,listData);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						customDialog.show();
						loadMoreData();
						adapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// lastItem is one past the last visible row index.
					lastItem = firstVisibleItem + visibleItemCount;
				}
			});
		}
	}

	private void prepareData() {
		state = 1;
		// Codes: 1 carries the rows, 2 reports a ClassCastException, 8 any other exception.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						listData.clear();
						// Case 1 replaces the whole list, matching a restart from page 1.
						listData.addAll((List) msg.obj);
						load();
						customDialog.dismiss();
						break;
					case 2:
						customDialog.dismiss();
						Toast.makeText(getApplicationContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
						break;
					case 8:
						customDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器响应异常，请重新尝试！", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		photoThread=new Thread(new Runnable() {
			@Override
			public void run() {
				//健康咨询的API地址
				String path=getResources().getString(R.string.base_service_url)+"api/News/List/"+NewsCode+"/"+page+"/5";
				//用于保存前台构造参数
				map=new HashMap<String, Object>();
				map.put("AccessToken", user.getAccessToken());
				map.put("Client", "Android");
				map.put("Date", Respository.getDate());
				map.put("Version", version);
				try {
					//构造对应的URL地址
					News[] Newslist=(News[]) HTTPUntil.getArray(path,map,"GET", News.class);
					ArrayList<Map<String,Object>> rows = new ArrayList<Map<String, Object>>();
					for (int i=0;i<Newslist.length;i++){
						HashMap<String,Object> datas = new HashMap<String, Object>();
						//文章内码
						datas.put("Number", Newslist[i].getNumber());
						//文章Title
						datas.put("newsItemText", Newslist[i].getTitle());
						//文章Description
						if (Newslist[i].getDescription()!= null && !Newslist[i].getDescription().equals("")){
							datas.put("newsIntro", Newslist[i].getDescription());
						}else {
							System.out.println("test=2="+Newslist[i].getDescription());
							datas.put("newsIntro", "暂无");
						}
						//文章作者
						datas.put("newsAuthor", "作者："+Newslist[i].getAuthor());
						//文章图片
						if (Newslist[i].getPictureUrl()!=null && !Newslist[i].getPictureUrl().equals("")){
							// Only the first URL is checked; when it is set, all three pictures
							// are downloaded on this worker thread, one request each.
							Bitmap bitmap1= HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url)+Newslist[i].getPictureUrl());
							datas.put("newsPic1", bitmap1);
							Bitmap bitmap2= HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url)+Newslist[i].getPicture1Url());
							datas.put("newsPic2", bitmap2);
							Bitmap bitmap3= HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url)+Newslist[i].getPicture2Url());
							datas.put("newsPic3", bitmap3);
						}
						//格式化文章发表时间
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// createDate is multiplied to milliseconds. Example: 86400 becomes
						// 86400000 ms, formatted "1970-01-02" in UTC, though the device's default
						// zone is used.
						String date = simpleDateFormat.format(Newslist[i].getCreateDate()*1000L);
						datas.put("newsDate", "日期："+date);
						//放置整合：先收进工作线程自己的列表，由消息交给UI线程放入listData
						rows.add(datas);
					}
					Message msg=new Message();
					msg.what=1;
					msg.obj=rows;
					handler.sendMessage(msg);
				}catch (ClassCastException cce){
					cce.printStackTrace();
					handler.sendEmptyMessage(2);
				}
				catch (Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		});
		photoThread.start();
	}

	/**
	 * 上拉更多
	 */
	private void loadMoreData(){
		// State 2 still makes the next load take its else branch.
		state = 2;
		count = adapter.getCount();
		// page moves ahead before the request. Example: page 3 asks for page 4; if that comes back
		// empty, page returns to 3, so the next bottom scroll asks for page 4 again.
		page++;
		// Codes differ from prepareData's: 0 carries rows, 1 is a ClassCastException, 9 any other
		// exception.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						listData.addAll((List) msg.obj);
						load();
						customDialog.dismiss();
						Toast.makeText(getApplicationContext(), "加载成功！", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						customDialog.dismiss();
						Toast.makeText(getApplicationContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
						break;
					case 9:
						customDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器响应异常，请重新尝试！", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		mThread=new Thread(new Runnable() {
			@Override
			public void run() {
				//健康咨询的API地址
				String path=getResources().getString(R.string.base_service_url)+"api/News/List/"+NewsCode+"/"+page+"/5";
				// Overwrites the same four keys that prepareData put into the shared map.
				map.put("AccessToken", user.getAccessToken());
				map.put("Client", "Android");
				map.put("Date", Respository.getDate());
				map.put("Version", version);
				try {

					//构造对应的URL地址
					News[] Newslist=(News[]) HTTPUntil.getArray(path,map,"GET", News.class);
					// An empty page sends no message, so listData and the adapter stay as they
					// were.
					if (Newslist.length==0){
						page=page-1;
						count=listData.size();
						//加载完毕后取消显示等待dialog
						customDialog.dismiss();
					}else {
						ArrayList<Map<String,Object>> rows = new ArrayList<Map<String, Object>>();
						for (int i=0;i<Newslist.length;i++){
							HashMap<String,Object> datas = new HashMap<String, Object>();
							//文章内码
							datas.put("Number", Newslist[i].getNumber());
							//文章Title
							datas.put("newsItemText", Newslist[i].getTitle());
							//文章Description
							if (Newslist[i].getDescription()!= null && !Newslist[i].getDescription().equals("")){
								datas.put("newsIntro", "\u3000\u3000"+Newslist[i].getDescription());
							}else {
								System.out.println("test=2="+Newslist[i].getDescription());
								datas.put("newsIntro", "暂无");
							}
							//文章作者
							datas.put("newsAuthor", "作者："+Newslist[i].getAuthor());
							//文章图片
							if (Newslist[i].getPictureUrl()!=null && !Newslist[i].getPictureUrl().equals("")){
								Bitmap bitmap1= HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url)+Newslist[i].getPictureUrl());
								datas.put("newsPic1", bitmap1);
								Bitmap bitmap2= HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url)+Newslist[i].getPicture1Url());
								datas.put("newsPic2", bitmap2);
								Bitmap bitmap3= HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url)+Newslist[i].getPicture2Url());
								datas.put("newsPic3", bitmap3);
							}
							//格式化文章发表时间
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							String date = simpleDateFormat.format(Newslist[i].getCreateDate()*1000L);
							datas.put("newsDate", "日期："+date);
							//放置整合：先收进工作线程自己的列表，由消息交给UI线程接到listData后面
							rows.add(datas);
						}
						count=listData.size();
						// obtainMessage(0, rows) sets what to 0 and obj to rows, which case 0
						// appends.
						mHandler.sendMessage(mHandler.obtainMessage(0, rows));
					}
				}catch (ClassCastException cce){
					cce.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}catch (Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(9);
				}
			}
		});
		mThread.start();
	}


	/**
	 * 加载本地图片
	 *
	 */
	private void init() {

		/**
		 * Gallery部分
		 */
		images_ga = (NewsListGallery)findViewById(R.id.news_list_wall_gallery);
		images_ga.setImageActivity(this);
		NewsListImageAdapter imageAdapter = new NewsListImageAdapter(this,rollImages);
		images_ga.setAdapter(imageAdapter);


		/**
		 * Image标示
		 */
		LinearLayout pointLinear = (LinearLayout)findViewById(R.id.gallery_point_linear);
		// One dot per rotation image, so three 30×30 pixel dots, each with a 10 pixel right
		// margin.
		for(int i = 0 ; i < rollImages.length ; i++)
		{
			ImageView pointView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,30);
			params.rightMargin = 10;
			pointView.setLayoutParams(params);

			// The first dot starts highlighted, matching pointPosition = 0.
			if(i == 0)
			{
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			}else
			{
				pointView.setBackgroundResource(R.drawable.feature_point);
			}

			pointLinear.addView(pointView);
		}
	}


	/**
	 * Gallery切换图片时，改变标示图片
	 * @param cur
	 */
	public void changePointView(int cur)
	{
		LinearLayout pointLinear = (LinearLayout)findViewById(R.id.gallery_point_linear);

		// pointPosition is the dot highlighted last, starting at 0 like in init. An index with no child
		// view leaves the dots unchanged.
		View preView = pointLinear.getChildAt(pointPosition);
		View curView = pointLinear.getChildAt(cur);

		if(preView == null || curView == null)
		{

			return;
		}
		ImageView pointView = (ImageView)preView;
		ImageView curPointView = (ImageView)curView;

		pointView.setBackgroundResource(R.drawable.feature_point);
		curPointView.setBackgroundResource(R.drawable.feature_point_cur);

		// Stored so the next call resets this dot before highlighting another.
		pointPosition = cur;
	}



	private int pointPosition = 0;

	/**
	 * 图片轮播
	 */
	final Handler autoGalleryHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// The task runs on the Timer thread, so the position is handed here to change the
				// gallery on the UI thread.
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			}
		}
	};

	/**
	 * 轮播Timer
	 */
	Timer autoGallery = new Timer();

	@Override
	protected void onResume() {
		super.onResume();
		// Lets timeThread wake a task that onPause left waiting.
		timeFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The next timer run finds the flag false and waits on the task's monitor; the Timer's
		// single thread is blocked, so no rotation happens until a wake.
		timeTask.timeCondition = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
		isExit = true;
		// Cancelling stops further runs; the notifyAll below frees a run blocked in wait so that
		// thread can exit.
		autoGallery.cancel();
		synchronized (timeTask) {
			timeTask.timeCondition = true;
			timeTask.notifyAll();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		listData.clear();
		finish();
		// 返回时界面切换效果
		overridePendingTransition(R.anim.set_left_in,
				R.anim.set_right_out);
	}

	/**
	 * 自定义轮播Timer
	 */
	public class ImageTimerTask extends TimerTask
	{
		/**
		 * volatile because the UI thread and timeThread write it while the Timer thread reads it.
		 */
		public volatile boolean timeCondition = true;
		@Override
		public void run() {

			//判断标示，如果注明不轮播，则等待
			synchronized (this) {
				// The loop re-checks after each wake, so the run only continues once timeCondition
				// is true.
				while(!timeCondition)
				{
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						// Clears the interrupt status, so the loop checks the flag and waits
						// again.
						Thread.interrupted();
					}
				}
			}
			try
			{

				//切换图片
				galleryPosition = images_ga.getSelectedItemPosition() + 1;
				System.out.println(""+galleryPosition);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", galleryPosition);
				msg.setData(data);
				msg.what = 1;
				//发送消息
				autoGalleryHandler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
