/*
 * Exercises UserApi, UserApi2 and TreatmentManager against StandInServer through a ResultCallback
 * that records every code and holder they report. Before each test the server is started and its
 * data reset, and the PetInfoStore singleton and the static ossClient are cleared; each test then
 * registers the users it needs. The tests read the result right after each call returns, so the
 * callbacks must arrive before the call returns. The listener is added around each block and
 * removed in finally, so no API instance keeps it.
 */
package ideal.pet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvaNex.Fresh;

import ideal.pet.model.PetRecord;
import ideal.pet.model.TreatmentInfo;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.model2.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The form-posting API classes against the stand-in server: registration and login codes, follows
 * as both users' figures show them, and consults paged newest first with their text intact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountApiTest {
	/**
	 * codes and holders grow in step, one entry each per callback, so the last index of each list
	 * belongs to the same result.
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
	private Context context;

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		Fresh.resetServer();
		// the store is a singleton; each test has a new application and data folder
		Field instance = PetInfoStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The static uploader client is cleared too, so the next call finds none left from an
		// earlier test's application.
		AbstractOssUploader.ossClient = null;
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Asserts that the newest reported code is the given one and returns its holder; with nothing
	 * reported yet, get(-1) throws IndexOutOfBoundsException.
	 */
	private TaskHolder last(int code) {
		assertEquals(Integer.valueOf(code), codes.get(codes.size() - 1));
		return holders.get(holders.size() - 1);
	}

	/**
	 * Registers with password pw1, and the listener is attached only for that one call.
	 */
	private void register(String id, String name) {
		UserApi api = UserApi.createOssService(context);
		api.addListener(listener);
		try {
			api.register(id, name, "pw1", "", false, null);
		} finally {
			api.removeListener(listener);
		}
	}

	@Test
	public void registrationAndLoginAnswerWithTheirCodes() throws Exception {
		register("13800000001", "Mimi");
		// Both registrations are reported under code 63: the first holder's name is "400", and a
		// second registration with the same phone gives "406".
		assertEquals("400", last(63).name);
		register("13800000001", "Mimi");
		assertEquals("406", last(63).name);

		UserApi api = UserApi.createOssService(context);
		api.addListener(listener);
		try {
			// The wrong password is reported as 65 and the right one as 64; after that,
			// PetInfoStore holds the registered id and nickname.
			api.loginAndStore("13800000001", "wrong");
			last(65);
			api.loginAndStore("13800000001", "pw1");
			last(64);
		} finally {
			api.removeListener(listener);
		}
		UserInfo stored = PetInfoStore.getInstance(context).getUserInfo();
		assertEquals("13800000001", stored.getUserId());
		assertEquals("Mimi", stored.getNickname());
	}

	@Test
	public void followingShowsInBothUsersFigures() throws Exception {
		register("11", "Mimi");
		register("12", "Bobo");
		UserApi2 api = UserApi2.createOssService(context);
		api.addListener(listener);
		try {
			// User 11 follows 12. Asked with ("12", "11"), the figures show 1 fan and is_concern
			// 1. Asked the other way round, they show 1 related and is_concern 0, and fetchFans
			// lists 11 first among 12's fans.
			api.postConcern("11", "12");
			assertEquals(0, ResponseParser.getErrorCode(last(255).name));
			api.getUserOtherInfo("12", "11");
			OtherUserInfo followed = JsonParser.parseOtherUserInfo(new JSONObject(last(260).name).getString("content"));
			assertEquals("1", followed.fanCount);
			assertEquals("1", followed.isConcern);
			api.getUserOtherInfo("11", "12");
			OtherUserInfo follower = JsonParser.parseOtherUserInfo(new JSONObject(last(260).name).getString("content"));
			assertEquals("1", follower.relatedNum);
			assertEquals("0", follower.isConcern);
			api.fetchFans("12", 1, 10);
			assertEquals("11", JsonParser.parseUserList(new JSONObject(last(253).name).getString("content")).get(0).getUserId());

			api.deleteConcern("11", "12");
			assertEquals(0, ResponseParser.getErrorCode(last(256).name));
			// A second unfollow of the same pair gives a non-zero error code, and the fan count is
			// back at 0.
			api.deleteConcern("11", "12");
			assertNotEquals(0, ResponseParser.getErrorCode(last(256).name));
			api.getUserOtherInfo("12", "11");
			assertEquals("0", JsonParser.parseOtherUserInfo(new JSONObject(last(260).name).getString("content")).fanCount);
		} finally {
			api.removeListener(listener);
		}
	}

	@Test
	public void consultsArePagedNewestFirstAndKeepTheirText() {
		register("21", "Mimi");
		TreatmentManager api = TreatmentManager.createOssService(context);
		api.addListener(listener);
		try {
			// The detail text mixes non-ASCII characters with &, % and +, all of which a form body
			// has to encode, and it must come back unchanged.
			api.sendTreatment("21", "", 1, 0, "3", "4.5", "Corgi", "", "吐了 & 不吃 100% +1", 0);
			TreatmentInfo sent = JsonParser.parseTreatment(last(56).name);
			assertEquals("吐了 & 不吃 100% +1", sent.detail);
			assertEquals("Corgi", sent.bloodType);
			// With these 16 there are 17 consults in all. Page (0, 15) holds q16 down to q2, and
			// page (15, 15) holds the remaining 2: q1 and then the first consult, whose dateTime
			// is set.
			for (int i = 1; i <= 16; i++) {
				api.sendTreatment("21", "", 0, 1, "2", "3", "Cat", "", "q" + i, 0);
			}
			api.fetchTreatmentList("21", 0, 15);
			ArrayList<PetRecord> first = JsonParser.parseQuestionList(last(57).name);
			api.fetchTreatmentList("21", 15, 15);
			ArrayList<PetRecord> second = JsonParser.parseQuestionList(last(57).name);
			assertEquals(15, first.size());
			assertEquals("q16", first.get(0).content);
			assertEquals(2, second.size());
			assertEquals("吐了 & 不吃 100% +1", second.get(1).content);
			assertTrue(second.get(1).dateTime.length() > 0);
		} finally {
			api.removeListener(listener);
		}
	}
}
