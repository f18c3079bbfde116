/*
 * Stand-in for the short-video SDK's recording (no served package): the recorded parts and their
 * total length.
 */
package com.yixia.camera.model;

import java.util.ArrayList;
import java.util.List;

public class MediaObject {

	/** One recorded part; remove marks it for deletion. */
	public static class MediaPart {
		public int duration;
		public boolean remove;

		public int getDuration() {
			return duration;
		}
	}

	private final List<MediaPart> mediaParts = new ArrayList<MediaPart>();

	public List<MediaPart> getMediaParts() {
		return mediaParts;
	}

	/** The length of all parts in milliseconds. */
	public int getDuration() {
		int total = 0;
		for (MediaPart part : mediaParts) {
			total += part.getDuration();
		}
		return total;
	}
}
