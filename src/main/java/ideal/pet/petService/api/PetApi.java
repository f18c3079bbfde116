/*
 * Builds signed JSON requests for the pet match, adoption and lost-pet features, posts them to a
 * single API endpoint, and reports each outcome through the inherited listener mechanism. Callers
 * get the shared instance from createOssService, which also fills the inherited static ossClient
 * the first time it finds it null. Every public method follows the same path. It puts appid on an
 * envelope, builds a data object holding model "pet", an action string and the method's arguments,
 * and signs. It then attaches data and sign, logs, and posts with one retry. Finally it calls
 * notifyListeners with a code used by no other method here, together with the TaskHolder, which is
 * null if both posts threw.
 */
package ideal.pet.petService.api;

import android.content.Context;

import ideal.pet.api.AbstractOssUploader;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.TaskHolder;
import ideal.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PetApi extends AbstractOssUploader {

	/**
	 * Shared instance returned by createOssService; it is created on the first call and reused
	 * afterwards.
	 */
	private static PetApi instance;

	/**
	 * The two null checks are independent. A call made after instance exists still sets ossClient
	 * from PetInfoStore if ossClient is null, and an existing ossClient is never replaced.
	 */
	public static PetApi createOssService(Context context) {
		if (instance == null) {
			instance = new PetApi(context.getApplicationContext());
		}
		if (ossClient == null) {
			ossClient = PetInfoStore.getInstance(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The constructor is protected, so code outside the package and its subclasses obtains the
	 * object through createOssService rather than new.
	 */
	protected PetApi(Context context) {

	}


	/**
	 * 删除配种
	 */
	public void deletePetMatch(String pet_match_id) {
		// Sends delete_pet_match for one record id and reports the result under code 1059. The id
		// is passed through unchecked; with the Android JSONObject, putting a null value removes
		// the key, so a null id sends data without pet_match_id.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "delete_pet_match");
			data.put("pet_match_id", pet_match_id);
			// buildSign runs while json holds only appid and before data is attached, so it sees
			// exactly that state. Moving the data or sign put above this call changes what
			// buildSign receives.
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The logged text includes the data object and the sign, because both were attached above.
		Logger.debug("delete_pet_match_json=" + json.toString());
		TaskHolder delPetMatchHolder = null;
		try {
			// Any exception from the first post triggers exactly one identical second post. If
			// that also throws, the holder stays null.
			delPetMatchHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				delPetMatchHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Listeners are notified on every path, including when both posts failed, so a receiver of
		// code 1059 must accept a null holder.
		notifyListeners(1059, delPetMatchHolder);
	}


	/**
	 * 发布寻主信息
	 */
	public void sendPetLose(String userid, String petid, String picurl, int picnum, String lose_address,
							  String lose_time, String lose_detail) {
		// Publishes a lost-pet notice. picnum goes into data as a JSON number and every other
		// argument as a string, and a null string leaves its key out. Signing, the post with one
		// retry, and notification follow deletePetMatch, here with code 1058.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "send_pet_lose");
			data.put("userid", userid);
			data.put("petid", petid);
			data.put("picurl", picurl);
			data.put("picnum", picnum);
			data.put("lose_address", lose_address);
			data.put("lose_time", lose_time);
			data.put("lose_detail", lose_detail);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("send_pet_lose_json=" + json.toString());
		TaskHolder sendPetLoseHolder = null;
		try {
			sendPetLoseHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sendPetLoseHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1058, sendPetLoseHolder);
	}

	/**
	 * 发布配种信息
	 */
	public void sendPetMatch(String userid, String petid, String picurl, int picnum, String match_detail,
							  String longitude, String latitude, String province, String city, String district) {
		// Publishes a match listing. Longitude and latitude are sent as strings, not numbers,
		// beside the province, city and district names. The outcome goes to listeners under code
		// 1056 after the same sign-and-post sequence.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "send_pet_match");
			data.put("userid", userid);
			data.put("petid", petid);
			data.put("picurl", picurl);
			data.put("picnum", picnum);
			data.put("match_detail", match_detail);
			data.put("longitude", longitude);
			data.put("latitude", latitude);
			data.put("province", province);
			data.put("city", city);
			data.put("district", district);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("send_pet_match_json=" + json.toString());
		TaskHolder sendPetMatchHolder = null;
		try {
			sendPetMatchHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sendPetMatchHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1056, sendPetMatchHolder);
	}

	/**
	 * 获取与宠物服务相关的关系
	 */
	public void getRelationByPetService(String fromid, String toid, String service_id, String service_type) {
		// Queries by sender id, receiver id and a service id and type. The method returns nothing,
		// so the response reaches callers only through the TaskHolder passed to listeners with
		// code 1062.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "get_relation_by_petservice");
			data.put("fromid", fromid);
			data.put("toid", toid);
			data.put("service_id", service_id);
			data.put("service_type", service_type);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("get_relation_by_petservice_json=" + json.toString());
		TaskHolder getRelationByServiceHolder = null;
		try {
			getRelationByServiceHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				getRelationByServiceHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1062, getRelationByServiceHolder);
	}

	/**
	 * 获取配种信息
	 */
	public void fetchPetMatch(String userid, String longitude, String latitude, String province,
							  String city, String district, int page, int pagesize, String key_type, String key_varieties,
							  int key_sex, String key_order) {
		// Requests one page of match listings. page, pagesize and key_sex are sent as JSON
		// numbers, and location, type, variety and order filters as strings. Listeners receive the
		// outcome under code 1053.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "fetch_pet_match");
			data.put("userid", userid);
			data.put("longitude", longitude);
			data.put("latitude", latitude);
			data.put("province", province);
			data.put("city", city);
			data.put("district", district);
			data.put("page", page);
			data.put("pagesize", pagesize);
			data.put("key_type", key_type);
			data.put("key_varieties", key_varieties);
			data.put("key_sex", key_sex);
			data.put("key_order", key_order);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("fetch_pet_match_json=" + json.toString());
		TaskHolder fetchPetMatchHolder = null;
		try {
			fetchPetMatchHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fetchPetMatchHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1053, fetchPetMatchHolder);
	}

	/**
	 * 删除领养
	 */
	public void deletePetAdopt(String pet_adopt_id) {
		// Same single-id delete flow as deletePetMatch, using action delete_pet_adopt and
		// reporting under code 1060.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "delete_pet_adopt");
			data.put("pet_adopt_id", pet_adopt_id);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("delete_pet_adopt_json=" + json.toString());
		TaskHolder delPetAdoptHolder = null;
		try {
			delPetAdoptHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				delPetAdoptHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1060, delPetAdoptHolder);
	}


	/**
	 * 发布领养信息
	 */
	public void sendPetAdopt(String userid, String petid, String picurl, int picnum, String adopt_detail,
							  String longitude, String latitude, String province, String city, String district) {
		// Same field set as sendPetMatch, with adopt_detail in place of match_detail; reported
		// under code 1057.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "send_pet_adopt");
			data.put("userid", userid);
			data.put("petid", petid);
			data.put("picurl", picurl);
			data.put("picnum", picnum);
			data.put("adopt_detail", adopt_detail);
			data.put("longitude", longitude);
			data.put("latitude", latitude);
			data.put("province", province);
			data.put("city", city);
			data.put("district", district);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("send_pet_adopt_json=" + json.toString());
		TaskHolder sendPetAdoptHolder = null;
		try {
			sendPetAdoptHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sendPetAdoptHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1057, sendPetAdoptHolder);
	}

	/**
	 * 获取领养信息
	 */
	public void fetchPetAdopt(String userid, String longitude, String latitude, String province,
							   String city, String district, int page, int pagesize, String key_type, String key_varieties,
							   int key_sex, String key_order){
		// Same paging and filter parameters, with the same JSON types, as fetchPetMatch, but with
		// action fetch_pet_adopt; listeners get code 1054.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "fetch_pet_adopt");
			data.put("userid", userid);
			data.put("longitude", longitude);
			data.put("latitude", latitude);
			data.put("province", province);
			data.put("city", city);
			data.put("district", district);
			data.put("page", page);
			data.put("pagesize", pagesize);
			data.put("key_type", key_type);
			data.put("key_varieties", key_varieties);
			data.put("key_sex", key_sex);
			data.put("key_order", key_order);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("fetch_pet_adopt_json=" + json.toString());
		TaskHolder fetchPetAdoptHolder = null;
		try {
			fetchPetAdoptHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fetchPetAdoptHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1054, fetchPetAdoptHolder);
	}

	/**
	 * 删除寻主信息
	 */
	public void deletePetLose(String pet_lose_id){
		// Single-id delete for lost-pet records with action delete_pet_lose, reported under code
		// 1061.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "delete_pet_lose");
			data.put("pet_lose_id", pet_lose_id);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("delete_pet_lose_json=" + json.toString());
		TaskHolder delPetLoseHolder = null;
		try {
			delPetLoseHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				delPetLoseHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1061, delPetLoseHolder);
	}


	/**
	 * 获取寻主信息
	 */
	public void fetchPetLose(String userid, String longitude, String latitude, String province,
							   String city, String district, int page, int pagesize, String key_type, String key_varieties,
							   int key_sex, String key_order){
		// Same paging and filter parameters as fetchPetMatch, but with action fetch_pet_lose; the
		// outcome is delivered with code 1055.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			JSONObject data = new JSONObject();
			data.put("model", "pet");
			data.put("action", "fetch_pet_lose");
			data.put("userid", userid);
			data.put("longitude", longitude);
			data.put("latitude", latitude);
			data.put("province", province);
			data.put("city", city);
			data.put("district", district);
			data.put("page", page);
			data.put("pagesize", pagesize);
			data.put("key_type", key_type);
			data.put("key_varieties", key_varieties);
			data.put("key_sex", key_sex);
			data.put("key_order", key_order);
			String sign = buildSign(json, data);
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("fetch_pet_lose_json=" + json.toString());
		TaskHolder fetchPetLoseHolder = null;
		try {
			fetchPetLoseHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fetchPetLoseHolder = postForResult("http://api.petservice.example/pethouse/app/api.php", json.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		notifyListeners(1055, fetchPetLoseHolder);
	}
}
