/*
 * Holds a province's name, numeric code and a mutable city list; ProvinceParse fills the list by
 * matching codes.
 */
package org.syvotra.cls;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份：名称、代码及其下属城市（由enity.ProvinceParse填入）
 */
public class Province {

	private String name;
	private int code;
	private List<City> cities = new ArrayList<City>();

	public Province(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns the live list, not a copy; ProvinceParse adds cities to it directly.
	 */
	public List<City> getCities() {
		return cities;
	}

	/**
	 * ArrayAdapter and similar widgets display an item through toString, so lists show the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
