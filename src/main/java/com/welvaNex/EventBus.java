package com.welvaNex;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens registered for the shop's events, from their creation to their destruction.
 */
public class EventBus {
	private static EventBus instance;
	private final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<Object>();

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}
}
