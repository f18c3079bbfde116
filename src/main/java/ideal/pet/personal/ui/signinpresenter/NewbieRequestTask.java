/*
 * Posted to the main thread by SignInPresenter: shows loading, then starts the newbie load with
 * the presenter as callback.
 */
package ideal.pet.personal.ui.signinpresenter;

class NewbieRequestTask implements Runnable {

  final SignInPresenter presenter;
  final String key;

  NewbieRequestTask(SignInPresenter presenter, String key) {
    this.presenter = presenter;
    this.key = key;
  }

  @Override public void run() {
    presenter.view.showLoading(); // only in main thread
    presenter.api.loadNewbie(key, presenter);
  }
}
