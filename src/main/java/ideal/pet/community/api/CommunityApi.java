/*
 * Builds signed JSON requests for community, doctor, hospital and pet operations and hands each
 * result to the inherited dispatch along with a numeric code. Most methods follow one path. They
 * wrap appid with a data object whose model and action keys pick the server operation. They
 * compute sign(mainObject, data) before attaching data and sign, and post the serialized body
 * through request. If that throws, they retry once, then call dispatch. Methods given a Thread
 * store it on the returned holder before dispatch. fetchMapDetail instead does a plain GET.
 * Callers share one instance through getInstance.
 */
package ideal.pet.community.api;

import android.text.TextUtils;

import com.welvaNex.ShopApiBase;

import ideal.pet.api.TaskHolder;
import ideal.pet.net.NameValuePair;
import ideal.pet.net.HttpUtils;
import ideal.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityApi extends ShopApiBase {
	/**
	 * Lazily created shared instance; only getInstance assigns it.
	 */
	private static CommunityApi instance;

	private CommunityApi() {
	}

	/**
	 * Double-checked creation: the unlocked null test skips locking once the instance exists, and
	 * the second test inside the lock stops two threads that both saw null from each building one.
	 * The lock object is ShopApiBase.class, not this class.
	 */
	public static CommunityApi getInstance() {
		if (instance == null) {
			synchronized (ShopApiBase.class) {
				if (instance == null) {
					instance = new CommunityApi();
				}
			}
		}
		return instance;
	}

	// 获取所有医院
	public void fetchHospitals(double lat, double longi, int page, int pageSize) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		// A JSONException here is only printed, and the request below is still sent with whatever
		// was put before it. For example, a NaN latitude makes put throw, so data and sign are
		// never attached and the body carries only appid.
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "fetch_hospital");
			data.put("latitude", lat);
			data.put("longitude", longi);
			data.put("page", page);
			data.put("pagesize", pageSize);
			// The signature is taken while mainObject holds only appid and before data is
			// attached. Every request method keeps this order, so a key added to data after this
			// call was not present when sign ran.
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A request that throws is retried once with the identical body. If the retry also throws,
		// holder stays null and dispatch receives null, so receivers must cope with a null holder.
		try {
			holder = request(s, mainObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Each method passes its own code, except that getAnswerList and getSingleAnswer share
		// 8196 and both set_useful methods share 8203.
		dispatch(8210, holder);
	}

	// 在限制范围内获取指定半径的医院列表
	public void fetchLimitHospitals(double lat, double longi, int page, int pageSize, double radius, String keyword) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "fetch_limit_hospital");
			// Unlike fetchHospitals, every value here is sent as a string. For example, lat 31.5
			// becomes "31.5" and page 2 becomes "2", and a NaN coordinate becomes "NaN" instead of
			// making put throw.
			data.put("latitude", String.valueOf(lat));
			data.put("longitude", String.valueOf(longi));
			data.put("page", String.valueOf(page));
			data.put("pagesize", String.valueOf(pageSize));
			// The radius travels under the key limit.
			data.put("limit", String.valueOf(radius));
			// keywords is added only for a non-empty keyword; null and "" both leave the key out.
			if (keyword != null && !TextUtils.isEmpty(keyword)) {
				data.put("keywords", keyword);
			}
			// Although sign is put before data here, sign(mainObject, data) is evaluated first, so
			// it still sees mainObject holding only appid, as in the other methods.
			mainObject.put("sign", sign(mainObject, data));
			mainObject.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			holder = request(s, mainObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8216, holder);
	}

	// 获取医生列表
	public void getDoctors(int pageSize, int page) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;
		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "get_doctors");
			// Page size and page are always sent, even when zero or negative, unlike
			// getCommentList and getDoctorReplies.
			data.put("pagesize", pageSize);
			data.put("page", page);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8207, holder);
	}

	public void getCommunityInfo(String communityid) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "get_info");
			// Android's JSONObject.put removes the key when the value is null, so a null
			// communityid sends data without community_id.
			data.put("community_id", communityid);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8195, holder);
	}

	// 获取指定回答的评论列表
	public void getCommentList(String answerId, int page, int pageSize) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "get_commentlist");
			data.put("answer_id", answerId);
			// page and pagesize are sent only when positive, so passing 0 omits the key. For
			// example, ("a1", 0, 20) sends pagesize 20 with no page.
			if (page > 0) {
				data.put("page", page);
			}
			if (pageSize > 0) {
				data.put("pagesize", pageSize);
			}
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8197, holder);
	}

	// 查询指定社区下面的回答
	public void getAnswerList(String cid, int page, int pageSize, String isUseful) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "get_answerlist");
			data.put("community_id", cid);
			// is_useful is sent only for a non-empty string and is passed through unchanged; null
			// or "" omit it.
			if (!TextUtils.isEmpty(isUseful)) {
				data.put("is_useful", isUseful);
			}

			if (page > 0) {
				data.put("page", page);
			}
			if (pageSize > 0) {
				data.put("pagesize", pageSize);
			}
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// This code, 8196, is the same one getSingleAnswer passes, so the code alone does not tell
		// the two results apart.
		dispatch(8196, holder);
	}

	/**
	 * Sends a pet-model request whose action the caller chooses, carrying one extra key/value from
	 * nVP plus pet_id.
	 */
	public void sendPetAction(String action, NameValuePair nVP, String pet_id, Thread callbackThread) {
		// With a null pair or an empty action, the method returns before any request and never
		// calls dispatch, so no 8214 result is produced.
		if (nVP == null || TextUtils.isEmpty(action)) {
			return;
		}
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", action);
			// The pair's name becomes a data key as given. Because it is put after model and
			// action, a pair named action replaces the caller's action, while a pair named pet_id
			// is itself overwritten by the next line.
			data.put(nVP.getName(), nVP.getValue());
			data.put("pet_id", pet_id);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// The callback thread is attached only when a holder came back; after two failed attempts,
		// null is dispatched without it.
		if (holder != null) {
			holder.thread = callbackThread;
		}
		dispatch(8214, holder);
	}

	// 查询社区列表
	public void getCommunityList(String userid, String keyword, int page, int pageSize, String type, String order,
			Thread callbackThread) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("page", page);
			// A null or empty keyword selects action get_list; any other keyword switches to
			// action search and sends it. For example, "cat" gives action search with keyword cat.
			if (TextUtils.isEmpty(keyword)) {
				data.put("action", "get_list");
			} else {
				data.put("keyword", keyword);
				data.put("action", "search");
			}
			if (!TextUtils.isEmpty(userid)) {
				data.put("user_id", userid);
			}
			if (!TextUtils.isEmpty(type)) {
				data.put("type", type);
			}
			if (!TextUtils.isEmpty(order)) {
				// The order argument travels under the key sort.
				data.put("sort", order);
			}
			// Unlike the optional keys above, pagesize and page are always sent here.
			data.put("pagesize", pageSize);

			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			// Logs the complete body, signature included, before the first attempt only; the retry
			// is not logged.
			Logger.debug("jsonObject.toString ==" + mainObject.toString());
			holder = request(s, mainObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (holder != null) {
			holder.thread = callbackThread;
		}
		dispatch(8194, holder);
	}

	// 社区问答提交
	public void addAnswer(String userId, String cid, String info) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "add_answer");
			data.put("user_id", userId);
			data.put("community_id", cid);
			data.put("info", info);

			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8198, holder);
	}

	// add_pet
	public void addPet(String familyId, String name, String image, int sex, String birth, String type, String breed,
			String weight, String profile) {
		String mURL = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "add_pet");
			data.put("family_id", familyId);
			data.put("name", name);
			data.put("avatar", image);
			// sex is sent as a number, while weight and birthday stay strings.
			data.put("sex", sex);
			data.put("birthday", birth);
			data.put("type", type);
			// breed travels as varieties and the image argument as avatar.
			data.put("varieties", breed);
			// weight and introduction are optional: null or empty values omit those keys. The
			// other fields are always put, although a null one drops out through JSONObject.put.
			if (!TextUtils.isEmpty(weight)) {
				data.put("weight", weight);
			}
			if (!TextUtils.isEmpty(profile)) {
				data.put("introduction", profile);
			}
			// As in fetchLimitHospitals, the signature is computed before data is attached, even
			// though sign is put first.
			mainObject.put("sign", sign(mainObject, data));
			mainObject.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(mURL, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(mURL, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8215, holder);
	}

	public void addInfo(String userId, String type, String title, String info, String petId, String picurl, int picnum) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "add_info");
			data.put("user_id", userId);
			data.put("type", type);
			data.put("title", title);
			data.put("info", info);
			data.put("pet_id", petId);
			// pic_num is sent as a number next to pic_url as given; the two are not compared here.
			data.put("pic_num", picnum);
			data.put("pic_url", picurl);

			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8193, holder);
	}

	// 发表评论
	public void addComment(String fromuserid, String touserid, String answerid, String info, Thread cbkThd) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "add_comment");
			data.put("from_userid", fromuserid);
			data.put("to_userid", touserid);
			data.put("answer_id", answerid);
			data.put("info", info);

			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// cbkThd rides on the holder only when one came back.
		if (holder != null) {
			holder.thread = cbkThd;
		}
		dispatch(8199, holder);
	}

	/**
	 * Same body as setUseful; it differs only in attaching a callback thread, and both dispatch
	 * 8203.
	 */
	public void setUsefulWithCallback(String userId, String cid, String answerid, Thread cbkThd) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "set_useful");
			data.put("user_id", userId);
			data.put("community_id", cid);
			data.put("answer_id", answerid);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (holder != null) {
			holder.thread = cbkThd;
		}
		dispatch(8203, holder);
	}

	public void deleteCommunity(String userId, String cid, Thread cbkThd) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "del_community");
			data.put("user_id", userId);
			data.put("community_id", cid);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (holder != null) {
			holder.thread = cbkThd;
		}
		dispatch(8200, holder);
	}

	/**
	 * Unlike the other methods, this does a plain GET of a map detail page, with no appid or
	 * signature, and stores the response text in holder.name.
	 */
	public void fetchMapDetail(String uid, Thread cbkThd) {
		// The holder is created up front, so even when both GET attempts throw, a non-null holder
		// with name left unset is dispatched.
		TaskHolder holder = new TaskHolder();

		// uid is appended without URL encoding, so it must already be a valid query value.
		String URL = "http://map.baidu.com/detail?qt=ninf&uid=" + uid;
		try {
			holder.name = HttpUtils.get(URL);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				holder.name = HttpUtils.get(URL);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (holder != null) {
			holder.thread = cbkThd;
		}
		dispatch(8211, holder);
	}

	/**
	 * Fetches one answer by id but reports under 8196, the code getAnswerList also uses.
	 */
	public void getSingleAnswer(String answerId) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "get_singleAnswer");
			data.put("answer_id", answerId);

			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8196, holder);
	}

	public void getUsefulAnswers(String userId, int page, int pageSize) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			// Page and pagesize are always sent here, zero included.
			data.put("page", page);
			data.put("action", "get_setuseful");
			data.put("pagesize", pageSize);
			data.put("user_id", userId);

			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8205, holder);
	}

	/**
	 * Same body as setUsefulWithCallback, but holder.thread is left untouched.
	 */
	public void setUseful(String userId, String cid, String answerid) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "set_useful");
			data.put("user_id", userId);
			data.put("community_id", cid);
			data.put("answer_id", answerid);

			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8203, holder);
	}

	public void deleteAnswer(String userId, String answerId, Thread cbkThd) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "del_answer");
			data.put("user_id", userId);
			data.put("answer_id", answerId);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (holder != null) {
			holder.thread = cbkThd;
		}
		dispatch(8201, holder);
	}

	public void deletePet(String petId, Thread cbkThd) {
		String mURL = "http://api.petservice.example/app/api.php";
		// holder starts as an empty TaskHolder, so if both requests throw, that empty holder, not
		// null, is dispatched with cbkThd set. A successful request replaces it.
		TaskHolder holder = new TaskHolder();

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "delete_pet");
			data.put("pet_id", petId);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Logs the body before the first attempt only.
			Logger.debug("jsonstring==" + mainObject.toString());
			holder = request(mURL, mainObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(mURL, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (holder != null) {
			holder.thread = cbkThd;
		}
		dispatch(8218, holder);
	}

	public void getDoctor(String doctorid) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "get_doctor");
			data.put("doctor_id", doctorid);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8208, holder);
	}

	public void getDoctorReplies(String doctorId, int page, int pageSize) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "get_doctor_reply");
			data.put("doctor_id", doctorId);
			// As in getCommentList, a non-positive page or pageSize leaves that key out.
			if (page > 0) {
				data.put("page", page);
			}
			if (pageSize > 0) {
				data.put("pagesize", pageSize);
			}
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8209, holder);
	}

	/**
	 * The second argument is sent as comment_id, not community_id.
	 */
	public void deleteComment(String userId, String cid, Thread cbkThd) {
		String s = "http://api.petservice.example/app/api.php";
		TaskHolder holder = null;

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "community");
			data.put("action", "del_comment");
			data.put("user_id", userId);
			data.put("comment_id", cid);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(s, mainObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(s, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (holder != null) {
			holder.thread = cbkThd;
		}
		dispatch(8202, holder);
	}

	// 查宠物列表
	public void fetchPets(String familyId) {
		String mURL = "http://api.petservice.example/app/api.php";
		// The pre-created holder means a double failure dispatches an empty holder under 8217
		// instead of null; no callback thread is set here.
		TaskHolder holder = new TaskHolder();

		// 构造数据
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("appid", "YOUR_APP_ID");

			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "fetch_pets");
			data.put("family_id", familyId);
			String sign = sign(mainObject, data);
			mainObject.put("data", data);
			mainObject.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			holder = request(mURL, mainObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				holder = request(mURL, mainObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		dispatch(8217, holder);
	}
}
