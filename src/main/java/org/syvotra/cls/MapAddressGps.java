/*
 * Mutable holder for one marked point, with plain getters and setters. It does no validation: id
 * starts at 0, the strings start as null, and gps keeps whatever string it is given.
 */
package org.syvotra.cls;

/**
 * 通行证申请的一个标记点：序号、地址、GPS（"(经度,纬度)"）
 */
public class MapAddressGps {
	private int id;
	private String address;
	private String gps;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}
}
