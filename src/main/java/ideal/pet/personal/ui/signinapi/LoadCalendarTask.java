/*
 * Runnable handed to TaskExecutor that fetches the sign-in calendar for a key through the api's
 * client. It answers through either onSuccess, with the parsed SignInCalendar, or onFailure, with
 * the loading_fail string id or the server's error message.
 */
package ideal.pet.personal.ui.signinapi;

import android.os.Bundle;
import android.text.TextUtils;

import ideal.pet.R;
import ideal.pet.api.TaskHolder;
import ideal.pet.personal.ui.parser.PersonalJsonParser;
import ideal.pet.personal.ui.signin.SignInCalendar;

class LoadCalendarTask implements Runnable {

  final SignInApiImpl api;
  final String key;
  final SignInApiImpl.Callback callback;

  LoadCalendarTask(SignInApiImpl api, String key, SignInApiImpl.Callback callback) {
    this.api = api;
    this.key = key;
    this.callback = callback;
  }

  @Override public void run() {
    TaskHolder th = api.client.getSigninInfo(key);
    if (th == null || TextUtils.isEmpty(th.name)) {
      callback.onFailure(R.string.loading_fail);
    } else if (PersonalJsonParser.getErrorCode(th.name) == 0) {
      SignInCalendar calendar = PersonalJsonParser.parseSignIn(th.name);
      if (calendar != null) {
        Bundle bundle = new Bundle();
        // This key must match the one CalendarPresenter.onSuccess reads.
        bundle.putSerializable("siginInfo", calendar);
        callback.onSuccess(bundle);
      } else {
        callback.onFailure(R.string.loading_fail);
      }
    } else {
      callback.onFailure(PersonalJsonParser.getErrorMessage(th.name));
    }
  }
}
