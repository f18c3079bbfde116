/*
 * Starts each request as a task on TaskExecutor and passes itself, so the task can reach the
 * shared client field as well as the given callback. loadCalendar, signIn and loadNewbie do
 * nothing when the callback is null.
 */
package ideal.pet.personal.ui.signinapi;

import android.os.Bundle;

import ideal.pet.api.SigninApi;
import ideal.pet.api.TaskExecutor;

public class SignInApiImpl implements SignInApi {

  SigninApi client = new SigninApi();

  @Override public void loadCalendar(String name, Callback callback) {
    if (callback != null) {
      TaskExecutor.execute(new LoadCalendarTask(this, name, callback));
    }
  }

  @Override public void signIn(String name, Callback callback) {
    if (callback != null) {
      TaskExecutor.execute(new SignInTask(this, name, callback));
    }
  }

  /**
   * This runs even with a null callback; the sign-in that follows the give-up reports only to a
   * callback.
   */
  @Override public void reportAction(String name, Callback callback) {
    TaskExecutor.execute(new ReportTask(this, name, callback));
  }

  @Override public void loadNewbie(String name, Callback callback) {
    if (callback != null) {
      TaskExecutor.execute(new LoadNewbieTask(this, name, callback));
    }
  }

  /**
   * onSuccess answers calendar and newbie loads, and onSignInResult answers sign-ins. onFailure
   * receives either a string resource id or the server's error message.
   */
  public interface Callback {
    void onSuccess(Bundle bundle);

    void onFailure(Object error);

    void onSignInResult(Bundle bundle);
  }

}
