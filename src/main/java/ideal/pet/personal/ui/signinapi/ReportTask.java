package ideal.pet.personal.ui.signinapi;

import com.welvaNex.SessionManager;

/**
 * Gives up the newbie offer, then signs in as SignInTask does, reporting to the callback when
 * there is one.
 */
class ReportTask implements Runnable {

  final SignInApiImpl api;
  final String key;
  final SignInApiImpl.Callback callback;

  ReportTask(SignInApiImpl api, String key, SignInApiImpl.Callback callback) {
    this.api = api;
    this.key = key;
    this.callback = callback;
  }

  @Override public void run() {
    new SessionManager().giveUpNewbie(key);
    if (callback != null) {
      new SignInTask(api, key, callback).run();
    }
  }
}
