/*
 * Holds a user's profile and session values on an Android Application subclass, with a getter and
 * setter for each field. setUser copies most fields from one User into another, and clear resets a
 * subset of fields to their initial values. Most strings start as "" and numbers as 0, but
 * GenderName, Sex, Birthday, Status and NickName start as null.
 */
package com.valbeno.android.valbeno.data;

import android.app.Application;

public class User extends Application
{
	private String Number = "";							//--用户编号
	private String Username = "";							//--用户名称
	private String Password = "";							//--用户密码
	private String RealName = "";							//--用户姓名
	/**
	 * Gender starts with a fixed literal rather than "", and clear restores that same literal, so
	 * a cleared user still reports a gender value.
	 */
	private String Gender = "男士";							//--性别：男 或 女
	private String GenderName;							//--性别：男 或 女
	private int Age = 0;								//--年龄
	private String Sex;									//--性别 
	private String PictureUrl = "";						//--用户照片
	private String MobileNo = "";						//--手机号
	private String PhoneNo = "";						//--家庭电话号码
	private String Address = "";						//--家庭地址
	private String IDCardType = "";						//--证件类型
	private String IDCardNumber = "";					//--证件号码
	/**
	 * UserPoints is a double, so fractional points are kept; the int literal 0 here is widened to
	 * 0.0.
	 */
	private double UserPoints = 0;						//--用户积分
	/**
	 * The date fields are ints that default to 0, and this class does no date conversion on them.
	 */
	private int LastActiveDate = 0;						//--最近活动日期
	private String LastActiveIP = "";						//--最近活动的IP
	private int LastLoginDate = 0;						//--最近登录日期
	private int RegisterDate = 0;						//--注册日期
	/**
	 * Unlike the int date fields, Birthday is a string with no initializer, so it reads null until
	 * set.
	 */
	private String Birthday;	
	private String Appointments = "";					//--所预约的服务
	private String AppServiceRequests = "";					//--申请的服务
	private String CIComments = "";						//--与CI有关的评论
	private String FarmilyList = "";						//--家庭其他人或宠物的信息
	private String MemberExaminationList = "";			//--历次检测的信息集合
	private String UserPointList = "";					//--积分的消费记录
	private String Status;
	private String NickName; 							//--昵称
	private String AccessToken = "";
	private String Version ="";                         //--服务版本
	
	public String getStatus() 
	{
		return Status;
	}
	public void setStatus(String status) 
	{
		Status = status;
	}
	
	public String getNumber() 
	{
		return Number;
	}
	public void setNumber(String number) 
	{
		Number = number;
	}
	
	public String getBirthday() 
	{
		return Birthday;
	}
	public void setBirthday(String birthday) 
	{
		Birthday = birthday;
	}
	
	public String getUsername() 
	{
		return Username;
	}
	public void setUsername(String username) 
	{
		Username = username;
	}
	
	public String getGender() 
	{
		return Gender;
	}
	public void setGender(String gender) 
	{
		Gender = gender;
	}
	
	public String getGenderName() 
	{
		return GenderName;
	}
	public void setGenderName(String genderName) 
	{
		GenderName = genderName;
	}
	
	public int getAge() 
	{
		return Age;
	}
	public void setAge(int age) 
	{
		Age = age;
	}
	
	public String getSex() 
	{
		return Sex;
	}
	public void setSex(String sex) 
	{
		Sex = sex;
	}
	
	public String getPictureUrl() 
	{
		return PictureUrl;
	}
	public void setPictureUrl(String pictureUrl) 
	{
		PictureUrl = pictureUrl;
	}
	
	public String getMobileNo() 
	{
		return MobileNo;
	}
	public void setMobileNo(String mobileNo) 
	{
		MobileNo = mobileNo;
	}
	
	public String getPhoneNo() 
	{
		return PhoneNo;
	}
	public void setPhoneNo(String phoneNo) 
	{
		PhoneNo = phoneNo;
	}
	
	public String getAddress() 
	{
		return Address;
	}
	public void setAddress(String address) 
	{
		Address = address;
	}
	
	public String getIDCardType() 
	{
		return IDCardType;
	}
	/**
	 * The parameter has the field's own name, so this. is required. Without it, the value would go
	 * to the parameter and the field would keep "".
	 */
	public void setIDCardType(String IDCardType) 
	{
		this.IDCardType = IDCardType;
	}
	
	public String getIDCardNumber() 
	{
		return IDCardNumber;
	}
	public void setIDCardNumber(String IDCardNumber) 
	{
		this.IDCardNumber = IDCardNumber;
	}
	
	public String getRealName() 
	{
		return RealName;
	}
	public void setRealName(String realName) 
	{
		RealName = realName;
	}
	
	public double getUserPoints() 
	{
		return UserPoints;
	}
	public void setUserPoints(double userPoints) 
	{
		UserPoints = userPoints;
	}
	
