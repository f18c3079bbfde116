/*
 * Provides an HMAC-SHA1 digest rendered through Base64Encoder and a GMT date string in the HTTP
 * date layout. It also holds a de-duplicated string list in one static field, shared by every
 * instance, including the lazily created one from getInstance.
 */
package ideal.oss;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HttpHelper {

	private static HttpHelper instance;

	public static HttpHelper getInstance() {
		if (instance == null)
			instance = new HttpHelper();
		return instance;
	}

	/**
	 * Both strings become bytes in the platform default charset. The 20-byte digest encodes to 28
	 * characters ending in one "=", too short for Base64Encoder to insert a space.
	 */
	public static String hmacSha1(String value, String key)
			throws java.security.InvalidKeyException,
			java.security.NoSuchAlgorithmException {
		byte[] keyBytes = key.getBytes();
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(value.getBytes());
		return new String(Base64Encoder.encode(rawHmac));
	}

	/**
	 * A null date gives null. Each call builds a new formatter with English day and month names in
	 * the GMT zone.
	 */
	public static String formatGmtDate(Date date) {
		String rc = null;
		if (date != null) {
			final DateFormat fmt = new SimpleDateFormat(
					"E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
			fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			rc = fmt.format(date);
		}
		return rc;
	}

	public static String currentGmtDate() {
		return formatGmtDate(new Date());
	}
	
	static ArrayList<String> entries = new ArrayList<String>();
	
	/**
	 * 移除{@link #entries}中相应索引位置的元素
	 * @param index 
	 */
	public void removeEntryAt(int index){
		if(!entries.isEmpty()&&index<entries.size())
			entries.remove(index);
	}
	
	/**
	 * 附加一个字符串序列
	 * @param entry 要附加的字符串
	 */
	public void addEntry(String entry){
		// Null, empty and already present strings are ignored, so additions made here never
		// duplicate an entry.
		if (entry != null && !TextUtils.isEmpty(entry)) {
			if (entries.contains(entry)) return;
			entries.add(entry);
		}
	}
	
	/**获取所有字符串序列
	 * @return the entries
	 */
	public ArrayList<String> getEntries() {
		// Returns the live static list, so a caller's changes affect every instance.
		return entries;
	}


	/**移除与指定字符串相同的elem片段
	 * @param elem 要移除的字符串
	 */
	public void removeEntry(String elem) {
		// Because elem is a String, remove(Object) is chosen, dropping the single matching entry.
		if(elem!=null&&!TextUtils.isEmpty(elem)&&entries.contains(elem))
			entries.remove(elem);
	}
	
	/**清空所有字符串序列
	 * 
	 */
	public void clearEntries(){
		entries.clear();
	}
}
