/*
 * Lets the user share a web page to WeChat chats, the WeChat timeline, QQ or Qzone from a grid
 * dialog. setShareContent stores the title, summary, image and link, and must come before
 * showShareDialog because the click handler reads those fields. The grid position picks the
 * target. A WeChat request is begun here and finished by WeChatShareTask through TaskExecutor,
 * which calls back into compressBitmap, getBitmapSize, appendTimestamp and wxApi. QQ and Qzone go
 * through a Tencent instance created on first use, and their results reach this object's
 * IUiListener methods as toasts.
 */
package ideal.pet.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import ideal.pet.R;
import ideal.pet.api.TaskExecutor;

import java.util.ArrayList;

public class ShareHelper implements AdapterView.OnItemClickListener, IUiListener {

	private Activity activity;
	private String title;
	private String summary;
	private String imageUrl;
	private String targetUrl;
	private GridView gridView;
	private AlertDialog dialog;
	private ShareBoardAdapter adapter;
	private ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
	private Tencent tencentApi;
	
	public ShareHelper(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * A bitmap smaller than the target on either side is first stretched to exactly outputWidth by
	 * outputHeight, each axis scaled separately, so its aspect ratio can change; a larger one
	 * keeps its size until the loop.
	 */
	final Bitmap compressBitmap(Bitmap bitmap, int outputWidth, int outputHeight){
		Bitmap result = bitmap;
		Matrix matrix = new Matrix();
		if (bitmap.getWidth() < outputWidth || bitmap.getHeight() < outputHeight) {
			float scale = (float)outputWidth / bitmap.getWidth();
			float scale1 = (float)outputHeight / bitmap.getHeight();
			matrix.postScale(scale, scale1);
			result = Bitmap.createBitmap(bitmap, 0,
                    0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// 32*1024 = 32768 bytes, while a 150x150 ARGB_8888 bitmap is 90000 bytes. The matrix is
		// reset on each pass, so each pass only shrinks the previous result by 0.9.
		while (getBitmapSize(result) > 32*1024) {
			// For a 1000x1000 ARGB_8888 bitmap of 4,000,000 bytes no stretch happens, and passes
			// continue until it is at most 32768 bytes, which for a square at 4 bytes per pixel
			// means at most 90x90.
			matrix.reset();
			matrix.postScale(0.9f, 0.9f);  
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
		}
        return result;
	}
	
	/**
	 * Gives a transaction id that differs per millisecond; null yields only the digits of
	 * System.currentTimeMillis.
	 */
	final String appendTimestamp(String original) {
		if (original == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return original + System.currentTimeMillis();
	}
	
	private void shareToQzone() {
		// The Tencent instance is created once and shared by shareToQq and shareToQzone.
		if (tencentApi == null) {
			tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		}
		Bundle params = new Bundle();  
		params.putInt("req_type", 1);  
		params.putString("title", title);                       // 标题  
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);                        
		ArrayList<String> imageUrls = new ArrayList<String>();  
		// Qzone takes the image as a one-element list under imageUrl, while shareToQq passes a
		// single string.
		imageUrls.add(imageUrl);  
		params.putStringArrayList("imageUrl", imageUrls);  
		tencentApi.shareToQzone(activity, params, this);
	}
	
	public long getBitmapSize(Bitmap bitmap){    
        // getByteCount exists only from API 12 on; row bytes times height gives the same pixel
        // byte count on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1){    
            return bitmap.getByteCount();    
        }    
        return bitmap.getRowBytes() * bitmap.getHeight();            
    }
	
	public void shareToQq() {
		if (tencentApi == null) {
			tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		}
		Bundle params = new Bundle();  
		params.putInt("req_type", 1);  
		params.putString("title", title);  
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);                        
		params.putString("imageUrl", imageUrl);  
		// Besides the fields shared with Qzone, QQ also receives the app name from resources.
		params.putString("appName", activity.getString(R.string.app_name));
		if (tencentApi == null)
			   Log.e("DevLog", "mTencent is null");
		tencentApi.shareToQQ(activity, params, this);
	}
	
	/**
	 * Package-private so that WeChatShareTask can send its request through the same registered
	 * instance.
	 */
	IWXAPI wxApi;
	
	public void setShareContent(String title, String summary,
			String imageUrl, String targetUrl) {
		this.title = title;
		this.summary = summary;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
	}
	
	public void shareToWechat(boolean shareToCircle, String title,
			String description, String imageUrl, String targetUrl, String messageId) {
		// The parameters override the stored fields, which is why onItemClick passes them
		// explicitly; messageId becomes the request transaction, and null makes the task generate
		// one.
		Log.e("DevLog", "share2wechat");
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
		}
		// A missing or outdated WeChat app ends the share with a toast before registration.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(activity, activity.getString(R.string.WXAppInstall_none), Toast.LENGTH_SHORT).show();
			return;
		} else if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(activity, activity.getString(R.string.WXASupportAPI_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// Registration runs on every share, after both checks have passed.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// A timeline share needs a WeChat API level of at least this constant; below it only a
		// toast is shown.
		if (shareToCircle && (wxApi.getWXAppSupportAPI() < 0x21020001)) { //微信朋友圈API 
			Toast.makeText(activity, R.string.share_error1, Toast.LENGTH_LONG).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = targetUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The title is set on the message later by the task, not here.
			msg.description = description;
			// The task sends the request; with no imageUrl it goes without a thumbnail.
			TaskExecutor.execute(new WeChatShareTask(this, imageUrl, msg, messageId, title, shareToCircle));
		}
	}

	public void showShareDialog() {
		// Items are added only on the first call, and their order must match the cases in
		// onItemClick.
		if (shareItems.size() == 0) {
			shareItems.add(new ShareItem(activity.getString(R.string.share_wechat), R.drawable.share_wechat));
			shareItems.add(new ShareItem(activity.getString(R.string.share_wechat_circle), R.drawable.share_wxcircle));
			shareItems.add(new ShareItem(activity.getString(R.string.share_qq), R.drawable.share_qq));
			shareItems.add(new ShareItem(activity.getString(R.string.share_share_qzone), R.drawable.share_qzone));
		}
		// The dialog, grid and adapter are built once and reused on later calls.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity)
			       .setNegativeButton(R.string.cancel, null)
			       .setTitle(R.string.share_to).create();
			gridView = (GridView) activity.getLayoutInflater().inflate(R.layout.shareboard, null);
			adapter = new ShareBoardAdapter(activity, shareItems);
			gridView.setOnItemClickListener(this);
			gridView.setAdapter(adapter);
			dialog.setView(gridView);
		}
		dialog.show();
	}

	/**
	 * These three callbacks report only QQ and Qzone results, because only the Tencent calls pass
	 * this object as their listener.
	 */
	@Override
	public void onCancel() {
		Toast.makeText(activity, activity.getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(Object arg0) {
		Toast.makeText(activity, activity.getString(R.string.share_succ), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(UiError arg0) {
		Toast.makeText(activity, activity.getString(R.string.share_error2), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (dialog != null) {
			// The dialog is closed before sharing starts, so any toast that follows shows without
			// it.
			dialog.dismiss();
		}
		switch (position) {
		case 0:
			shareToWechat(false, title, summary, imageUrl, targetUrl, null);
			break;
		case 1:
			// Timeline posts join the title and summary with a comma, so title Cat and summary
			// Cute give the title Cat,Cute.
			shareToWechat(true, title + "," + summary, summary, imageUrl, targetUrl, null);
			break;
		case 2:
			shareToQq();
			break;
		case 3:
			shareToQzone();
			break;
		default:
			Toast.makeText(activity, R.string.share_error, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
