package ideal.pet.personal.ui.signinapi;

import com.welvaNex.SessionManager;

/**
 * Fire-and-forget: calls giveUpNewbie and reports nothing back.
 */
class ReportTask implements Runnable {

  final SignInApiImpl api;
  final String key;

  ReportTask(SignInApiImpl api, String key) {
    this.api = api;
    this.key = key;
  }

  @Override public void run() {
    new SessionManager().giveUpNewbie(key);
  }
}
