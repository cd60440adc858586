/*
 * Holds one heart-rate reading as plain string fields, each with a getter and setter. The average,
 * maximum and minimum rates and updatetime are text, so callers must parse them before doing
 * arithmetic, and any field never set reads as null.
 */
package com.valbeno.android.valbeno.data;

public class SmartXinLv 
{
	private String id;
	private String membersid;
	private String updatetime;
	private String condition;
	private String devicesid;
	/**
	 * Because these rates are strings, comparing "100" with "95" as text puts "100" first, so
	 * numeric comparisons need parsing.
	 */
	private String heartrateAvg;
	private String heartrateMax;
	private String heartrateMin;
	
    public String getCondition()
    {
		return condition;
	}
	public void setCondition(String condition) 
	{
		this.condition = condition;
	}
	public String getDevicesid() 
	{
		return devicesid;
	}
	public void setDevicesid(String devicesid) 
	{
		this.devicesid = devicesid;
	}
	public String getHeartrateAvg()
	{
		return heartrateAvg;
	}
	public void setHeartrateAvg(String heartrateAvg) 
	{
		this.heartrateAvg = heartrateAvg;
	}
	public String getHeartrateMax()
	{
		return heartrateMax;
	}
	public void setHeartrateMax(String heartrateMax)
	{
		this.heartrateMax = heartrateMax;
	}
	public String getHeartrateMin()
	{
		return heartrateMin;
	}
	public void setHeartrateMin(String heartrateMin) 
	{
		this.heartrateMin = heartrateMin;
	}
	public String getId() 
	{
		return id;
	}
	public void setId(String id) 
	{
		this.id = id;
	}
	public String getMembersid() 
	{
		return membersid;
	}
	public void setMembersid(String membersid)
	{
		this.membersid = membersid;
	}
	public String getUpdatetime()
	{
		return updatetime;
	}
	public void setUpdatetime(String updatetime) 
	{
		this.updatetime = updatetime;
	}
}
