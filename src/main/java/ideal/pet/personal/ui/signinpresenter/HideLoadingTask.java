/*
 * Main-thread step for any newbie load failure: hides the loading indicator, then shows the
 * failure view.
 */
package ideal.pet.personal.ui.signinpresenter;

class HideLoadingTask implements Runnable {

  final SignInPresenter presenter;

  HideLoadingTask(SignInPresenter presenter) {
    this.presenter = presenter;
  }

  @Override public void run() {
    presenter.view.hideLoading();
    presenter.view.showFailView();
  }
}
