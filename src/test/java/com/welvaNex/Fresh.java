package com.welvaNex;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Test helpers: a new process for each test (the singletons that keep the previous test's
 * application are dropped), a listener that keeps the replies by result code, and what the
 * areas' tests share: the last toast's text, a list's row and a picture file.
 */
public final class Fresh {

	private static final Duration STEP = Duration.ofMillis(20);
	private static final List<String> POOLS = Arrays.asList("TaskExecutor", "easemob-standin", "OSSUpload");

	private Fresh() {
	}

	/** Drops the static "instance" (and BaseApplication's user) of the given classes, as a new process would have them. */
	public static void process(Class<?>... classes) throws Exception {
		quiet();
		for (Class<?> type : classes) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getName().equals("instance")) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/**
	 * Drops the folders that the app's FileProvider keeps from an earlier test: each test has its
	 * own data folders, where a process has one set.
	 */
	public static void fileFolders() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Waits until the app's background work (an earlier test's, or what an action started) has
	 * ended: each worker of the app's pool, of the chat stand-in and of the storage stand-in is
	 * back waiting for a task (one that has just been handed a task is not).
	 */
	public static void quiet() {
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (POOLS.contains(thread.getKey().getName()) && !Arrays.toString(thread.getValue()).contains("ThreadPoolExecutor.getTask")) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * The stand-in server forgets what was done, once that work has ended (quiet): a reply that
	 * came after the reset would fail, and its message would show in the next test.
	 */
	public static void resetServer() {
		quiet();
		StandInServer.reset();
	}

	/**
	 * Runs the main looper, its clock going on as the real one does, until the condition holds
	 * (the app's requests run on other threads), then once more for what the condition's work
	 * posted; fails after 15 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(STEP);
				if (condition.call()) {
					Shadows.shadowOf(Looper.getMainLooper()).idle();
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(STEP.toMillis());
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the last toast, a plain one or one with the app's toast view. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		if (view != null && view.findViewById(R.id.toast_tv) != null) {
			return ((TextView) view.findViewById(R.id.toast_tv)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The child view the list or grid shows for an adapter position (headers counted). */
	public static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A small JPEG in the app's cache folder, as the album holds one. */
	public static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Keeps the last reply of each result code. */
	public static final class Replies implements ResultCallback {
		public final Map<Integer, TaskHolder> byCode = new HashMap<Integer, TaskHolder>();

		@Override
		public synchronized void onResult(int code, TaskHolder holder) {
			byCode.put(code, holder);
		}

		public synchronized String body(int code) {
			TaskHolder holder = byCode.get(code);
			return holder == null ? null : holder.name;
		}
	}
}
