package com.welvaNex;

import java.util.ArrayList;

/**
 * The shop's registry of screens that listen for shop events while they exist.
 */
public class EventBus {
	private static EventBus instance;
	private final ArrayList<Object> subscribers = new ArrayList<Object>();

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}
}
