package ideal.pet.thirdparty.b;

import android.text.TextUtils;

/**
 * The text Alipay's PayTask returns, such as resultStatus={9000};memo={};result={...}: 9000 means
 * paid, 8000 still being confirmed, anything else not paid.
 */
public class AliPayResult {
	private String rawResult;
	private String resultStatus;
	private String result;

	public AliPayResult(String rawResult) {
		this.rawResult = rawResult;
		parse();
	}

	public void parse() {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	/**
	 * The text between the braces of key={value}.
	 */
	private String valueOf(String part, String key) {
		String prefix = key + "={";
		if (!part.startsWith(prefix) || !part.endsWith("}")) {
			return "";
		}
		return part.substring(prefix.length(), part.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
