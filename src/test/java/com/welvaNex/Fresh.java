package com.welvaNex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;

/**
 * Test helpers: a new process for each test (the singletons that keep the previous test's
 * application are dropped), and a listener that keeps the replies by result code.
 */
public final class Fresh {

	private Fresh() {
	}

	/** Drops the static "instance" (and BaseApplication's user) of the given classes, as a new process would have them. */
	public static void process(Class<?>... classes) throws Exception {
		for (Class<?> type : classes) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getName().equals("instance")) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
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