	public int getLastActiveDate() 
	{
		return LastActiveDate;
	}
	public void setLastActiveDate(int lastActiveDate) 
	{
		LastActiveDate = lastActiveDate;
	}
	
	public String getLastActiveIP() 
	{
		return LastActiveIP;
	}
	public void setLastActiveIP(String lastActiveIP) 
	{
		LastActiveIP = lastActiveIP;
	}
	
	public int getLastLoginDate() 
	{
		return LastLoginDate;
	}
	public void setLastLoginDate(int lastLoginDate) 
	{
		LastLoginDate = lastLoginDate;
	}
	
	public int getRegisterDate() 
	{
		return RegisterDate;
	}
	public void setRegisterDate(int registerDate) 
	{
		RegisterDate = registerDate;
	}
	
	public String getAppointments() 
	{
		return Appointments;
	}
	public void setAppointments(String appointments) 
	{
		Appointments = appointments;
	}
	
	public String getAppServiceRequests() 
	{
		return AppServiceRequests;
	}
	public void setAppServiceRequests(String appServiceRequests) 
	{
		AppServiceRequests = appServiceRequests;
	}
	
	public String getCIComments() 
	{
		return CIComments;
	}
	public void setCIComments(String CIComments) 
	{
		this.CIComments = CIComments;
	}
	
	public String getFarmilyList() 
	{
		return FarmilyList;
	}
	public void setFarmilyList(String farmilyList) 
	{
		FarmilyList = farmilyList;
	}
	
	public String getMemberExaminationList() 
	{
		return MemberExaminationList;
	}
	public void setMemberExaminationList(String memberExaminationList) 
	{
		MemberExaminationList = memberExaminationList;
	}
	
	public String getUserPointList() 
	{
		return UserPointList;
	}
	public void setUserPointList(String userPointList) 
	{
		UserPointList = userPointList;
	}
	
	public String getPassword()	
	{
		return Password;
	}
	public void setPassword(String password) 
	{
		Password = password;
	}
	
	public String getAccessToken() 
	{
		return AccessToken;
	}
	public void setAccessToken(String accessToken) 
	{
		AccessToken = accessToken;
	}
	
	public String getNickName() 
	{
		return NickName;
	}
	public void setNickName(String nickName) 
	{
		NickName = nickName;
	}	
	
	public String getVersion()
	{
		return Version;
	}
	public void setVersion(String version) 
	{
		Version = version;
	}
	
	/**
	 * Copies 25 fields from temp into user one by one, and ignores this instance unless it is
	 * passed as one of the arguments. Password, Sex, Birthday, Status and AccessToken are not
	 * copied, so the target keeps its own values for them; for example, a target with AccessToken
	 * "x" still has "x" afterwards. A null temp or user throws NullPointerException on the first
	 * line. Strings are copied by reference.
	 */
	public void setUser(User user, User temp)
	{
		user.setNumber(temp.getNumber());
		user.setUsername(temp.getUsername());
		user.setGender(temp.getGender());
		user.setGenderName(temp.getGenderName());
		user.setAge(temp.getAge());
		user.setPictureUrl(temp.getPictureUrl());
		user.setMobileNo(temp.getMobileNo());
		user.setPhoneNo(temp.getPhoneNo());
		user.setAddress(temp.getAddress());
		user.setIDCardType(temp.getIDCardType());
		user.setIDCardNumber(temp.getIDCardNumber());
		user.setRealName(temp.getRealName());
		user.setUserPoints(temp.getUserPoints());		
		user.setLastActiveDate(temp.getLastActiveDate());
		user.setLastActiveIP(temp.getLastActiveIP());
		user.setLastLoginDate(temp.getLastLoginDate());
		user.setRegisterDate(temp.getRegisterDate());
		user.setAppointments(temp.getAppointments());
		user.setAppServiceRequests(temp.getAppServiceRequests());
		user.setCIComments(temp.getCIComments());
		user.setFarmilyList(temp.getFarmilyList());
		user.setMemberExaminationList(temp.getMemberExaminationList());
		user.setUserPointList(temp.getUserPointList());
		user.setNickName(temp.getNickName());
		user.setVersion(temp.getVersion());
	}
	
	/**
	 * Resets only nine fields: Number, Username, Password, RealName, PhoneNo, IDCardNumber and
	 * Address go to "", Gender goes to its initial literal, and UserPoints goes to 0.0. Every
	 * other field, including MobileNo, NickName, AccessToken and Age, keeps its previous value;
	 * for example, Age 70 is still 70 after clear.
	 */
	public void clear()
	{
		this.Number = "";
		this.Username = "";  
		this.Password = "";
		this.RealName = ""; 
		this.Gender = "男士";  
		this.PhoneNo = ""; 
		this.IDCardNumber = ""; 
		this.Address = ""; 
		// This matches the field initializer, so for UserPoints a cleared user reads the same as a
		// newly created one.
		this.UserPoints = 0.0; 
	}
}
