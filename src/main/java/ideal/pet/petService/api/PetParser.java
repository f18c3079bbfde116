/*
 * Turns JSON from the pet service into PetMatch, PetAdopt and PetLose objects. Each single-record
 * parser reads a fixed set of keys with the throwing getters, so one missing or unconvertible
 * field makes it return null instead of a partial object. Each list parser builds a JSONArray from
 * text, runs the matching record parser on each element, and keeps only non-null results. A list
 * parser returns null for null or empty text, or for text that is not a JSON array, and an empty
 * list for "[]".
 */
package ideal.pet.petService.api;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetParser {

	/**
	 * getString turns numbers into text and getInt accepts numeric strings such as "2". A missing
	 * key or a non-numeric value for sex, rank_level, picnum or readnum throws, and the
	 * half-filled PetMatch is dropped.
	 */
	public static PetMatch parsePetMatch(JSONObject json) {
		if (json != null) {
			PetMatch petMatch = new PetMatch();
			try {
				petMatch.setPetMatchId(json.getString("pet_match_id"));
				petMatch.setUserId(json.getString("userid"));
				petMatch.setUserName(json.getString("name"));
				petMatch.setUserAvatar(json.getString("avatarsmall"));
				petMatch.setDistance(json.getString("distance"));
				petMatch.setRankLevel(json.getInt("rank_level"));
				petMatch.setPetId(json.getString("petid"));
				petMatch.setPetAvatar(json.getString("pet_avatar"));
				petMatch.setPetName(json.getString("pet_name"));
				petMatch.setVarieties(json.getString("varieties"));
				petMatch.setSex(json.getInt("sex"));
				petMatch.setBirthday(json.getString("birthday"));
				petMatch.setMatchDetail(json.getString("match_detail"));
				petMatch.setPicurl(json.getString("picurl"));
				petMatch.setPicnum(json.getInt("picnum"));
				petMatch.setReadnum(json.getInt("readnum"));
				petMatch.setTime(json.getString("time"));
				petMatch.setProvince(json.getString("province"));
				petMatch.setCity(json.getString("city"));
				return petMatch;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * For example, an array holding one complete record and one record without distance yields a
	 * one-element list, because the second parse returns null and is skipped. An empty string
	 * yields null.
	 */
	public static ArrayList<PetMatch> parsePetMatchList(String json) {
		if (json != null && !TextUtils.isEmpty(json)) {
			ArrayList<PetMatch> petMatchs = new ArrayList<PetMatch>();
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					PetMatch petMatch = parsePetMatch((JSONObject) array.get(i));
					if (petMatch != null) {
						petMatchs.add(petMatch);
					}
				}
				// The list is returned even when empty, so callers can tell unusable text (null)
				// from a response with no records (empty list).
				return petMatchs;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads the same keys as parsePetMatch, except that pet_adopt_id and adopt_detail replace the
	 * match id and detail. Any missing key returns null.
	 */
	public static PetAdopt parsePetAdopt(JSONObject json) {
		if (json != null) {
			PetAdopt petAdopt = new PetAdopt();
			try {
				petAdopt.setPetAdoptId(json.getString("pet_adopt_id"));
				petAdopt.setUserId(json.getString("userid"));
				petAdopt.setUserName(json.getString("name"));
				petAdopt.setUserAvatar(json.getString("avatarsmall"));
				petAdopt.setDistance(json.getString("distance"));
				petAdopt.setRankLevel(json.getInt("rank_level"));
				petAdopt.setPetId(json.getString("petid"));
				petAdopt.setPetAvatar(json.getString("pet_avatar"));
				petAdopt.setPetName(json.getString("pet_name"));
				petAdopt.setVarieties(json.getString("varieties"));
				petAdopt.setSex(json.getInt("sex"));
				petAdopt.setBirthday(json.getString("birthday"));
				petAdopt.setAdoptDetail(json.getString("adopt_detail"));
				petAdopt.setPicurl(json.getString("picurl"));
				petAdopt.setPicnum(json.getInt("picnum"));
				petAdopt.setReadnum(json.getInt("readnum"));
				petAdopt.setTime(json.getString("time"));
				petAdopt.setProvince(json.getString("province"));
				petAdopt.setCity(json.getString("city"));
				return petAdopt;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}




	/**
	 * Per-element failures only drop that element. The whole call returns null only when the text
	 * itself cannot be read as a JSON array.
	 */
	public static ArrayList<PetAdopt> parsePetAdoptList(String json) {
		if (json != null && !TextUtils.isEmpty(json)) {
			ArrayList<PetAdopt> petAdopts = new ArrayList<PetAdopt>();
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					PetAdopt petAdopt = parsePetAdopt((JSONObject) array.get(i));
					if (petAdopt != null) {
						petAdopts.add(petAdopt);
					}
				}
				return petAdopts;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Unlike the match and adoption parsers, this one requires no province or city but does
	 * require lose_address, lose_time and lose_detail. Any key missing from that set returns null.
	 */
	public static PetLose parsePetLose(JSONObject json) {
		if (json != null) {
			PetLose petLose = new PetLose();
			try {
				petLose.setPetLoseId(json.getString("pet_lose_id"));
				petLose.setUserID(json.getString("userid"));
				petLose.setUserName(json.getString("name"));
				petLose.setUserAvatar(json.getString("avatarsmall"));
				petLose.setRankLevel(json.getInt("rank_level"));
				petLose.setPetId(json.getString("petid"));
				petLose.setPetAvatar(json.getString("pet_avatar"));
				petLose.setPetName(json.getString("pet_name"));
				petLose.setVarieties(json.getString("varieties"));
				petLose.setSex(json.getInt("sex"));
				petLose.setBirthday(json.getString("birthday"));
				petLose.setLose_address(json.getString("lose_address"));
				petLose.setLose_time(json.getString("lose_time"));
				petLose.setLose_detail(json.getString("lose_detail"));
				petLose.setDistance(json.getString("distance"));
				petLose.setPicurl(json.getString("picurl"));
				petLose.setPicnum(json.getInt("picnum"));
				petLose.setReadnum(json.getInt("readnum"));
				petLose.setTime(json.getString("time"));
				return petLose;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}




	/**
	 * The list is built the same way as the match list, keeping only the lost-pet records that
	 * parse completely.
	 */
	public static ArrayList<PetLose> parsePetLoseList(String json) {
		if (json != null && !TextUtils.isEmpty(json)) {
			ArrayList<PetLose> petLoses = new ArrayList<PetLose>();
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					PetLose petLose = parsePetLose((JSONObject) array.get(i));
					if (petLose != null) {
						petLoses.add(petLose);
					}
				}
				return petLoses;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
