/*
 * A plain holder for one row of a doctor list. It has an int image field and name, clinic, goodat
 * and address strings, each set and read through a matching getter and setter with no checks or
 * conversion.
 */
package com.example.searchactivity;

/**
 * One row of the sample doctor list in SearchActivity.
 */
public class DoctorInfo {
	private int image;
	private String name;
	private String clinic;
	private String goodat;
	private String address;

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClinic() {
		return clinic;
	}

	public void setClinic(String clinic) {
		this.clinic = clinic;
	}

	public String getGoodat() {
		return goodat;
	}

	public void setGoodat(String goodat) {
		this.goodat = goodat;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
