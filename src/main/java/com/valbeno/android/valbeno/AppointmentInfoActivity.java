/*
 * Shows one appointment loaded from a server and lets the user edit its contact name, phone,
 * description and date, or cancel it. onCreate reads the order number, type and object fields from
 * the launching intent's extras. A background thread then GETs the details, fills listData in a
 * fixed five-slot order and posts to a main-thread Handler that copies them into the fields.
 * Editing goes through updateOrder, which validates the fields and POSTs a signed map on its own
 * thread. Cancelling goes through a confirmation dialog whose yes button POSTs a signed delete
 * request, and each worker reports back only through message codes on its own Handler.
 */
package com.valbeno.android.valbeno;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppointmentInfoActivity extends AppCompatActivity
{
	/**
	 * Obtained by casting the Application object; it supplies the username for every URL and the
	 * access token for the edit request.
	 */
	private User user;
	/**
	 * One worker per request: detail load, edit and cancel.
	 */
	private Thread thread, updateThread,cancelThread;
	private TextView pension;
	private EditText name, phone, dateTime, suggest;
	/**
	 * Each is created on the main thread, so messages sent from the workers are handled on the UI
	 * thread.
	 */
	private Handler handler, updateHandler,cancelHandler;
	/**
	 * Slots in order: object name, contact name, mobile number, message, and the date formatted as
	 * yyyy年MM月dd日. The loader thread fills them.
	 */
	private List<String> listData = new ArrayList<String>();
	/**
	 * Order number from the extras; sent as the details query parameter and as a field in the edit
	 * and delete requests.
	 */
	private String Number;
	private String ApppintmentObjectNumber;
	private String ApppintmentObjectName;
	/**
	 * Read from the "userinfo" preferences, empty string when absent; sent with the edit request.
	 */
	private String version;
	/**
	 * Inserted as a path segment in all three request URLs.
	 */
	private String type;
	/**
	 * Stays null until the user picks a date in the picker; then holds midnight of that day in the
	 * default time zone.
	 */
	private Date date;
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	final int DATE_DIALOG = 1;
	/**
	 * Month is zero-based, as Calendar and DatePicker use it.
	 */
	int mYear;
	int mMonth;
	int mDay;
	private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Picker months are zero-based, so monthOfYear 2 with dayOfMonth 5 gives "Y/3/5". When
			// parsing, MM and dd also accept single digits.
			String s = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
			try {
				// A parse failure is swallowed and date keeps its previous value.
				date = new SimpleDateFormat("yyyy/MM/dd").parse(s);
			} catch (Exception exception) {

			}
			// The managed dialog is built once, so these fields seed the picker only on its first
			// showing; display uses them on every pick.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			display();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature can't be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appointment_info);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
				finish();
				overridePendingTransition(R.anim.set_left_in,
						R.anim.set_right_out);
			}
		});
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		version = sp.getString("Version", "");
		// Requires the app's Application class to be User, or the cast throws.
		user = (User) getApplication();
		// 获取传入的值，并设置显示界面
		Intent intent = getIntent();
		// Without extras this is null and the next line throws, so launchers must pass Number,
		// type, the object fields and AppointOrderOperation.
		Bundle bundle = intent.getExtras();
		Number = bundle.getString("Number");
		type = bundle.getString("type");
		ApppintmentObjectName = bundle.getString("ApppintmentObjectName");
		ApppintmentObjectNumber = bundle.getString("ApppintmentObjectNumber");
		// Final so the edit listener can read it; it must be non-null because equals is called on
		// it.
		final String AppointOrderOperation=bundle.getString("AppointOrderOperation");
		pension = (TextView) findViewById(R.id.appointmentInfo_pension);
		dateTime = (EditText) findViewById(R.id.appointmentInfo_date);
		name = (EditText) findViewById(R.id.appointmentInfo_name);
		phone = (EditText) findViewById(R.id.appointmentInfo_phone);
		suggest = (EditText) findViewById(R.id.appointmentInfo_suggest);
		dateTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leads to onCreateDialog(DATE_DIALOG) on the first call; later calls reuse that
				// dialog.
				showDialog(DATE_DIALOG);
			}
		});

		Button quxiao = (Button) findViewById(R.id.appointment_quxiao);
		Button xiugai = (Button) findViewById(R.id.appointment_xiugai);
		quxiao.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The delete request is sent only if the user confirms with yes.
				openPopupWindow("确定取消预约吗？");
			}
		});
		xiugai.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Index 4 holds the date formatted as yyyy年MM月dd日, which exists only once the
				// detail load has added all five entries; until then the tap does nothing. Editing
				// is allowed only when that date passes isValid and the order state is exactly "已经提交".
				if (listData.size() < 5)
				{
					return;
				}
				if(isValid(listData.get(4).toString())&&AppointOrderOperation.equals("已经提交"))
				{
					System.out.println("99999");
					updateOrder();	
				}else{
					Toast.makeText(getBaseContext(), "订单正在处理中，当前不可操作", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// Seeds the picker with today until a date is picked.
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		/*** 网络请求操作* */
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Codes: 0 details loaded, 1 an exception during the request or parsing, 2 the
				// request returned null.
				switch (msg.what)
				{
					// 正常
					case 0:
						// Relies on the loader having added all five entries in their fixed order.
						pension.setText(listData.get(0).toString());
						name.setText(listData.get(1).toString());
						phone.setText(listData.get(2).toString());
						suggest.setText(listData.get(3).toString());
						dateTime.setText(listData.get(4).toString());
						System.out.println( "99929"+isValid(listData.get(4).toString())+listData.get(4).toString());
						break;
					// 异常
					case 1:
						Toast.makeText(getBaseContext(), "网络异常，请重新尝试！", Toast.LENGTH_SHORT).show();
						// Leaves the screen, since there is nothing to show.
						onBackPressed();
						break;
					case 2:
						Toast.makeText(getBaseContext(), "订单编号不存在", Toast.LENGTH_SHORT).show();
						onBackPressed();
						break;
				}
			}
		};
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Base URL, then "api/Appiontment/", type, "/Details/", the URL-encoded username
				// and the order number as the Number query parameter.
				String path = getResources().getString(R.string.base_service_url)+ "api/Appiontment/" + type
						+"/Details/" + URLEncoder.encode(user.getUsername()) + "?Number=" + Number;
				System.out.println(path);
				try
				{
					JSONObject obj = (JSONObject) HTTPUntil.getObject(path, null, "GET", null);
					// Any missing key throws into the catch below and reports code 1, not 2.
					if (obj != null && !obj.equals(null))
					{
						listData.add(obj.getString("ApppintmentObjectName"));
						listData.add(obj.getString("Name"));
						listData.add(obj.getString("MobileNO"));
						listData.add(obj.getString("Message"));
						Date date = new Date();
						// The server value is in seconds, so ×1000 gives milliseconds: 1,000
						// seconds becomes 1,000,000 ms.
						date.setTime(obj.getLong("AppointmentDateTime")*1000);
						// Same pattern that isValid, isDate and the edit request parse back.
						SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
						String atime = format.format(date);
						listData.add(atime);
						handler.sendEmptyMessage(0);
					} else
					{
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
		// The load starts on every onCreate; the edit button ignores taps until listData holds all
		// five entries.
		thread.start();
	}

	/**
	 * Returns true only when dateText parses as yyyy年MM月dd日 and that midnight is after the current
	 * moment. Unparseable text gives false. For example, tomorrow's date gives true.
	 */
	public static boolean isValid(String dateText) {
		boolean flag = false;
        Date nowdate  =  new Date();   
        
        // df and s are used only in the printed line below.
        DateFormat df = DateFormat.getDateInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String s=df.format(nowdate);
		Date date;
		try {
			date = sdf.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
		    return flag;
		}
		// sdf yields midnight of the given day while nowdate carries the current time, so a date
		// of today is already before nowdate. Only later days pass, and isEqual holds only if now is
		// exactly that midnight.
		boolean isAfter=date.after(nowdate);
		boolean isEqual=date.equals(nowdate);
		System.out.println( s+"++++++++++++"+date);
		if (isAfter||isEqual) {
			flag = true;
		}
		return flag;
	}
	
	
	/**
	 * The checks run in order, and the first failure shows its toast and sends nothing. Only when
	 * all pass are the handler and worker created.
	 */
	private void updateOrder()
	{
		if ((name.getText().toString()).equals(""))
		{
			Toast.makeText(getBaseContext(), "请输入联系人", Toast.LENGTH_SHORT).show();
		} else if (phone.getText().toString().equals(""))
		{
			Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		}
		else if(isMobileNumber(phone.getText().toString())==false)
		{
			Toast.makeText(getBaseContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
		}
		else if (isDate(dateTime.getText().toString()) == false)
		{
			Toast.makeText(getBaseContext(), "预约日期有误！", Toast.LENGTH_SHORT).show();
		} else if(suggest.getText().toString().trim().equals(""))
		{
			Toast.makeText(getBaseContext(), "请描述您对服务的需求！", Toast.LENGTH_SHORT).show();
		}else
		{
			/*** 网络请求操作* */
			updateHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					// Codes: 0 the server Status is 0, 1 the request threw, 2 a non-zero Status or
					// a date parse failure. Every branch leaves the screen before showing its
					// toast.
					switch (msg.what)
					{
						// 正常
						case 0:
							onBackPressed();
							Toast.makeText(getBaseContext(), "修改成功！", Toast.LENGTH_LONG)
									.show();
							break;
						// 异常
						case 1:
							onBackPressed();
							Toast.makeText(getBaseContext(), "服务器出错，请重试！", Toast.LENGTH_SHORT)
									.show();
							break;
						case 2:
							onBackPressed();
							Toast.makeText(getBaseContext(), "修改失败,请稍后再试！",
									Toast.LENGTH_LONG).show();
							break;
					}
				}
			};
			updateThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String mname = name.getText().toString();
					String mphone = phone.getText().toString();
					String message = suggest.getText().toString();
					String pathEdit = getResources().getString(R.string.base_service_url)
							+ "api/Appointment/" + type + "/Edit/" + URLEncoder.encode(user.getUsername());
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("MemberNumber", user.getUsername());
					data.put("Message", message);
					data.put("Number", Number);
					data.put("ApppintmentObjectNumber", ApppintmentObjectNumber);
					System.out.println(type + "--------------------------"
							+ ApppintmentObjectNumber);
					data.put("ApppintmentObjectName", ApppintmentObjectName);
					try
					{
						// Without a picked date, the displayed text is parsed back to midnight of
						// that day. Either way, milliseconds divided by 1000 gives seconds,
						// matching the unit the loader multiplied.
						if(date==null)
						{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
							data.put("AppointmentDateTime", sdf.parse(dateTime.getText().toString()).getTime() / 1000);
						}else{
							data.put("AppointmentDateTime", date.getTime() / 1000);
						}
						
					} catch (Exception e)
					{
						e.printStackTrace();
						updateHandler.sendEmptyMessage(2);
					}
					data.put("Name", mname);
					// Gender, Age and Captcha are sent as fixed constants.
					data.put("Gender", 20);
					data.put("MobileNo", mphone);
					data.put("PhoneNo", mphone);
					data.put("Age", 20);
					data.put("Captcha", 10);
					data.put("Client", "Android");
					data.put("AccessToken", user.getAccessToken());
					data.put("Date", Respository.getDate());
					data.put("Version", version);
					// Values are gathered in HashMap iteration order, not insertion order, before
					// Encryption and Signation are added. So those two aren't among the signed
					// values.
					String[] param = new String[data.size()];
					int i = 0;
					for (Map.Entry<String, Object> entry : data.entrySet())
					{
						param[i] = entry.getValue().toString();
						i++;
					}
					// The random string and the collected values go to Respository.getSignature,
					// and both results are then added to the map.
					String encryption = Respository.getRandomString(16, 2, (int) Respository.getDate());
					String signature = Respository.getSignature(param,encryption);
					data.put("Encryption", encryption);
					data.put("Signation", signature);
					try
					{
						JSONObject obj = (JSONObject) HTTPUntil.getLocationObject(pathEdit, data, "POST", null);
						// If obj is null, the call throws and the catch reports code 1.
						if (obj.getInt("Status") == 0)
							updateHandler.sendEmptyMessage(0);
						else
							updateHandler.sendEmptyMessage(2);
					} catch (Exception e)
					{
						e.printStackTrace();
						updateHandler.sendEmptyMessage(1);
					}
				}
			});
			updateThread.start();
		}
	}

	/***
	 * 按钮点击后的弹出式确认窗口实现 * 参数：窗口中显示的提示文字
	 ***/
	@SuppressLint({ "InflateParams", "NewApi" })
	private void openPopupWindow(String message)
	{
		// 我们需要在这里实例化隐藏的PopUpView
		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// Inflated without a parent, so the dialog provides the layout's container.
		View promptsView = layoutInflater.inflate(R.layout.acitivity_phonecall_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// 设置该布局为对话框视图
		alertDialogBuilder.setView(promptsView);
		// Created before the listeners so they can capture it to dismiss it.
		final AlertDialog alertDialog = alertDialogBuilder.create();
		TextView description = (TextView) promptsView.findViewById(R.id.message);
		description.setText(message);
		Button yes = (Button) promptsView.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Assigned before cancelThread starts, so the worker always finds a handler to post to.
				cancelHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						switch (msg.what)
						{
							// Code 0 means Status was true. Code 1 covers false and any exception;
							// it only dismisses the dialog and keeps the screen open.
							case 0:
								alertDialog.dismiss();
								Toast.makeText(getBaseContext(), "取消成功！", Toast.LENGTH_SHORT).show();
								listData.clear();
								// Result code 3 tells the launching activity the appointment was
								// cancelled.
								setResult(3);
								System.out.println("-------------end--------------");
								finish();
								onBackPressed();
								break;
							case 1:
								alertDialog.dismiss();
								Toast.makeText(getBaseContext(), "网络异常，请重新尝试！", Toast.LENGTH_SHORT).show();
								break;
						}
					}
				};
				cancelThread = new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							String path = getResources().getString(R.string.base_service_url)
									+ "api/Appointment/"
									+ type
									+"/Delete/"
									+ URLEncoder.encode(user.getUsername());
							String encryption = Respository.getRandomString(16,2, (int)Respository.getDate());
							// Unlike the edit request, the signature covers only the order number
							// and the random string.
							String signature = Respository.getStringSign(Number, encryption);
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("Username", user.getUsername());
							data.put("Number", Number);
							// A fixed Captcha value, as in the edit request.
							data.put("Captcha", 1010);
							data.put("Signation", signature);
							data.put("Encryption", encryption);
							JSONObject applyResult = (JSONObject) HTTPUntil.getObject(path, data, "POST", null);
							System.out.println(applyResult);
							// Only Status true counts as a successful cancel; false takes the
							// failure path.
							if (applyResult.getBoolean("Status"))
								cancelHandler.sendEmptyMessage(0);
							else
								cancelHandler.sendEmptyMessage(1);
						} catch (Exception exception)
						{
							exception.printStackTrace();
							cancelHandler.sendEmptyMessage(1);
						}

					}

				});
				cancelThread.start();
			}
		});
		Button no = (Button) promptsView.findViewById(R.id.no);

		no.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				alertDialog.dismiss();
			}
		});
		// A fully transparent colour, so only the inflated layout's own background shows.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		alertDialog.getWindow().setAttributes(lp);
	}

	/** 时间选择框实现* */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids return null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG: // 在onCreateDialog(int id)里面就是在初始化的是后更新一下时间。
			dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth, mDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Writes the picked date without zero padding: mYear Y, mMonth 2, mDay 5 gives "Y年3月5日". The
	 * yyyy年MM月dd日 parsers accept this.
	 */
	public void display() {
		dateTime.setText(new StringBuffer().append(mYear).append("年")
				.append(mMonth + 1).append("月").append(mDay).append("日"));
	}

	/**
	 * Matches exactly 11 digits: a 1, then 3 to 9, then nine more digits. Any other length or
	 * leading digits fail.
	 */
	public static boolean isMobileNumber(String mobilenumber) {
		Pattern pattern = Pattern
				.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
		Matcher matcher = pattern.matcher(mobilenumber);
		return matcher.matches();
	}
	/**
	 * Same as isValid without the equality test: true only when the parsed midnight is strictly
	 * after now, false on unparseable text.
	 */
	public static boolean isDate(String dateText) {
		boolean flag = false;
	    Date nowdate  =  new Date();   
        
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		Date date;
		try {
			date = sdf.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
		    return flag;
		}
		if (date.after(nowdate)) {
			flag = true;
		}
		return flag;
		
		
	}
	@Override
	public void onBackPressed()
	{ // 在按下手机回退键时Activity实现的动画效果
		// Every back exit, including the handler paths that call this, finishes the activity and
		// plays the same slide-out animation as the back button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
	}
}
