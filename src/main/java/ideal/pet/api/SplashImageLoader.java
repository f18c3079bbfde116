/*
 * Caches the splash ad from a server reply and shows its image later. cacheSplash reads the
 * "splashInfo" object into an AdItem and saves it in ad slot 0. It then downloads the image once
 * into the external cache, under the MD5 of the image URL; no item or bad JSON deletes slot 0
 * instead. loadCachedImage builds the same path from a URL and shows the file if it decodes.
 */
package ideal.pet.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.cache.CacheManager;
import ideal.pet.model.AdItem;
import ideal.pet.thirdparty.WeChat.Md5Helper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashImageLoader {
	public void cacheSplash(Context context, String result) {
		CacheManager cache = new CacheManager(context);

		try {
			JSONObject json = new JSONObject(result);
			json = json.getJSONObject("splashInfo");
			AdItem item = JsonParser.parseAdInfo(json);
			if (item != null) {
				// DB: Ad表
				cache.saveAd(item, 0);
				String cacheFile = context.getExternalCacheDir() + "/" + Md5Helper.md5(item.imageUrl, null);

				if (ImageUrls.fileExists(cacheFile)) {
					return;
				}

				// SD：启动页图片文件
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(item.imageUrl);
				if (bitmap == null) {
					return;
				}

				ImageUrls.saveBitmap(cacheFile, bitmap);
				bitmap.recycle();

				return;
			}
			
			cache.deleteAds(0);
		} catch (JSONException e) {
			e.printStackTrace();
			cache.deleteAds(0);
		}
	}
	
	public void loadCachedImage(Context context, String url, ImageView imageView) {
		String cacheFile = context.getExternalCacheDir() + "/" + Md5Helper.md5(url, null);
		File file = new File(cacheFile);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(cacheFile);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
