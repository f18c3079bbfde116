package ideal.pet.cache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvaNex.model2.ShopRecord;

import ideal.pet.api.CacheUtil;
import ideal.pet.api.TaskExecutor;
import ideal.pet.model.AdItem;
import ideal.pet.model2.BlogItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The lists last loaded from the server, kept in the cache folder so a screen can show them
 * before the network answers. Ads are kept per slot (0 splash, 1 banner, 2 category, 3 rank
 * category, 4 main bar, 5 and 6 shop), blogs per list type, shop categories per slot.
 */
public class CacheManager {
	private final Context context;

	public CacheManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void saveAd(AdItem item, int slot) {
		ArrayList<AdItem> items = new ArrayList<AdItem>();
		items.add(item);
		saveAds(items, slot);
	}

	public void saveAds(ArrayList<AdItem> items, int slot) {
		write("ads_" + slot, items);
	}

	/** The ads kept for the slot, or null when none are. */
	@SuppressWarnings("unchecked")
	public ArrayList<AdItem> loadAds(int slot) {
		return (ArrayList<AdItem>) read("ads_" + slot);
	}

	public void deleteAds(int slot) {
		new File(context.getCacheDir(), "ads_" + slot).delete();
	}

	public void saveBlogs(ArrayList<BlogItem> blogs, String type) {
		write("blogs_" + type, blogs);
	}

	/** The blogs kept for the list type, or null when none are. */
	@SuppressWarnings("unchecked")
	public ArrayList<BlogItem> loadBlogs(String type) {
		return (ArrayList<BlogItem>) read("blogs_" + type);
	}

	public void saveCategories(ArrayList<ShopRecord> categories, int slot) {
		write("categories_" + slot, categories);
	}

	/** The shop categories kept for the slot, or null when none are. */
	@SuppressWarnings("unchecked")
	public ArrayList<ShopRecord> loadCategories(int slot) {
		return (ArrayList<ShopRecord>) read("categories_" + slot);
	}

	/** Asks whether to empty the app's caches, and empties them in the background on yes. */
	public void showClearCacheDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("缓存已超过500M，是否清理？")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								CacheUtil.clearCache(context);
							}
						});
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private synchronized void write(String name, Object list) {
		File file = new File(context.getCacheDir(), name);
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(list);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}

	private synchronized Object read(String name) {
		File file = new File(context.getCacheDir(), name);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
