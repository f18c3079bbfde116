package ideal.pet.chat;

import static com.welvaNex.Fresh.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;
import ideal.pet.ChatHelper;
import ideal.pet.api.CmdMessageSender;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.UserApi2;
import ideal.pet.community.model.AnswerInfo;
import ideal.pet.community.model.QuestionInfo;
import ideal.pet.data.ContactDao;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the chat and contact tests share: a new process, an account signed in to the app and to
 * chat (created on the chat server as the app's login does), waiting for background work, and
 * the texts a row shows.
 */
public final class ChatTesting {

	private ChatTesting() {
	}

	/** A new process: no singleton holds an earlier test's application, nobody is signed in. */
	public static void fresh() throws Exception {
		Fresh.process(SessionManager.class, UserApi2.class, PetInfoStore.class, ContactDao.class);
		// the chat helper keeps the preferences of the application that first wrote them
		ReflectionHelpers.setField(ChatHelper.getChatHelper(), "prefs", null);
		ReflectionHelpers.setField(ChatHelper.getChatHelper(), "prefsEditor", null);
		BaseApplication.setUserId("");
		BaseApplication.setCurrentUser(new UserInfo());
	}

	/** The app's session of this account, as after its login (chat aside). */
	public static void session(String id, String nick) {
		BaseApplication.setUserId(id);
		UserInfo user = new UserInfo();
		user.setPlaceName(id);
		user.setAddress(nick);
		BaseApplication.setCurrentUser(user);
		SessionManager.getInstance(RuntimeEnvironment.getApplication()).setToken(id);
	}

	/** The app's session and chat login of this account, made on the chat server if it is new. */
	public static void signIn(final String id, String nick) throws Exception {
		if (EMChatManager.getInstance().getCurrentUser() != null) {
			EMChatManager.getInstance().logout(null);
		}
		session(id, nick);
		try {
			EMChatManager.getInstance().createAccountOnServer(id, "YOUR_CHAT_PASSWORD");
		} catch (EaseMobException e) {
			// made by an earlier sign-in
		}
		final boolean[] in = new boolean[1];
		EMChatManager.getInstance().login(id, "YOUR_CHAT_PASSWORD", new EMCallBack() {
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
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return in[0];
			}
		});
	}

	/**
	 * Dr. Wang (1), signed in to chat, comments "Nice dog" on Dr. Li's (2) post b5 and answers Li's
	 * question q7 with "Keep her warm", as the app's screens send them.
	 */
	public static void commentAndAnswer(Context app) throws Exception {
		BlogItem post = new BlogItem();
		post.blogId = "b5";
		post.userId = "2";
		post.content = "My dog";
		CmdMessageSender.getInstance(app).sendCommentCmd(post, "2", "Dr. Wang", "/avatar/1s.jpg", "Nice dog", 1);
		QuestionInfo question = new QuestionInfo();
		question.id = "q7";
		question.userId = "2";
		question.info = "My cat sneezes";
		AnswerInfo answer = new AnswerInfo();
		answer.id = "a9";
		answer.userId = "1";
		answer.name = "Dr. Wang";
		answer.avatarSmall = "/avatar/1s.jpg";
		answer.content = "Keep her warm";
		answer.time = "2026-01-02 10:00:00";
		CmdMessageSender.getInstance(app).sendAnswerCmd(question, answer);
	}

	/** Waits until the signed-in account has sent all its messages to this user. */
	public static void sent(final String to) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (EMMessage message : EMChatManager.getInstance().getConversation(to).getAllMessages()) {
					if (message.status != EMMessage.Status.SUCCESS) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** The texts of the visible text views in a row. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The visible view under root that shows this text, or null. */
	public static TextView withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks this item of the menu the screen shows last (a dialog). */
	public static void choose(String item) {
		View view = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This account signs in to chat on another device (made on the chat server if it is new);
	 * returns that session's token.
	 */
	public static String otherDevice(String user) throws Exception {
		JSONObject account = new JSONObject().put("username", user).put("password", "YOUR_CHAT_PASSWORD");
		relay("/users", null, account);
		return relay("/login", null, account).getString("token");
	}

	/** The other device sends a text to this user. */
	public static void sendText(String token, String to, String text, String nick) throws Exception {
		JSONObject message = new JSONObject().put("msgId", "m" + System.nanoTime()).put("to", to).put("type", "TXT")
				.put("chatType", "Chat").put("attributes", new JSONObject().put("nick", nick))
				.put("body", new JSONObject().put("message", text));
		relay("/send", token, new JSONObject().put("message", message));
	}

	private static JSONObject relay(String path, String token, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://chat.standin.example" + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		if (token != null) {
			connection.setRequestProperty("Authorization", token);
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A small PNG picture in the app's files. */
	public static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
