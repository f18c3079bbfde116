/*
 * Runnable handed to TaskExecutor that fetches newbie-offer JSON for a key. When the reply parses,
 * it calls onSuccess with activity_exist false if the top level lacks newbieInfo, or with
 * activity_exist true plus newbie_status and the parsed NewbieInfo under newBieData. An empty
 * reply or a JSONException goes to onFailure with loading_fail.
 */
package ideal.pet.personal.ui.signinapi;

import android.os.Bundle;
import android.text.TextUtils;

import ideal.pet.R;
import ideal.pet.api.TaskHolder;
import ideal.pet.personal.ui.parser.PersonalJsonParser;
import ideal.pet.personal.ui.signin.NewbieInfo;

import org.json.JSONException;
import org.json.JSONObject;

class LoadNewbieTask implements Runnable {
  final SignInApiImpl api;
  final String key;
  final SignInApiImpl.Callback callback;

  LoadNewbieTask(SignInApiImpl api, String key, SignInApiImpl.Callback callback) {
    this.api = api;
    this.key = key;
    this.callback = callback;
  }

  @Override public void run() {
    TaskHolder th = api.client.getNewbieInfo(key);
    if (th == null || TextUtils.isEmpty(th.name)) {
      callback.onFailure(R.string.loading_fail);
    } else {
      Bundle bundle = new Bundle();
      try {
        JSONObject jsonObject = new JSONObject(th.name);
        if (jsonObject.has("newbieInfo")) {
          bundle.putBoolean("activity_exist", true);
          // getInt throws when newbie_status is missing or not convertible to an int, so a reply
          // that has newbieInfo but no status ends in onFailure.
          int newbieStatus = jsonObject.getInt("newbie_status");
          bundle.putInt("newbie_status", newbieStatus);
          NewbieInfo newbieInfo = PersonalJsonParser.parseActivity(jsonObject.getString("newbieInfo"));
          newbieInfo.setEnabled((newbieStatus == 1));
          // This key must match the one NewbieResultTask reads.
          bundle.putSerializable("newBieData",
              newbieInfo);
        } else {
          bundle.putBoolean("activity_exist", false);
        }
        callback.onSuccess(bundle);
      } catch (JSONException e) {
        e.printStackTrace();
        callback.onFailure(R.string.loading_fail);
      }
    }
  }
}
