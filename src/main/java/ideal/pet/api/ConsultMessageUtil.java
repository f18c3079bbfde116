/*
 * Helpers for consultation chat text: loading the stored doctor list from preferences, and
 * recognising or splitting messages by fixed marker strings.
 */
package ideal.pet.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ideal.pet.model.CommunityItem;
import ideal.pet.model2.Account;

import java.util.ArrayList;

public class ConsultMessageUtil {
	
	public static String END_TAG = "##END##";
	public static String ID_TAG = "##ID=";
	public static String ID_END_TAG = "####";
	public static String CONTENT_TAG = "####";
	private static String CONCLUSION_HEADER = "##END##ID=3415264677464####[问诊结论]小狗流行性感冒";
	
	public static String SESSION_ENDED_TEXT = "会话已结束";
	public static String CONSULT_ID_LABEL = "问诊ID：";
	public static String ADVISOR_LABEL = "咨询顾问：";
	
	/**
	 * Reads JSON saved under key doctor_info_in in the private doctor_info preferences; with
	 * nothing saved it returns an empty list, while a saved empty string makes parseDoctorList
	 * return null.
	 */
	public static ArrayList<CommunityItem> loadDoctorList(Context context) {
		SharedPreferences pref = context.getSharedPreferences("doctor_info", 0);
		String infoString = pref.getString("doctor_info_in", null);
		ArrayList<CommunityItem> list = new ArrayList<CommunityItem>();
		if (infoString != null) {
			list = DoctorJsonParser.parseDoctorList(infoString);
		}
		return list;
	}
	
	/**
	 * Content must be non-null, since startsWith is called on it directly.
	 */
	public static boolean isEndMarker(String content) {
		return content.startsWith(END_TAG);
	}
	
	/**
	 * Returns null for null or empty content and an empty Account when END_TAG is absent;
	 * otherwise ##END##ID=42####text gives name 42 and avatar text, and content lacking ID_TAG or
	 * #### makes substring throw.
	 */
	public static Account parseMessage(String content) {
		Account doctor = null;
		if (!TextUtils.isEmpty(content)) {
			doctor = new Account();
			if (content.startsWith(END_TAG)) {
				String name = 
						content.substring(content.indexOf(ID_TAG) + ID_TAG.length(), content.indexOf(ID_END_TAG));
				doctor.name = name;
				doctor.avatar = content.substring(content.indexOf(CONTENT_TAG) + CONTENT_TAG.length(), 
						content.length());
			}
		}
		return doctor;
	}
	
	public static boolean isConsultMessage(String content) {
		return content.contains(CONSULT_ID_LABEL) && content.contains(ADVISOR_LABEL);
	}
	
	/**
	 * The result keeps the ADVISOR_LABEL prefix itself; content without that label makes indexOf
	 * return -1 and substring throw.
	 */
	public static String extractAdvisorName(String content) {
		return content.substring(content.indexOf(ADVISOR_LABEL), content.length());
	}
}
