package ideal.pet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import ideal.pet.chat.ChatTesting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The chat glue: a vet's closing message of a consultation ("##END##ID=<question>####<answer>")
 * uploads the answer, and the ended question is remembered for sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultEndTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void fresh() throws Exception {
		ChatTesting.fresh();
	}

	@After
	public void forget() {
		StandInServer.reset();
	}

	@Test
	public void closingMessageUploadsTheAnswer() throws Exception {
		StandInServer.reset();
		StandInServer.state().insert("chat_users", new JSONObject().put("username", "1001").put("password", "pw"));
		StandInServer.state().insert("consults", new JSONObject().put("questionid", "q7").put("status", 1));
		final boolean[] in = new boolean[1];
		EMChatManager.getInstance().login("1001", "pw", new EMCallBack() {
			@Override
			public void onSuccess() {
				in[0] = true;
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		EMChat.getInstance().setAppInited();
		for (int i = 0; i < 200 && !in[0]; i++) {
			Thread.sleep(50);
		}
		StandInServer.state().insert("chat_inbox", new JSONObject().put("to", "1001").put("delivered", false)
				.put("message", new JSONObject().put("msgId", "m1").put("from", "doctor_3").put("to", "1001").put("time", 1L)
						.put("type", "TXT").put("chatType", "Chat").put("attributes", new JSONObject())
						.put("body", new JSONObject().put("message", "##END##ID=q7####Keep the dog warm"))));

		SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("mTreat_share_status ", Context.MODE_PRIVATE);
		for (int i = 0; i < 200 && shared.getString("mQuestionid", null) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("q7", shared.getString("mQuestionid", null));
		assertEquals(2, shared.getInt("mStatus", 0));
		JSONObject consult = StandInServer.state().find("consults", "questionid", "q7");
		assertEquals(2, consult.getInt("status"));
		assertEquals("Keep the dog warm", consult.getString("answer"));
	}
}
