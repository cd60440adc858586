/*
 * Holds one agency record as a plain mutable bean. Each private field has a getter that returns it
 * as stored and a setter that replaces it, with no validation, conversion or cross-field logic.
 * Scores and counts such as ServiceScore, ServicedCount and VisitCount are kept as strings, so any
 * arithmetic or sorting on them needs parsing first. Fields never set keep Java defaults: null for
 * strings and lists, 0 for Order and Enployees, and 0.0 for the three prices.
 */
package com.valbeno.android.valbeno.data;

import java.util.List;

public class MedicalAgency
{
	private String Number;
	private String Name;
	private String PictureUrl;
	private String Address;
	private String PhoneNO;
	private String ServiceScore;
	private String ServicedCount;
	private String VisitCount;	
	private String Description;
	private String ServicedAreas;
	/**
	 * Order is a plain int, and nothing in this class ranks records by it. An unset value reads as
	 * 0, the same as an explicit 0.
	 */
	private int Order;
	private String DetailsDescription;
	private String Status;	
	private String CompanyType;
	private String ProperyType;	
	private String LegalPerson;
	private String Linker;
	private String Qualification;
	private String BusinessLicense;
	private int Enployees;
	private String LOGO;
	private String MobileNO;
	private String Email;
	private String QQ;
	private String Winxin;
	private String QRCode;
	/**
	 * The three prices are stored independently: no setter compares one with the others, and any
	 * price never set reads as 0.0.
	 */
	private double Price; // - 均价
	private double MaxPrice; // - 最高价
	private double MinPrice; // - 最低价
	private String Payment; // - 支付方式
	/**
	 * IsAppointment is a string rather than a boolean, and this class never interprets its value.
	 */
	private String IsAppointment;
	/**
	 * These are raw List types, so their element type is not checked at compile time and elements
	 * read from them come back as Object.
	 */
	private List ADPictures;
	private List ServiceItems;
	private List Personnals;
	
	public String getNumber() 
	{
		return Number;
	}
	public void setNumber(String number) 
	{
		Number = number;
	}
	
	public String getName() 
	{
		return Name;
	}
	public void setName(String name) 
	{
		Name = name;
	}
	
	public String getPictureUrl() 
	{
		return PictureUrl;
	}
	public void setPictureUrl(String pictureUrl) 
	{
		PictureUrl = pictureUrl;
	}
	
	public String getAddress() 
	{
		return Address;
	}
	public void setAddress(String address) 
	{
		Address = address;
	}
	
	public String getPhoneNO() 
	{
		return PhoneNO;
	}
	public void setPhoneNO(String phoneNO) 
	{
		PhoneNO = phoneNO;
	}
	
	public String getServiceScore() 
	{
		return ServiceScore;
	}
	public void setServiceScore(String serviceScore) 
	{
		ServiceScore = serviceScore;
	}
	
	public String getServicedCount() 
	{
		return ServicedCount;
	}
	public void setServicedCount(String servicedCount) 
	{
		ServicedCount = servicedCount;
	}	
	
	public String getVisitCount() 
	{
		return VisitCount;
	}
	public void setVisitCount(String visitCount) 
	{
		VisitCount = visitCount;
	}
	
	public String getDescription() 
	{
		return Description;
	}
	public void setDescription(String description) 
	{
		Description = description;
	}
	
	public String getServicedAreas() 
	{
		return ServicedAreas;
	}
	public void setServicedAreas(String servicedAreas) 
	{
		ServicedAreas = servicedAreas;
	}
	
	public int getOrder() 
	{
		return Order;
	}
	public void setOrder(int order) 
	{
		Order = order;
	}
	
	public String getDetailsDescription() 
	{
		return DetailsDescription;
	}
	public void setDetailsDescription(String detailsDescription) 
	{
		DetailsDescription = detailsDescription;
	}
	
	public String getStatus() 
	{
		return Status;
	}
	public void setStatus(String status) 
	{
		Status = status;
	}
	
	
	public String getCompanyType() 
	{
		return CompanyType;
	}
	public void setCompanyType(String companyType) 
	{
		CompanyType = companyType;
	}	
	
	public String getProperyType() 
	{
		return ProperyType;
	}
	public void setProperyType(String properyType) 
	{
		ProperyType = properyType;
	}
	
	
	public String getLegalPerson() 
	{
		return LegalPerson;
	}
	public void setLegalPerson(String legalPerson) 
	{
		LegalPerson = legalPerson;
	}
	
	public String getLinker() 
	{
		return Linker;
	}
	public void setLinker(String linker) 
	{
		Linker = linker;
	}	
	
	public String getQualification() 
	{
		return Qualification;
	}
	public void setQualification(String qualification) 
	{
		Qualification = qualification;
	}
	
	public String getBusinessLicense() 
	{
		return BusinessLicense;
	}
	public void setBusinessLicense(String businessLicense) 
	{
		BusinessLicense = businessLicense;
	}
	
	public int getEnployees() 
	{
		return Enployees;
	}
	public void setEnployees(int enployees) 
	{
		Enployees = enployees;
	}	
	
	public String getLOGO() 
	{
		return LOGO;
	}
	public void setLOGO(String logo) 
	{
		LOGO = logo;
	}
	
	
	public String getMobileNO() 
	{
		return MobileNO;
	}
	public void setMobileNO(String mobileNO) 
	{
		MobileNO = mobileNO;
	}
	
	public String getEmail() 
	{
		return Email;
	}
	public void setEmail(String email) 
	{
		Email = email;
	}
	
	public String getQQ() 
	{
		return QQ;
	}
	public void setQQ(String qQ) 
	{
		QQ = qQ;
	}
	
	public String getWinxin() 
	{
		return Winxin;
	}
	public void setWinxin(String winxin) 
	{
		Winxin = winxin;
	}	
	

	public String getQRCode() 
	{
		return QRCode;
	}
	public void setQRCode(String qRCode) 
	{
		QRCode = qRCode;
	}	
	
	/**
	 * Returns 0.0 when the price was never set, which cannot be told apart from a real price of
	 * zero.
	 */
	public double getPrice() 
	{
		return Price;
	}
	public void setPrice(double price) 
	{
		Price = price;
	}
	
	public double getMaxPrice() 
	{
		return MaxPrice;
	}
	public void setMaxPrice(double maxPrice) 
	{
		MaxPrice = maxPrice;
	}
	
	public double getMinPrice() 
	{
		return MinPrice;
	}
	public void setMinPrice(double minPrice) 
	{
		MinPrice = minPrice;
	}	
	
	public String getPayment() 
	{
		return Payment;
	}
	public void setPayment(String payment) 
	{
		Payment = payment;
	}	
	
	
	/**
	 * Returns the stored list reference itself, so adding or removing items through the result
	 * also changes this record's list.
	 */
	public List getADPictures() 
	{
		return ADPictures;
	}
	
	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to that list show up
	 * here. Passing null leaves the field null.
	 */
	public void setADPictures(List aDPictures) 
	{
		ADPictures = aDPictures;
	}
	
	
	public List getServiceItems() 
	{
		return ServiceItems;
	}
	
	public void setServiceItems(List serviceItems) 
	{
		ServiceItems = serviceItems;
	}
	
	public List getPersonnals() 
	{
		return Personnals;
	}
	
	public void setPersonnals(List personnals) 
	{
		Personnals = personnals;
	}
	
	public String getIsAppointment() 
	{
		return IsAppointment;
	}
	
	public void setIsAppointment(String isAppointment) 
	{
		IsAppointment = isAppointment;
	}
}
