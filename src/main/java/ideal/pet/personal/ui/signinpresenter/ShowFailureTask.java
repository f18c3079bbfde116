/*
 * Main-thread delivery of a calendar load or sign-in failure: ends refresh, then gives the view
 * the error resource id or message.
 */
package ideal.pet.personal.ui.signinpresenter;

class ShowFailureTask implements Runnable {
  final CalendarPresenter presenter;
  final Object object;

  ShowFailureTask(CalendarPresenter presenter, Object object) {
    this.presenter = presenter;
    this.object = object;
  }

  @Override public void run() {
    presenter.view.onRefreshDone();
    presenter.view.onResult(object);
  }
}
