package com.welvaNex.parser;

import com.welvaNex.model.AdInfo;
import com.welvaNex.model.AdItem;
import com.welvaNex.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import ideal.pet.shopping.model.Brand;

/**
 * Parsers of the shop home's data: categories (the home's "Category" object), brands (a goods
 * list's "brand_list"), banners ({pic, url} objects) and the home reply's code. Each returns null
 * for text it cannot read.
 */
public class JsonParser {

	public static ArrayList<Category> parseCategories(String json) {
		try {
			JSONObject content = new JSONObject(json).getJSONObject("content");
			ArrayList<Category> categories = new ArrayList<Category>();
			for (Iterator<String> keys = content.keys(); keys.hasNext();) {
				JSONObject item = content.getJSONObject(keys.next());
				Category category = new Category();
				category.id = item.getInt("id");
				category.name = item.getString("name");
				category.icon = item.optString("cat_ico");
				categories.add(category);
			}
			return categories;
		} catch (JSONException e) {
			return null;
		}
	}

	public static ArrayList<Brand> parseBrands(String json) {
		try {
			JSONArray list = new JSONObject(json).getJSONObject("content").getJSONArray("brand_list");
			ArrayList<Brand> brands = new ArrayList<Brand>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Brand brand = new Brand();
				brand.id = item.getString("brand_id");
				brand.name = item.getString("brand_name");
				brand.brandLogo = item.optString("brand_logo");
				brands.add(brand);
			}
			return brands;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Reads a JSON array of banners.
	 */
	public static AdInfo parseAdInfo(String json) {
		try {
			JSONArray list = new JSONArray(json);
			AdInfo info = new AdInfo();
			for (int i = 0; i < list.length(); i++) {
				AdItem item = new AdItem();
				item.pic = list.getJSONObject(i).getString("pic");
				item.url = list.getJSONObject(i).optString("url");
				info.getItems().add(item);
			}
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The home reply's "errorcode"; -1 when it cannot be read.
	 */
	public static int parseCode(String json) {
		try {
			return new JSONObject(json).getInt("errorcode");
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * The banners of a home reply ("adinfo").
	 */
	public static AdInfo parseData(String json) {
		try {
			return parseAdInfo(new JSONObject(json).getJSONArray("adinfo").toString());
		} catch (JSONException e) {
			return null;
		}
	}
}
