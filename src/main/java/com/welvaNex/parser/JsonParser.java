package com.welvaNex.parser;

import ideal.pet.model.AdItem;
import ideal.pet.shopping.model.Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of the shop home's replies: the brands of a goods list reply, and the banners and code
 * of the home reply.
 */
public class JsonParser {

	/**
	 * The brands of a goods list reply, content.brand_list [{brand_id, brand_name, brand_logo, ...}];
	 * brands that don't parse are skipped. Null when the reply holds no brand list.
	 */
	public static ArrayList<Brand> parseBrands(String content) {
		try {
			JSONArray array = new JSONObject(content).getJSONObject("content").getJSONArray("brand_list");
			ArrayList<Brand> brands = new ArrayList<Brand>();
			for (int i = 0; i < array.length(); i++) {
				Brand brand = ResponseParser.parseBrand(array.getString(i));
				if (brand != null) {
					brands.add(brand);
				}
			}
			return brands;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int parseCode(String content) {
		return ResponseParser.getErrorCode(content);
	}

	/**
	 * The banners of the home reply, its "adinfo" [{pic, url}]. Null when it has none.
	 */
	public static ArrayList<AdItem> parseData(String content) {
		try {
			return ResponseParser.parseBannerList(new JSONObject(content).getJSONArray("adinfo").toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
