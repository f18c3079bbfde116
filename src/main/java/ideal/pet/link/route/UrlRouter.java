package ideal.pet.link.route;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvaNex.parser.ApiSigner;

import ideal.pet.BaseApplication;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.discovery.ui.ActiDetailNormalActivity;
import ideal.pet.discovery.ui.ActiDetailSendPicActivity;
import ideal.pet.discovery.ui.ActivityListsActivity;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.pet.shopping.ui.ShoppingGoodShow;
import ideal.pet.api.QueryParser;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlRouter {
    /**
     * Whether a link is one of the app's own pages (petapp.example or a subdomain), the only ones
     * that get the signed post.
     */
    public static boolean isAppPage(String url) {
        return ("." + Uri.parse(url).getHost()).endsWith(".petapp.example");
    }

    /**
     * Open as sign web page
     * @param act
     * @param url
     */
    private void openSignedWebView(Activity act, String url) {
        Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("menuenable", false);
        intent.putExtra("requestType",
                WebViewActivity.REQUEST_TYPE_POST);

        JSONObject jso = new JSONObject();
        try {
            jso.put("appid", "YOUR_APP_ID");
            jso.put("model", "activity");
            jso.put("action", "dairy_activity");
            JSONObject data = new JSONObject();
            data.put("user_id", BaseApplication.userId);
            // do the signing
            String sign = ApiSigner.signParams(jso, data);
            // put signed data into JSONObject for posting
            jso.put("data", data);
            jso.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", jso.toString());
        intent.putExtra("menuenable", false);
        act.startActivity(intent);
    }

	/**
	 * route to inner page according to URL
	 * @param url
	 */
	public void route(Activity act ,String url){
		Intent intent = new Intent();
		if (url == null || TextUtils.isEmpty(url)) {
			return;
		}
		// brands
		if (url.contains("brand.php") || url.contains("brands.php")) {
			String id = url.substring(url.indexOf("=") + 1);
			intent.setClass(act, ShoppingGoodShow.class);
			intent.putExtra("brand", id);
			act.startActivity(intent);
		}
		// category
		else	if(url.contains("category.php")){
			try{
				String id = url.substring(url.indexOf("=")+1);
				intent.setClass(act, ShoppingGoodShow.class);
				intent.putExtra("category", id);
				act.startActivity(intent);
			}catch(Exception e){

			}
		}
		// goods detail
		else if(url.contains("goods.php")){
			try{
				String id = url.substring(url.indexOf("=")+1);
				intent.setClass(act, ShoppingGoodDetailActivity.class);
				intent.putExtra("GOOD_ID", id);
				act.startActivity(intent);
			}catch(Exception e){

			}

		}
		// goods list, optionally filtered to promotions
		else if(url.contains("goods_list.php")){
			try{
				intent.setClass(act, ShoppingGoodShow.class);
				String id = url.substring(url.indexOf("=")+1);
				if(id.equals("promote"))
					intent.putExtra("filter_type", "is_promote");
				act.startActivity(intent);
			}catch(Exception e){

			}
		}
		// search: pass every query parameter on as an extra
		else if (url.contains("search.php")) {
			intent.setClass(act, ShoppingGoodShow.class);
			Map<String, String> query = QueryParser.parseQuery(url);
			Set<String> itr = query.keySet();
			for(String key: itr) {
				intent.putExtra(key, query.get(key));
			}
			act.startActivity(intent);
		}
		else if(url.contains("activitylist.php")){
			intent.setClass(act, ActivityListsActivity.class);
			act.startActivity(intent);
		}
		else if (url.contains("activity.php")) {
			Map<String, String> query = QueryParser.parseQuery(url);
			String type = query.get("type");
			String id = query.get("id");
			String activity_type = "";
			if (query.containsKey("activity_type")) {
				activity_type = query.get("activity_type");
			}
			Intent iii;
			if("sendpic".equalsIgnoreCase(type)){
				iii = new Intent(act,ActiDetailSendPicActivity.class);
			}
			else{
				iii = new Intent(act,ActiDetailNormalActivity.class);
				iii.putExtra("activity_type", activity_type);
			}
			iii.putExtra("activity_id", id);
			act.startActivity(iii);
		}
		// the signed post goes only to the app's own pages; other hosts open unsigned
		else if (url.contains("type=menwoobrowser") && isAppPage(url)) {
			openSignedWebView(act, url);
		}
		else{
			// open it in the in-app browser
			intent.setClass(act, WebViewActivity.class);
			intent.putExtra("web_url", url);
			act.startActivity(intent);
		}
	}
}
