/*
 * Holds one pension center record as a mutable bean in the same style as the agency record, but
 * with Logo, Introduce and CompanyPropery in place of some of its fields and with no price or
 * contact-channel fields. Each getter returns the stored value, and each setter replaces it
 * without checks. Strings and lists never set read as null, and Order and Enployees read as 0.
 */
package com.valbeno.android.valbeno.data;

import java.util.List;

public class PensionCenter
{
	private String Number;
	private String Name;
	private String PictureUrl;
	private String Logo;
	private String Description;
	private String Address;
	private String PhoneNO;
	/**
	 * ServiceScore, ServicedCount and VisitCount are strings, so comparing two centers numerically
	 * requires parsing them first. In plain string order, "10" comes before "9".
	 */
	private String ServiceScore;
	private String ServicedCount;
	private String VisitCount;	
	/**
	 * Order defaults to 0 when unset, which cannot be told apart from an explicit 0.
	 */
	private int Order;
	private String CopmpanyType;
	private String CompanyPropery;
	private String LegalPerson;
	private String Linker;
	private String Qualification;
	private String BusinessLicense;
	private int Enployees;
	/**
	 * Introduce is stored separately from Description, so setting one leaves the other unchanged.
	 */
	private String Introduce;
	/**
	 * IsAppointment is a string, and this class neither parses nor checks it as a yes/no value.
	 */
	private String IsAppointment;
	/**
	 * These are raw List fields, so their elements come back as Object. The getters return the
	 * stored list itself, so changes made through a returned list affect this record.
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
	
	public String getLogo() 
	{
		return Logo;
	}
	public void setLogo(String logo) 
	{
		Logo = logo;
	}
	
	public String getDescription() 
	{
		return Description;
	}
	public void setDescription(String description) 
	{
		Description = description;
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
	
	public int getOrder() 
	{
		return Order;
	}
	public void setOrder(int order) 
	{
		Order = order;
	}
	
	public String getCopmpanyType() 
	{
		return CopmpanyType;
	}
	public void setCopmpanyType(String companyType) 
	{
		CopmpanyType = companyType;
	}	
	
	public String getCompanyPropery() 
	{
		return CompanyPropery;
	}
	public void setCompanyPropery(String companyPropery) 
	{
		CompanyPropery = companyPropery;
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
	
	public String getIntroduce() 
	{
		return Introduce;
	}
	public void setIntroduce(String introduce) 
	{
		Introduce = introduce;
	}
	
	
	public List getADPictures() 
	{
		return ADPictures;
	}
	
	/**
	 * Keeps the passed list by reference rather than copying it, and passing null sets the field
	 * to null.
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
