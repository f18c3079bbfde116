package com.welvaNex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: a new process for each test (the singletons that keep the previous test's
 * application are dropped), and a listener that keeps the replies by result code.
 */
public final class Fresh {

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

	/** Waits (up to ten seconds) until the background work of an earlier test has ended. */
	public static void quiet() throws InterruptedException {
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(TaskExecutor.class, "executor");
		for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(20);
		}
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
