/*
 * Drives the calendar screen. CalendarActions calls go to SignInApiImpl with this presenter as the
 * callback. Each result is posted to a main-looper Handler as a ShowCalendarTask, ShowFailureTask
 * or ShowSignInResultTask, so view methods run on the main thread. A successful load also builds a
 * seven-point timeline from the status when its points value is 1.
 */
package ideal.pet.personal.ui.signinpresenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ideal.pet.R;
import ideal.pet.personal.ui.signin.SignInCalendar;
import ideal.pet.personal.ui.signinapi.SignInApi;
import ideal.pet.personal.ui.signinapi.SignInApiImpl;
import ideal.pet.personal.ui.view.PersonalView;
import ideal.view.TimeLine.PointList;
import ideal.view.TimeLine.TimePoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarPresenter implements SignInApiImpl.Callback, CalendarActions {

  PersonalView view;

  private Handler handler;

  private SignInApi api;

  public CalendarPresenter(PersonalView view) {
    this.view = view;
    api = new SignInApiImpl();
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Adds seven TimePoints with indexes 0 to 6, typed 0 for the first, 1 for the last and 2 for
   * those between, each dated relative to the status date.
   */
  private void buildTimeline(PointList pointList, SignInCalendar sc) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Date today;
    try {
      today = format.parse(sc.getStatus().getDate());
    } catch (Exception e) {
      today = new Date();
    }
    SimpleDateFormat showFormat = new SimpleDateFormat("M.d");
    Calendar calendar = Calendar.getInstance();
    int days = sc.getStatus().getContinuousDays();
    // When signInDays is 0 the count drops by one; for example, continuousDays 3 gives days 2.
    if (sc.getStatus().getSignInDays() == 0) {
      days = days - 1;
    }

    if (days < 7) {
      for (int i = 0; i < 7; i++) {
        calendar.setTime(today);
        // Calendar is lenient by default, so a day past the end of the month rolls over; for
        // example, 30 Jan plus 3 gives 2 Feb.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + i);
        int label = 0;
        // Marks a gift on index days and on every bonus step after it; for example, days 2 with
        // bonus 2 marks indexes 2, 4 and 6. For i below days the modulus is never evaluated.
        if (i == days || (i >= days && (i - days) % sc.getStatus().getBonus() == 0)) {
          label = R.drawable.gift_label;
        }
        int type = 2;
        if (i == 0) {
          type = 0;
        } else if (i == 6) {
          type = 1;
        }
        TimePoint timepoint =
            new TimePoint(i, type, showFormat.format(calendar.getTime()), label);
        pointList.addPoint(timepoint);
      }
    } else {

      // For seven or more days, points 0 to 3 cover today to today+3 with no label. Points 4 to 6
      // then jump to today+days-1 through today+days+1; for example, days 10 gives offsets 9, 10
      // and 11. Point 5 gets the gift, and point 4 passes true as the last TimePoint argument.
      for (int i = 0; i < 7; i++) {

        int type = 2;
        if (i == 0) {
          type = 0;
        } else if (i == 6) {
          type = 1;
        }

        if (i < 4) {
          calendar.setTime(today);
          calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + i);
          pointList.addPoint(new TimePoint(i, type, showFormat.format(calendar.getTime()), 0));
        } else {
          calendar.setTime(today);
          calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + days - 1 + (
              i - 4));
          int dayLabel = 0;
          if (i == 5) {
            dayLabel = R.drawable.gift_label;
          }
          boolean today2 = false;
          if (i == 4) {
            today2 = true;
          }
          TimePoint timepoint =
              new TimePoint(i, type, showFormat.format(calendar.getTime()), dayLabel, today2);
          pointList.addPoint(timepoint);
        }
      }
    }
  }

  @Override public void onSuccess(Bundle bundle) {
    SignInCalendar siginInInfo = (SignInCalendar) bundle.getSerializable("siginInfo");
    if (siginInInfo != null) {
      PointList pointList = null;
      // Any other points value leaves the timeline null for the view.
      if (siginInInfo.getStatus().getPoints() == 1) {
        pointList = new PointList();
        buildTimeline(pointList, siginInInfo);
      }
      handler.post(new ShowCalendarTask(this, siginInInfo, pointList));
    }
  }

  /**
   * A null error is dropped, so nothing is posted.
   */
  @Override public void onFailure(Object object) {
    if (object != null) {
      handler.post(new ShowFailureTask(this, object));
    }
  }

  @Override public void loadCalendar(String key) {
    view.clearItems();
    api.loadCalendar(key, this);
  }

  @Override public void onSignInResult(Bundle bundle) {
    // do in main thread
    handler.post(new ShowSignInResultTask(this, bundle));
  }

  @Override public void signIn(String encryptedId) {
    api.signIn(encryptedId, this);
  }

  @Override public void reportAction(String key) {
    api.reportAction(key, this);
  }
}
