/*
 * Serializable pair of the day records and the sign-in status for the calendar, carried in a
 * Bundle from LoadCalendarTask to CalendarPresenter.
 */
package ideal.pet.personal.ui.signin;

import ideal.pet.model2.Record;

import java.io.Serializable;
import java.util.ArrayList;

public class SignInCalendar implements Serializable {
  private ArrayList<Record> days;
  private SignInStatus status;

  public SignInStatus getStatus() {
    return status;
  }

  public void setStatus(SignInStatus status) {
    this.status = status;
  }

  public void setDays(ArrayList<Record> days) {
    this.days = days;
  }

  public ArrayList<Record> getDays() {
    return days;
  }
}
