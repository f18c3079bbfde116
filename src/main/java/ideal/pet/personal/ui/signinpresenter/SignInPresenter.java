/*
 * Presenter for the newbie offer. onNewbieRequested posts a NewbieRequestTask to the main looper,
 * which shows loading and starts the load with this presenter as callback. onSuccess and onFailure
 * then post NewbieResultTask or HideLoadingTask back to the main thread.
 */
package ideal.pet.personal.ui.signinpresenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ideal.pet.personal.ui.signinapi.SignInApi;
import ideal.pet.personal.ui.signinapi.SignInApiImpl;
import ideal.pet.personal.ui.view.PersonalCallback;

public class SignInPresenter implements SignInApiImpl.Callback, ActionListener {

  private Handler handler;
  PersonalCallback view;

  SignInApi api;

  public SignInPresenter(PersonalCallback view) {
    this.view = view;
    api = new SignInApiImpl();
    handler = new Handler(Looper.getMainLooper());
  }

  @Override public void onSuccess(Bundle bundle) {
    handler.post(new NewbieResultTask(this, bundle));
  }

  /**
   * The error content is ignored, so every failure looks the same to the view.
   */
  @Override public void onFailure(Object object) {
    handler.post(new HideLoadingTask(this));
  }

  @Override public void onNewbieRequested(String key) {
    handler.post(new NewbieRequestTask(this, key));
  }

  @Override public void onSignInResult(Bundle bundle) { // do nothing

  }
}
