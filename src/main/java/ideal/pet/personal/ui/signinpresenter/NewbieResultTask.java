/*
 * Main-thread handler for a finished newbie load. It hides loading, then passes the NewbieInfo
 * stored under newBieData to the view when activity_exist is true, or shows the empty view
 * otherwise, including when the flag is absent.
 */
package ideal.pet.personal.ui.signinpresenter;

import android.os.Bundle;

import ideal.pet.personal.ui.signin.NewbieInfo;

class NewbieResultTask implements Runnable {

  final SignInPresenter presenter;
  final Bundle bundle;

  NewbieResultTask(SignInPresenter presenter, Bundle bundle) {
    this.presenter = presenter;
    this.bundle = bundle;
  }

  @Override public void run() {
    presenter.view.hideLoading();
    boolean activityExit = bundle.getBoolean("activity_exist", false);
    if (activityExit) {
      // Newbie info ok
      NewbieInfo newbieInfo = (NewbieInfo) bundle.getSerializable("newBieData");
      presenter.view.onInfoLoaded(newbieInfo);
    } else {
      // empty data  show EmptyView
      presenter.view.showEmptyView();
    }
  }
}
