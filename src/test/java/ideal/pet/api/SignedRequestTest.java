/*
 * Checks how API requests are signed, and that NotificationApi calls reach StandInServer unchanged
 * with refusals read back as error codes. One shared listener records each callback's code and
 * holder in the order they arrive. The tests read those lists by index right after the calls,
 * without waiting. The server is started and reset before every test, so each test reads table
 * rows by index from an empty start.
 */
package ideal.pet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.welvaNex.parser.ApiSigner;

import com.welvaNex.Fresh;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The {appid, data, sign} envelope the JSON API classes post: how it is signed, and that its
 * fields reach the server as they were given, with the server's error codes read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignedRequestTest {
	/**
	 * The listener fills this list and holders in pairs, so index i of both belongs to the same
	 * callback.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<TaskHolder> holders = new ArrayList<TaskHolder>();
	private final ResultCallback listener = new ResultCallback() {
		@Override
		public void onResult(int code, TaskHolder holder) {
			codes.add(code);
			holders.add(holder);
		}
	};

	@Before
	public void startServer() {
		StandInServer.start();
		Fresh.resetServer();
	}

	@Test
	public void signIsTheMd5OfTheSortedPairsWithTheAppKey() throws Exception {
		JSONObject outer = new JSONObject().put("appid", "YOUR_APP_ID");
		JSONObject data = new JSONObject().put("userid", "7").put("action", "fetch_fans").put("page", 2);
		// Holds the pairs of both objects plus appkey, which neither object holds, sorted by key:
		// action, appid, appkey, page, userid. The number 2 appears as plain text.
		String sorted = "action=fetch_fans&appid=YOUR_APP_ID&appkey=YOUR_APP_KEY&page=2&userid=7";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sorted.getBytes("UTF-8"));
		// BigInteger(1, ...) reads the digest as a positive number, and %032x pads it to 32
		// lowercase hex digits, so leading zero bytes are kept.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), ApiSigner.signParams(outer, data));
	}

	@Test
	public void feedbackReachesTheServerUnchanged() throws Exception {
		NotificationApi api = NotificationApi.getInstance();
		api.addListener(listener);
		try {
			// The message mixes &, =, + and % with non-ASCII characters, so any change made in
			// encoding shows up as a mismatch in the stored row.
			api.sendFeedback("12", "猫不吃饭 & 狗=2+1 100%", "138 0000");
		} finally {
			// Removed in finally so the listener does not stay on the instance getInstance
			// returns, even if the call throws.
			api.removeListener(listener);
		}
		assertEquals(Integer.valueOf(4901), codes.get(0));
		// ResponseParser reads the error code from the holder's name; 0 here, against 1 for the
		// refusals in the next test.
		assertEquals(0, ResponseParser.getErrorCode(holders.get(0).name));
		JSONObject row = StandInServer.state().table("feedback").get(0);
		assertEquals("猫不吃饭 & 狗=2+1 100%", row.getString("message"));
		assertEquals("12", row.getString("user_id"));
		assertEquals("138 0000", row.getString("phone"));
	}

	@Test
	public void serverRefusalsComeBackAsErrorCodeAndMessage() {
		NotificationApi api = NotificationApi.getInstance();
		api.addListener(listener);
		try {
			// A null user id, a blank message and a null phone: the server refuses this feedback.
			api.sendFeedback(null, " ", null);
			api.markNotificationRead("404");
		} finally {
			api.removeListener(listener);
		}
		// No wait is used, so this relies on both callbacks having run before the calls return.
		// 4901 and 4905 tell the feedback call apart from the read-mark call.
		assertEquals(Integer.valueOf(4901), codes.get(0));
		assertEquals(1, ResponseParser.getErrorCode(holders.get(0).name));
		assertNotNull(ResponseParser.getErrorMessage(holders.get(0).name));
		assertEquals(Integer.valueOf(4905), codes.get(1));
		assertEquals(1, ResponseParser.getErrorCode(holders.get(1).name));
		// The refused feedback leaves no row behind.
		assertEquals(0, StandInServer.state().table("feedback").size());
	}
}
