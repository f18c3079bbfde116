/*
 * Stand-in for the chat UI kit's picture cache (absent demo helper of the chat SDK): decoded chat
 * pictures by path, in memory, least recently used out first.
 */
package com.easemob.hx.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {
	private static final ImageCache instance = new ImageCache();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static ImageCache getInstance() {
		return instance;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}
}
