/*
 * Finishes a WeChat web page share. It loads the image synchronously with ImageLoader and, when
 * the image is over 32768 bytes, shrinks it into a thumbnail through ShareHelper. It then attaches
 * the thumbnail to the message and sends the request through the helper's wxApi to a chat or to
 * the timeline.
 */
package ideal.pet.share;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import ideal.pet.thirdparty.WeChat.BitmapToBytes;

class WeChatShareTask implements Runnable {
	final ShareHelper helper;
	final String imageUrl; 
	final WXMediaMessage wxMessage; 
	final String transaction;
	final String title;
	final boolean timeline;
	
	WeChatShareTask(ShareHelper helper, String imageUrl, WXMediaMessage message, String transaction, String title, boolean timeline) {
		this.helper = helper;
		this.imageUrl = imageUrl; 
		this.wxMessage = message; 
		this.transaction = transaction;
		this.title = title;
		this.timeline = timeline;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		Bitmap tb = null; 
		try {
			// Any load failure is swallowed and leaves bitmap null.
			bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
		} catch (Exception e) { }
		if (bitmap != null) {
			Log.e("DevLog", "Bitmap size:" + helper.getBitmapSize(bitmap));
			// Only bitmaps over 32768 bytes are shrunk, toward 150x150 and then under the byte
			// limit.
			if (helper.getBitmapSize(bitmap) > 32*1024) {
				Log.d("DevLog", "!!!!!!!!!zoomBitmap!!!!!!!!!");
				tb = helper.compressBitmap(bitmap, 150, 150);
			}
			Bitmap thumbBmp = bitmap;
			if (tb != null) {
				thumbBmp = tb.copy(tb.getConfig(), true); //作为缩略图分享
			}
			Log.e("DevLog", "thumbBmp size:" + helper.getBitmapSize(thumbBmp));
			// Under 32768 bytes the thumbnail is encoded directly to PNG bytes; 32768 bytes or
			// more goes through setThumbImage.
			if (helper.getBitmapSize(thumbBmp) < 32*1024) {
				wxMessage.thumbData = BitmapToBytes.toPngBytes(thumbBmp, true);
			} else {
				wxMessage.setThumbImage(thumbBmp);	
			}
			thumbBmp.recycle();
			if (tb != null) {
				tb.recycle();
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		if (transaction != null) {
			req.transaction = transaction;  
		} else {
			// A null transaction becomes webpage followed by the current milliseconds.
			req.transaction = helper.appendTimestamp("webpage");	
		}
		req.message = wxMessage;
		// req.message refers to this same object, so setting the title after the assignment still
		// reaches the request.
		wxMessage.title = this.title;
		if (timeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		helper.wxApi.sendReq(req);
	}
}
