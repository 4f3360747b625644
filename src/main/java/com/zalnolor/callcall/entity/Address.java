/*
 * Holds the parts of a postal location, from country down to street address, as five independent
 * string fields with plain setters and getters; none of them are checked or combined here.
 */
package com.zalnolor.callcall.entity;

public class Address {
	String country;
	String province;
	String city;
	String region;
	String address;
	
	public void setCountry(String value) {
		country = value;
	}
	public String getCountry() {
		return country;
	}
	public void setProvince(String value) {
		province = value;
	}
	public String getProvince() {
		return province;
	}
	public void setCity(String value) {
		city = value;
	}
	public String getCity() {
		return city;
	}
	public void setRegion(String value) {
		region = value;
	}
	public String getRegion() {
		return region;
	}
	public void setAddress(String value) {
		address = value;
	}
	public String getAddress() {
		return address;
	}
}
