/*
 * Main-thread delivery of a SignInTask result. Code 412 with a NewbieInfo goes to onActivityInfo.
 * Every other case, meaning codes 0 and 411 and a 412 without newbie data, goes to onItemChanged
 * with the code and the SignInReward read from signinSuccData.
 */
package ideal.pet.personal.ui.signinpresenter;

import android.os.Bundle;

import ideal.pet.personal.ui.signin.NewbieInfo;
import ideal.pet.personal.ui.signin.SignInReward;

class ShowSignInResultTask implements Runnable {
  final CalendarPresenter presenter;
  final Bundle bundle;

  ShowSignInResultTask(CalendarPresenter presenter, Bundle bundle) {
    this.presenter = presenter;
    this.bundle = bundle;
  }

  @Override public void run() {
    int errorCode = bundle.getInt("errorcode");
    NewbieInfo newbieInfo = (NewbieInfo) bundle.getSerializable("newbieInfo");
    if (errorCode == 412 && newbieInfo != null) {
      presenter.view.onActivityInfo(newbieInfo);
    } else {
      presenter.view.onItemChanged(errorCode,
          (SignInReward) bundle.getSerializable("signinSuccData"));
    }
  }
}
