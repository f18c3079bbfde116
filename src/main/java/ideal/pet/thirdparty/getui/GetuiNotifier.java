/*
 * Turns push payload broadcasts into system notifications and passes their text to registered
 * listeners. handleIntent decodes the payload, parses it into a Notification2 and stores some
 * message types in receivedMessages. If parsing yields null, it builds a system message from the
 * raw text. It then posts the result of buildNotification and calls the listeners for the types it
 * does not exclude. buildNotification picks the screen a tap opens from msg.type and msg.data, and
 * applies sound and vibration defaults from shared preferences. One shared instance comes from
 * getInstance; the notification manager and preferences are created on first use.
 */
package ideal.pet.thirdparty.getui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.welvaNex.parser.ApiSigner;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.activity.NotificationActivity;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.model.Article;
import ideal.pet.discovery.ui.ActiDetailNormalActivity;
import ideal.pet.discovery.ui.ActiDetailSendPicActivity;
import ideal.pet.discovery.ui.BlogDetailActivity;
import ideal.pet.api.JsonParser;
import ideal.pet.link.route.UrlRouter;
import ideal.pet.api.QueryParser;
import ideal.pet.model2.ActivityItem;
import ideal.pet.model2.BlogItem;
import ideal.pet.model.Notification2;
import ideal.pet.service.WebArticleActivity;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.pet.shopping.ui.ShoppingGoodShow;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This singleton takes control of the push notification, with a chance for others to handle the received messages.
 */
public class GetuiNotifier
{
	public static GetuiNotifier instance;
	/**
	 * addListener checks contains first, so a listener appears at most once.
	 */
	private ArrayList<PushListener> listeners = new ArrayList<PushListener>();
	/**
	 * Raw payload strings of the stored types, kept until clearReceivedMessages;
	 * getReceivedMessages returns this same list.
	 */
	private ArrayList<String> receivedMessages = new ArrayList<String>();
	/**
	 * Pre-incremented before each notify, so the first notification gets id 2 and each later one a
	 * new id, so an earlier notification is not replaced.
	 */
	private int notificationId = 1;
	/**
	 * Pre-incremented for each PendingIntent, so each notification gets its own request code; with
	 * a repeated code for the same activity the system could return an earlier PendingIntent with
	 * its old extras.
	 */
	private int requestCode = 1;
	private NotificationManagerCompat notificationManager;
    private SharedPreferences preferences;

	/**
	 * Receives the action code from the broadcast bundle and the raw payload string.
	 */
	public static interface PushListener
	{
		/**
		 * Callback when a push message is received
		 * @param message
		 */
		public void onPushMessage(int action, String message);
	}

	public static GetuiNotifier getInstance()
	{
		if (instance == null)
			instance = new GetuiNotifier();

		return instance;
	}


    /**
     * Builds an intent that opens WebViewActivity in POST mode. Its "data" extra is a JSON request
     * with fixed appid, model and action fields, a data object holding the current user id, and a
     * sign from ApiSigner. On a JSONException, the object is serialized with whatever fields were
     * set.
     */
    private Intent buildWebIntent(Context context, String url){
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("menuenable",false);
        intent.putExtra("requestType", WebViewActivity.REQUEST_TYPE_POST);

        JSONObject originJson = new JSONObject();

        try {
            originJson.put("appid", "YOUR_APP_ID");
            originJson.put("model", "activity");
            originJson.put("action", "dairy_activity");

            JSONObject data = new JSONObject();
            data.put("user_id", BaseApplication.userId);

            // Signing comes before data and sign are put in, so signParams receives originJson
            // without those two keys and the data object separately.
            String sign = ApiSigner.signParams(originJson,data);

            originJson.put("data", data);
            originJson.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("data", originJson.toString());
        intent.putExtra("menuenable",false);
        return intent;
    }

	Notification buildNotification(Context context, Notification2 msg)
	{
		// With a null msg, the resource title and empty content are used.
		String title = context.getString(R.string.notification_title);
		String content = "";
		if (msg != null)
		{
			title = msg.title;
			content = msg.content;
		}


		NotificationCompat.Builder b = new NotificationCompat.Builder(context);

        context.getApplicationContext().getPackageName();

		b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_dark))
			.setSmallIcon(R.drawable.menwoo_notification) //设置通知图标
			.setPriority(Notification.PRIORITY_DEFAULT)
            .setCategory(Notification.CATEGORY_MESSAGE)
                        //设置显示的大标题
			.setContentTitle(title)

