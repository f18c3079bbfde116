/*
 * Stand-in for the map SDK's place search (no served package): asks the map search service over
 * HTTP (http://api.map.baidu.com/place/v2/search and /detail, answered by the stand-in server from
 * its seeded hospitals by keyword and distance) on a worker thread and hands the answer to the
 * listener on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearch {
	private static final String SERVICE = "http://api.map.baidu.com/place/v2/";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(final PoiNearbySearchOption option) {
		if (option.location == null || option.keyword == null) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PoiResult result = new PoiResult();
				try {
					JSONObject answer = get("search?query=" + URLEncoder.encode(option.keyword, "UTF-8")
							+ "&location=" + option.location.latitude + "," + option.location.longitude
							+ "&radius=" + option.radius + "&page_size=" + option.pageCapacity
							+ "&page_num=" + option.pageNum + "&output=json");
					JSONArray rows = answer.optJSONArray("results");
					for (int i = 0; rows != null && i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						JSONObject location = row.getJSONObject("location");
						PoiInfo poi = new PoiInfo();
						poi.uid = row.optString("uid");
						poi.name = row.optString("name");
						poi.address = row.optString("address");
						poi.phoneNum = row.optString("telephone");
						poi.location = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
						result.pois.add(poi);
					}
					int total = answer.optInt("total");
					result.totalPageNum = (total + option.pageCapacity - 1) / option.pageCapacity;
					if (result.pois.isEmpty()) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				} catch (JSONException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						OnGetPoiSearchResultListener l = listener;
						if (l != null) {
							l.onGetPoiResult(result);
						}
					}
				});
			}
		}, "PoiSearch").start();
		return true;
	}

	public boolean searchPoiDetail(final PoiDetailSearchOption option) {
		if (option.uid == null) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PoiDetailResult result = new PoiDetailResult();
				try {
					JSONObject answer = get("detail?uid=" + URLEncoder.encode(option.uid, "UTF-8") + "&output=json");
					JSONObject row = answer.optJSONObject("result");
					if (row == null) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					} else {
						result.shopHours = row.optString("shop_hours");
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				} catch (JSONException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						OnGetPoiSearchResultListener l = listener;
						if (l != null) {
							l.onGetPoiDetailResult(result);
						}
					}
				});
			}
		}, "PoiSearch").start();
		return true;
	}

	/**
	 * Only drops the listener: answers still arriving are discarded and the object stays usable,
	 * whereas the SDK's destroy releases the search object itself.
	 */
	public void destroy() {
		listener = null;
	}

	private static JSONObject get(String call) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + call).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
