package ideal.pet.personal.ui.parser;

import com.welvaNex.model2.CollectGoods;

import ideal.pet.api.JsonParser;
import ideal.pet.api.ResponseParser;
import ideal.pet.model2.Record;
import ideal.pet.personal.ui.signin.NewbieInfo;
import ideal.pet.personal.ui.signin.SignInCalendar;
import ideal.pet.personal.ui.signin.SignInStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers for the sign-in calendar and the newbie offer. The error code and message come from the
 * base parser ("errorcode"/"errormessage").
 */
public class PersonalJsonParser extends ResponseParser {

  /**
   * The newbie offer: {title, subtitle (the title image), content, buttonText, link, rewards:[goods]}.
   */
  public static NewbieInfo parseActivity(String content) throws JSONException {
    JSONObject jo = new JSONObject(content);
    NewbieInfo info = new NewbieInfo();
    info.setTitle(jo.optString("title"));
    info.setSubtitle(jo.optString("subtitle"));
    info.setContent(jo.optString("content"));
    info.setButtonText(jo.optString("buttonText"));
    info.setLink(jo.optString("link"));
    ArrayList<CollectGoods> rewards = new ArrayList<CollectGoods>();
    JSONArray ja = jo.optJSONArray("rewards");
    for (int i = 0; ja != null && i < ja.length(); i++) {
      CollectGoods goods = com.welvaNex.parser.ResponseParser.parseGoodsItem(ja.getJSONObject(i));
      if (goods != null) {
        rewards.add(goods);
      }
    }
    info.setRewards(rewards);
    return info;
  }

  /**
   * The sign-in calendar: content {status:{date, points, bonus, continuous_days, signin_days,
   * signindays, prize, title, tip, rule_url, integral, signin_status}, days:[rank rows {userid,
   * name, avatarSmall, total, rank}]}. Null when it doesn't parse.
   */
  public static SignInCalendar parseSignIn(String response) {
    try {
      JSONObject content = new JSONObject(response).getJSONObject("content");
      JSONObject so = content.getJSONObject("status");
      SignInStatus status = new SignInStatus();
      status.setDate(so.optString("date", null));
      status.setPoints(so.optInt("points"));
      status.setBonus(so.optInt("bonus"));
      status.setContinuousDays(so.optInt("continuous_days"));
      status.setSignInDays(so.optInt("signin_days"));
      status.setPrize(so.optString("prize"));
      status.setTitle(so.optString("title"));
      status.setTip(so.optString("tip"));
      status.setRuleUrl(so.optString("rule_url", null));
      status.setSigninStatus(so.optInt("signin_status"));
      status.setSigninDays(so.optInt("signindays"));
      status.setIntegral(so.optString("integral"));
      ArrayList<Record> days = new ArrayList<Record>();
      JSONArray ja = content.optJSONArray("days");
      for (int i = 0; ja != null && i < ja.length(); i++) {
        Record record = JsonParser.parseRankInfo(ja.getJSONObject(i));
        if (record != null) {
          days.add(record);
        }
      }
      SignInCalendar calendar = new SignInCalendar();
      calendar.setStatus(status);
      calendar.setDays(days);
      return calendar;
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }
}
