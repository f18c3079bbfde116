package ideal.pet.data;

import android.content.Context;

import ideal.pet.net.HttpUtils;
import ideal.pet.net.NameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The consult service's calls that the ask-a-vet home and the consult lists make, on the
 * consult host beside TreatmentManager's. Each call runs on the caller's thread, is tried twice,
 * and hands its URL-decoded body (or null when both tries fail) to every listener with its type:
 * 60 all consults, 63 answered consults by category, 65 the doctors, 66 a consult ended ("400"),
 * 67 the user's open consult.
 */
public class DataManager {
	private static final String HOST = "http://api.petservice.example/petapp/";
	private static DataManager instance;
	private final CopyOnWriteArrayList<BlogResponseListener> listeners = new CopyOnWriteArrayList<BlogResponseListener>();

	public static DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void addListener(BlogResponseListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(BlogResponseListener listener) {
		listeners.remove(listener);
	}

	public void loadHistoryTreats(int index, int size) {
		get(60, HOST + "treatmentAll.php?index=" + index + "&size=" + size);
	}

	public void loadArticles(int index, int size) {
		get(63, HOST + "treatmentArticles.php?index=" + index + "&size=" + size);
	}

	public void loadDoctors() {
		get(65, HOST + "doctorInfo.php");
	}

	public void loadDoctorInfo(String userid) {
		get(67, HOST + "getTreatmentingNew.php?userid=" + userid);
	}

	public void endConsult(String questionid, String answer, int status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("questionid", questionid));
		params.add(new NameValuePair("answer", answer));
		params.add(new NameValuePair("status", String.valueOf(status)));
		String body = null;
		for (int i = 0; i < 2 && body == null; i++) {
			try {
				body = HttpUtils.postList(HOST + "answerTreatment.php", params);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		notifyListeners(66, body);
	}

	private void get(int type, String url) {
		String body = null;
		for (int i = 0; i < 2 && body == null; i++) {
			try {
				body = HttpUtils.get(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		notifyListeners(type, body);
	}

	private void notifyListeners(int type, String body) {
		BlogResponse response = null;
		if (body != null) {
			try {
				response = new BlogResponse(URLDecoder.decode(body, "utf-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				response = new BlogResponse(body);
			}
		}
		for (BlogResponseListener listener : listeners) {
			listener.onResponse(type, response);
		}
	}
}
