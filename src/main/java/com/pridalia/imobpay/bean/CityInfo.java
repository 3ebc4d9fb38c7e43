/*
 * Immutable pair of a city code and a city name, set once in the constructor and kept in
 * ProvinceInfo's city list.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 城市（raw/cities）
 */
public class CityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cityCode, cityName;

	public CityInfo(String cityCode, String cityName) {
		this.cityCode = cityCode;
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}
}