                //设置通知在状态栏的显示的内容
			.setContentText(content);

            // The target depends on the type. For shop messages, the url in msg.data decides, and
            // the first matching file name wins: brand, category, goods, goods list, search,
            // otherwise a web page.
            Intent intent = new Intent();
            if (msg.type== Notification2.TYPE_SHOP_URL
                    || msg.type == Notification2.TYPE_SHOP_LINK) {
                try {
                    JSONObject js = new JSONObject(msg.data);
                    String url = js.getString("url");

                    if(url.contains("brands.php") || url.contains("brand.php")){
                        // Everything after the first '=' is taken as the value, e.g.
                        // "brand.php?id=7" gives "7"; with no '=' indexOf returns -1 and the whole
                        // url is used.
                        String brandname = url.substring(url.indexOf("=") + 1);

                        intent.setClass(context, ShoppingGoodShow.class);
                        intent.putExtra("brand", brandname);
                    }else if (url.contains("category.php")) {
                        try {
                            String category = url.substring(url.indexOf("=") + 1);

                            intent.setClass(context, ShoppingGoodShow.class);
                            intent.putExtra("category", category);
                        } catch (Exception e){
                        }
                    }else if (url.contains("goods.php")) {
                        try{
                            String category = url.substring(url.indexOf("=") + 1);

                            intent.setClass(context, ShoppingGoodDetailActivity.class);
                            // For "goods.php?id=42", the GOOD_ID extra is "42".
                            intent.putExtra("GOOD_ID", category);
                        }catch(Exception e){
                        }
                    }else if(url.contains("goods_list.php")){
                        try{
                            intent.setClass(context,ShoppingGoodShow.class);

                            String value = url.substring(url.indexOf("=") + 1 );

                            // Only the value "promote" adds a filter; any other value opens the
                            // list with no extra.
                            if (value.equals("promote")){
                                intent.putExtra("filter_type","is_promote");
                            }
                        }catch(Exception e){
                        }
                    }else if(url.contains("search.php")){
                        intent.setClass(context, ShoppingGoodShow.class);
                        // Each query parameter is copied as a string extra under its own key.
                        Map<String, String> mapRequest = QueryParser.parseQuery(url);

                        for(String key:mapRequest.keySet()){
                            intent.putExtra(key,mapRequest.get(key));
                        }
                    }else {
                        // Only URLs that carry type=menwoobrowser and that UrlRouter.isAppPage
                        // accepts get the signed POST intent; all others open as a plain web_url.
                        if(url.contains("type=menwoobrowser") && UrlRouter.isAppPage(url)){
                            intent = buildWebIntent(context,url);
                        }else{
                            intent.setClass(context, WebViewActivity.class);
                            intent.putExtra("web_url", url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.type == Notification2.TYPE_ARTICLE) {
                Article articleItem = JsonParser.parseArticle(msg.data);

                intent.setClass(context, WebArticleActivity.class);
                intent.putExtra("mArticleItem", articleItem);

            } else if (msg.type == Notification2.TYPE_ACTIVITY) {
                try {
                    JSONObject jsonobj = new JSONObject(msg.data);
                    // Two data shapes are handled. One gives activity_type and activity_id
                    // directly. The other is a full detail object parsed by JsonParser. Type
                    // "sendpic" (any case) or parsed type 4 opens ActiDetailSendPicActivity;
                    // anything else opens ActiDetailNormalActivity.
                    if (jsonobj.has("activity_type")) {
                        String acti_type = jsonobj.getString("activity_type");
                        String acti_id = jsonobj.getString("activity_id");
                        String type = jsonobj.getString("activity_type");

                        intent.putExtra("activity_id", acti_id);
                        intent.putExtra("activity_type", type);


                        if (acti_type.equalsIgnoreCase("sendpic")) {
                            intent.setClass(context, ActiDetailSendPicActivity.class);
                        } else {
                            intent.setClass(context, ActiDetailNormalActivity.class);
                        }
                    } else {
                        try {
                            JSONObject js = new JSONObject(msg.data);

                            ActivityItem activityItem = JsonParser.parseActivityDetail(js);

                            if (activityItem.type == 4) {
                                intent.setClass(context, ActiDetailSendPicActivity.class);
                            } else {
                                intent.setClass(context, ActiDetailNormalActivity.class);
                            }

                            intent.putExtra("activity_item", activityItem);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.type == Notification2.TYPE_BLOG) {
                    //parse the blog item

                    BlogItem blogItem = JsonParser.parseBlogInfo(msg.data);

                    // A blog that fails to parse opens MainActivity instead.
                    if (blogItem != null) {
                        intent.setClass(context, BlogDetailActivity.class);
                        intent.putExtra("blog_item", blogItem);
                        intent.putExtra("listid", 0);
                        intent.putExtra("from", "blog_all");
                    }else{
                        intent.setClass(context, MainActivity.class);
                    }
            }else {
                //SYSTEM
                intent.setClass(context, NotificationActivity.class);
            }
			// FLAG_IMMUTABLE keeps the extras chosen above fixed once the PendingIntent is handed
			// to the system.
			b.setContentIntent(PendingIntent.getActivity(context, ++requestCode, intent, PendingIntent.FLAG_IMMUTABLE));
			// Replaces the default priority set on the builder above.
			b.setPriority(Notification.PRIORITY_HIGH);
			if(Build.VERSION.SDK_INT>=21){
				b.setVibrate(new long[0]);
			}
			b.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			Notification notification = b.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Preferences are read on every build, so a change to "sound" or "vibrate" applies to
            // the next notification; both count as on when missing.
            if (preferences == null) {
                preferences = context.getSharedPreferences("setting_info ", Context.MODE_PRIVATE);
            }

            if (preferences.getBoolean("sound", true)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (preferences.getBoolean("vibrate", true)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

        return notification;
	}

	/**
	 * Expects the intent to carry extras. Only the payload action is handled; any other action
	 * does nothing.
	 */
	public void handleIntent(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		int action = bundle.getInt("action");

		switch (action)
		{
			// payload message
			case 10001 :
			{
				byte[] payload = bundle.getByteArray("payload");

				if (payload != null)
				{
					if (notificationManager == null)
						notificationManager = NotificationManagerCompat.from(context.getApplicationContext());

					// Decoded with the platform default charset.
					String content = new String(payload);

					Notification2 msg = JsonParser.parseNotification(content);
					// Unparseable content becomes a system message whose body is the raw text.
					if (msg == null)
					{
						msg = new Notification2();
						msg.type = Notification2.TYPE_SYSTEM;
						msg.title = context.getString(R.string.system_notification);
						msg.content = content;
					}

					// Blog, article and shop messages are not stored. Blog messages still reach
					// listeners below; article and shop messages reach neither.
					if ( msg.type != Notification2.TYPE_BLOG
                            && msg.type != Notification2.TYPE_ARTICLE
                            && msg.type != Notification2.TYPE_SHOP_URL
                            && msg.type != Notification2.TYPE_SHOP_LINK)
                    {
                        receivedMessages.add(content);
                    }

					// The notification is posted before any listener is called.
					notificationManager.notify(++notificationId, buildNotification(context, msg));

					if ( msg.type != Notification2.TYPE_ARTICLE
                            && msg.type != Notification2.TYPE_SHOP_URL
                            && msg.type != Notification2.TYPE_SHOP_LINK) {
                        // Listeners run on the caller's thread in the order they were added.
                        for (PushListener listener : listeners) {
                            listener.onPushMessage(action, content);
                        }
                    }
				}

				break;
			}
		}
	}

	public void addListener(PushListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}
	/**
	 * Returns the live list, so callers see later additions, and clearReceivedMessages empties it
	 * for them as well.
	 */
	public ArrayList<String> getReceivedMessages()
	{
		return receivedMessages;
	}

	public void removeListener(PushListener listener)
	{
		synchronized (listeners)
		{
			if (listeners.contains(listener))
				listeners.remove(listener);
		}
	}

	public void clearReceivedMessages()
	{
		receivedMessages.clear();
	}
}
