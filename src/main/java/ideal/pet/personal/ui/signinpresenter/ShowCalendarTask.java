/*
 * Main-thread delivery of a loaded calendar: ends the view's refresh state, then hands the view
 * the SignInCalendar and the timeline, which is null unless the status points value is 1.
 */
package ideal.pet.personal.ui.signinpresenter;

import ideal.pet.personal.ui.signin.SignInCalendar;
import ideal.view.TimeLine.PointList;

class ShowCalendarTask implements Runnable {

  final CalendarPresenter presenter;
  final SignInCalendar calendar;
  final PointList timeline;

  ShowCalendarTask(CalendarPresenter presenter, SignInCalendar calendar, PointList timeline) {
    this.presenter = presenter;
    this.calendar = calendar;
    this.timeline = timeline;
  }

  @Override public void run() {
    presenter.view.onRefreshDone();
    presenter.view.onSignInInfo(calendar, timeline);
  }
}
