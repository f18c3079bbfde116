/*
 * Issues article requests against one endpoint. Each public method builds a JSON envelope of appid
 * and action, signs it together with a params object, then adds params under "data" along with the
 * signature and posts the body through request. A failed post is tried once more. The resulting
 * holder, or null if both attempts threw, goes to dispatch with a code fixed per operation.
 * Listeners registered on ShopApiBase therefore receive results on the calling thread, after the
 * blocking post returns, from the single instance that getInstance creates lazily.
 */
package com.welvaNex;

import ideal.pet.api.TaskHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleApi extends ShopApiBase {

	private static ArticleApi instance;

	/**
	 * Lazily creates the shared instance; every caller shares its listener list, so a listener
	 * added once hears every article result.
	 */
	public static ArticleApi getInstance() {
		if (instance == null) {
			instance = new ArticleApi();
		}
		return instance;
	}

	/**
	 * A page or pagesize of 0 leaves that key out; for example search("cat", 0, 20) sends only
	 * keyword and pagesize.
	 */
	public void search(String keywords, int page, int pagesize) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("action", "search");
			JSONObject params = new JSONObject();

			params.put("keyword", keywords);
			if (page != 0)
				params.put("page", page);
			if (pagesize != 0)
				params.put("pagesize", pagesize);
			// The signature is computed while the envelope holds only appid and action, together
			// with params, before "sign" and "data" are added.
			String sign = sign(json, params);
			json.put("sign", sign);
			json.put("data", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			// One retry: if the first post throws, the same body is sent again; if that also
			// throws, object stays null.
			object = request("http://article.store.example/article.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("http://article.store.example/article.php", json.toString());
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		// Dispatch happens even after a JSON or network failure, so listeners must handle a null
		// holder.
		dispatch(3606, object);

	}

	/**
	 * Unlike search, page and pagesize are sent even when 0, and the recommend flag is sent as 1
	 * or 0.
	 */
	public void loadArticleList(String flevel, int pageSize, int pageIndex, boolean isCommend) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("action", "list");
			JSONObject object = new JSONObject();

			object.put("flevel", flevel);
			object.put("page", pageIndex);
			object.put("pagesize", pageSize);
			object.put("is_recommend", (isCommend? 1:0));
			String sign = sign(json, object);
			json.put("data", object);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("http://article.store.example/article.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("http://article.store.example/article.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// The recommend flag also selects the result code, 3609 when true and 3601 otherwise, so
		// listeners can tell the two lists apart.
		dispatch(isCommend ? 3609 : 3601, object);
	}

	/**
	 * userId is optional: when it is null no user_id key is sent, while articleid and flevel are
	 * sent as given.
	 */
	public void loadArticleDetail(String userId, String flevel, String articleId) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("action", "detail");
			JSONObject object = new JSONObject();
			if (userId != null)
				object.put("user_id", userId);
			object.put("articleid", articleId);
			object.put("flevel", flevel);
			String sign = sign(json, object);
			json.put("data", object);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("http://article.store.example/article.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("http://article.store.example/article.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3602, object);
	}

	/**
	 * Sends an empty params object, so the signature is computed from the envelope's appid and
	 * action alone.
	 */
	public void loadLevels() {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("action", "level");
			JSONObject params = new JSONObject();

			String sign = sign(json, params);
			json.put("sign", sign);
			json.put("data", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("http://article.store.example/article.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("http://article.store.example/article.php", json.toString());
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		dispatch(3608, object);

	}

	/**
	 * user_id, page and pagesize are all sent as given; zero paging values are not dropped as they
	 * are in search.
	 */
	public void loadCollectList(String uid, int page, int pagesize) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("action", "collectlist");
			JSONObject object = new JSONObject();

			object.put("user_id", uid);
			object.put("page", page);
			object.put("pagesize", pagesize);
			String sign = sign(json, object);
			json.put("sign", sign);
			json.put("data", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder mgr = null;
		try {
			mgr = request("http://article.store.example/article.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				mgr = request("http://article.store.example/article.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3612, mgr);

	}

	/**
	 * Identifies the entry to remove by collect_id, while collectArticle names an article by
	 * articleid and flevel; the two dispatch different codes.
	 */
	public void cancelCollect(String uid, String collectId) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("action", "cancelcollect");
			JSONObject params = new JSONObject();

			params.put("user_id", uid);
			params.put("collect_id", collectId);

			String sign = sign(json, params);
			json.put("sign", sign);
			json.put("data", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("http://article.store.example/article.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("http://article.store.example/article.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3611, object);
	}

	public void collectArticle(String uid, String articleId, String flevel) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("action", "collect");
			JSONObject params = new JSONObject();

			params.put("user_id", uid);
			params.put("articleid", articleId);
			params.put("flevel", flevel);
			
			String sign = sign(json, params);
			json.put("sign", sign);
			json.put("data", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("http://article.store.example/article.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("http://article.store.example/article.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3610, object);
	}
}
