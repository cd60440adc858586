/*
 * Shows a full-screen guide of four decoded images, one per page of a MyScrollLayout, with a row
 * of dot indicators beneath it. onCreate builds the pages in initPageAdapter and the dots in
 * navigation, then registers this activity as the layout's page-change listener. Each reported
 * position passes through setCurrentPoint, which moves the highlight from the dot at currentItem
 * to the new one. On the last page it shows the start button, which opens TabXMLActivity and
 * finishes this screen.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* Description: 用于引导图展示

 *

 */
public class NavigationDemoActivity extends Activity implements OnViewChangeListener{
	private MyScrollLayout mScrollLayout;
	private ViewPager mViewPager;
	private LinearLayout pointLLayout;
	private Button startBtn;
	private int count;
	//保存圆点
	private ImageView [] pointViews;
	private Bitmap[] mBitmaps;
	private List<ImageView> imgs = new ArrayList<ImageView>();
	private List<ImageView> pageViews=new ArrayList<ImageView>();
	
	private int photoID = 0;
	private LinearLayout animLayout,leftLayout,rightLayout;
	private RelativeLayout mainRLayout;
	//引导页显示的图片
	private int [] photos=new int[]{
			R.drawable.home_start1_icon ,
			R.drawable.home_start2_icon ,
			R.drawable.home_start3_icon ,
			R.drawable.home_start4_icon 
	};
	
	private int currentItem ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why both window calls
		// come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //没有标题
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏顶端系统操作栏
		setContentView(R.layout.activity_navigation);
		navigation();
	}
		private void navigation() {
			/*设置控件*/
			mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
			pointLLayout = (LinearLayout) findViewById(R.id.llayout);
			mainRLayout=(RelativeLayout)findViewById(R.id.mainRLayout);
			startBtn = (Button) findViewById(R.id.guide_ib_start);
			startBtn.setVisibility(View.GONE);
			animLayout=(LinearLayout)findViewById(R.id.animLayout);
			leftLayout=(LinearLayout)findViewById(R.id.leftLayout);
			rightLayout=(LinearLayout)findViewById(R.id.rightLayout);
			// Pages are built before count is set because initPageAdapter loops over photos.length
			// itself. Pages and dots both get one entry per photo, so dot i always matches page i.
			initPageAdapter();//直接加载图片并添加至LinearLayout
			count =photos.length;
			for(int i = 0; i < count; i++){
				//实例化图片资源 实例化的图片放入集合中
				ImageView imageView = new ImageView(this);  

				imgs.add(imageView);  
				//设置图片默认背景，集合中存放所有图片像素点
				imgs.get(i).setImageResource(R.drawable.point_unselected);  
				//设置图片标记，用于识别点击的是哪个图片
				imgs.get(i).setTag(i);  
				//将所有点布局到父视图
				pointLLayout.addView(imgs.get(i));//实例化图片资源
				
			}
			
			// The layout starts on page 0, so dot 0 is highlighted to match, and setCurrentPoint
			// later treats currentItem as the dot to clear.
			currentItem = 0;
			//默认第一项为选中，背景为selected
			imgs.get(currentItem).setImageResource(R.drawable.point_selected);
	        // Registering last means any page-change callback finds imgs already filled with every
	        // dot.
	        mScrollLayout.SetOnViewChangeListener(this);

			
	}

		/**
		 * 直接加载图片并添加至LinearLayout
		 */
		private void initPageAdapter() {
		
			//加载图片并添加到LinearLayout中
			for(int i=0;i<photos.length;i++){
				ImageView imageView = new ImageView(this);  
		
				BitmapFactory.Options opt = new BitmapFactory.Options();  
		
				//设置图片像素
				opt.inPreferredConfig = Bitmap.Config.RGB_565;   
		
				Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(photos[i]),null,opt);  
		
				imageView.setImageBitmap(bm);  
		
				// FIT_XY stretches the bitmap to fill the page without keeping its aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				pageViews.add(imageView);
				mScrollLayout.addView(pageViews.get(i));
		
			}
		}
		

		/**
		 * Receives positions through the listener registered in navigation.
		 */
		public void OnViewChange(int position) {
			setCurrentPoint(position);
		}
	
		//更改对应ScrollLayout页面时图片底端小圆点的变化，
		//实际就是更改对应下标图片的背景图片
	    private void setCurrentPoint(int position){
	    	//判断参数是否正常
	        if (position < 0 || position > count - 1 || currentItem == position) {  
	            // With four photos count is 4, so only positions 0 to 3 pass; a repeat of the
	            // current page returns early and leaves the dots and button unchanged.
	            return;  
	        }  
			//判断是否为最后一页，显示开始体验按钮
	        if(position==(count-1)){  
	            System.out.println("after");
	            // On reaching index 3 of 4 the button appears, and a new click listener replaces
	            // the earlier one each time the last page is reached.
	            startBtn.setVisibility(View.VISIBLE);  
		        startBtn.setOnClickListener(new View.OnClickListener() {  
		  
		            public void onClick(View v) {  
		                imgs.clear();  
		                pageViews.clear();  
		                //实例化意图
		                Intent intent = new Intent(NavigationDemoActivity.this, TabXMLActivity.class);  
		                //跳转到主界面
		                startActivity(intent);  
		                //结束此界面
		                finish();  
		                // 进入应用程序的右侧动画切换效果
		    			overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
		            }  
		        });  
		    }else{  
		         // Any earlier page hides the button again, so swiping back from the last page
		         // removes it.
		         startBtn.setVisibility(View.GONE);  
		    }  
			//将原图片的背景设定为unselected
	        imgs.get(currentItem).setImageResource(R.drawable.point_unselected);  
			//将对应的图片的背景设定为selected
	        imgs.get(position).setImageResource(R.drawable.point_selected);  
	        // currentItem changes only after the old dot has been reset, since that step needs its
	        // previous value.
	        currentItem = position;  
	}  

	    
}
