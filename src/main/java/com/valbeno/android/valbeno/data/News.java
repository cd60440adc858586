/*
 * Carries the fields for a news entry in one bean, with a category part (Name, Order) and an item
 * part (titles, pictures, flags, counters). Every getter returns its field as stored, and every
 * setter overwrites it without checks. Until set, the flags read false, the ints and CreateDate
 * read 0, and the strings and SubCategoryList read null.
 */
package com.valbeno.android.valbeno.data;

import java.util.List;

public class News
{
	// 类信息
	private String Name;
	private int Order;
	
	// 子项目信息
	private String Title;
	private String Author;
	private String Description;
	private String PictureUrl;
	private String Picture1Url;
	private String Picture2Url;
	private String Picture3Url;
	/**
	 * CreateDate is a long whose unset value is 0, and this class does no date conversion on it.
	 */
	private long CreateDate;
	private int Group;
	private String Number;
	private String SubTitle;
	private String CategroyName;
	/**
	 * The boolean flags use is/set accessor pairs named without the Is prefix, such as isHot and
	 * setHot for IsHot.
	 */
	private boolean IsDocument;
	private boolean IsHot;
	private boolean IsHead; // 头条
	private boolean IsBest; // 精髓
	private boolean IsRecomended;
	/**
	 * Status is a bare int, and no set of allowed values is defined or checked here.
	 */
	private int Status; // 状态
	private int ViewCounts; // 查看次数
	private List<String> SubCategoryList;
	
	public String getName() 
	{
		return Name;
	}
	public void setName(String name) 
	{
		Name = name;
	}
	
	public int getOrder() 
	{
		return Order;
	}
	/**
	 * The parameter has the same name as the field, so this.Order is needed. A bare Order = Order
	 * would assign the parameter to itself and leave the field unchanged.
	 */
	public void setOrder(int Order) 
	{
		this.Order = Order;
	}
	
	public String getTitle() 
	{
		return Title;
	}
	public void setTitle(String title) 
	{
		Title = title;
	}
	
	public String getAuthor() 
	{
		return Author;
	}
	public void setAuthor(String author) 
	{
		Author = author;
	}
	
	public String getDescription() 
	{
		return Description;
	}
	public void setDescription(String description) 
	{
		Description = description;
	}
	
	/**
	 * The four picture URLs are independent slots. Setting Picture1Url does not touch PictureUrl,
	 * and any slot never set returns null.
	 */
	public String getPictureUrl() 
	{
		return PictureUrl;
	}
	
	public String getPicture1Url() 
	{
		return Picture1Url;
	}
	
	public String getPicture2Url() 
	{
		return Picture2Url;
	}
	
	public String getPicture3Url() 
	{
		return Picture3Url;
	}
	
	public void setPictureUrl(String pictureUrl) 
	{
		PictureUrl = pictureUrl;
	}
	
	public void setPicture1Url(String picture1Url) 
	{
		Picture1Url = picture1Url;
	}
	
	public void setPicture2Url(String picture2Url) 
	{
		Picture2Url = picture2Url;
	}
	
	
	public void setPicture3Url(String picture3Url) 
	{
		Picture3Url = picture3Url;
	}
	
	public long getCreateDate() 
	{
		return CreateDate;
	}
	public void setCreateDate(long createDate) 
	{
		CreateDate = createDate;
	}
	
	public int getGroup() 
	{
		return Group;
	}
	public void setGroup(int group) 
	{
		Group = group;
	}
	
	public String getNumber() 
	{
		return Number;
	}
	public void setNumber(String number) 
	{
		Number = number;
	}
	
	public String getSubTitle() 
	{
		return SubTitle;
	}
	public void setSubTitle(String subTitle) 
	{
		SubTitle = subTitle;
	}
	
	public String getCategroyName() 
	{
		return CategroyName;
	}
	public void setCategroyName(String categroyName) 
	{
		CategroyName = categroyName;
	}
	
	public boolean isDocument() 
	{
		return IsDocument;
	}
	public void setDocument(boolean isDocument) 
	{
		IsDocument = isDocument;
	}
	
	public boolean isHot() 
	{
		return IsHot;
	}
	public void setHot(boolean isHot) 
	{
		IsHot = isHot;
	}
	
	public boolean isHead() 
	{
		return IsHead;
	}
	public void setHead(boolean isHead) 
	{
		IsHead = isHead;
	}
	
	public boolean isBest() 
	{
		return IsBest;
	}
	public void setBest(boolean isBest) 
	{
		IsBest = isBest;
	}
	
	public boolean isRecomended() 
	{
		return IsRecomended;
	}
	public void setRecomended(boolean isRecomended) 
	{
		IsRecomended = isRecomended;
	}
	
	public int getStatus() 
	{
		return Status;
	}
	public void setStatus(int status) 
	{
		Status = status;
	}
	
	public int getViewCounts() 
	{
		return ViewCounts;
	}
	public void setViewCounts(int viewCounts) 
	{
		ViewCounts = viewCounts;
	}
	
	/**
	 * The list is returned and stored by reference, not copied.
	 */
	public List<String> getSubCategoryList()
	{
		return SubCategoryList;
	}
	
	public void setSubCategoryList(List<String> subCategoryList)
	{
		SubCategoryList = subCategoryList;
	}
}
