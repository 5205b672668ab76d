package com.obmemex.mobile.hktsmartline;

/**
 * One entry of the country picker: the name shown and the dialling code returned.
 */
public class CountryCode {

	private String countryName;
	private String code;

	public CountryCode(String countryName, String code) {
		this.countryName = countryName;
		this.code = code;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCode() {
		return code;
	}
}
