/*
 * Runnable handed to TaskExecutor that signs in for a key and reads the reply's errorcode. Codes
 * 0, 411 and 412 count as results: the Bundle carries the code plus either the NewbieInfo (for 412
 * with newbieInfo) or a SignInReward built from signindata and the optional activity, and it goes
 * to onSignInResult. Any other code, an absent reply or a JSONException goes to onFailure.
 */
package ideal.pet.personal.ui.signinapi;

import android.os.Bundle;

import ideal.pet.R;
import ideal.pet.api.JsonParser;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.ActivityInfo;
import ideal.pet.personal.ui.parser.PersonalJsonParser;
import ideal.pet.personal.ui.signin.NewbieInfo;
import ideal.pet.personal.ui.signin.SignInReward;

import org.json.JSONException;
import org.json.JSONObject;

class SignInTask implements Runnable {

  final SignInApiImpl api;
  final String key;
  final SignInApiImpl.Callback callback;

  SignInTask(SignInApiImpl api, String key, SignInApiImpl.Callback callback) {
    this.api = api;
    this.key = key;
    this.callback = callback;
  }

  @Override public void run() {
    TaskHolder th = api.client.signIn(key);
    // Only null is caught here; an empty reply fails in the JSONObject constructor and reaches
    // onFailure through the catch.
    if (th == null || th.name == null) {
      callback.onFailure(R.string.loading_fail);
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(th.name);
      int errorCode = jsonObject.getInt("errorcode");
      if (errorCode == 0 || errorCode == 411 || errorCode == 412) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorcode", errorCode);
        // A 412 without newbieInfo takes the reward branch, so it still needs signindata.
        if (jsonObject.has("newbieInfo") && errorCode == 412) {
          NewbieInfo newbieInfo =
              PersonalJsonParser.parseActivity(jsonObject.getString("newbieInfo"));
          bundle.putSerializable("newbieInfo", newbieInfo);
        } else {
          //sign in succ
          JSONObject obj = jsonObject.getJSONObject("signindata");
          // A missing signindata, signindays or signinpoints throws JSONException, which turns the
          // result into a loading_fail failure.
          int signInDays = obj.getInt("signindays");
          int points = obj.getInt("signinpoints");
          ActivityInfo activity =
              (jsonObject.has("activity")) ? JsonParser.parseActivityInfo(jsonObject.getString("activity")) : null;
          SignInReward sr = new SignInReward(signInDays, points, activity);
          bundle.putSerializable("signinSuccData", sr);
        }
        callback.onSignInResult(bundle);
      } else {
        //sign in fail
        callback.onFailure(PersonalJsonParser.getErrorMessage(th.name));
      }
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onFailure(R.string.loading_fail);
    }
  }
}
