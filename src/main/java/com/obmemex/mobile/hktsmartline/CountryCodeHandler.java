/*
 * Loads the country name and code string arrays from resources and pairs them into one
 * process-wide list of CountryCode objects. It also answers area code lookups by prefix.
 * getInstance creates the single handler lazily with the first Context it is given, and later
 * calls return that same handler.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryCodeHandler {

	private static ArrayList<CountryCode> countryCodeMap = new ArrayList<CountryCode>();
	private static HashMap<String, ArrayList<AreaCode>> areaCodeMap = new HashMap<String, ArrayList<AreaCode>>();
	private static CountryCodeHandler countryCodeHandler = null;

	String[] country_names = null;
	String[] country_codes = null;

	private Context context = null;

	public static CountryCodeHandler getInstance(Context context) {
		if (countryCodeHandler == null) {
			countryCodeHandler = new CountryCodeHandler(context);
		}
		return countryCodeHandler;
	}

	public CountryCodeHandler(Context context) {
		this.context = context;

		country_names = context.getResources().getStringArray(R.array.country_name);

		country_codes = context.getResources().getStringArray(R.array.country_code);

		// The two resource arrays are paired by index, so country_code must have at least as many
		// entries as country_name.
		for (int i = 0; i < country_names.length; i++) {
			countryCodeMap.add(new CountryCode(country_names[i], country_codes[i]));
		}
	}

	public ArrayList<CountryCode> getCountryCodes() {
		return countryCodeMap;
	}

	public ArrayList<AreaCode> getAreaCodes(String prefix) {
		return areaCodeMap.get(prefix);
	}

	public String[] getCountryCodeArray() {
		return country_codes;
	}
}
