/*
 * Calendar screen actions triggered by the view, each keyed by an id string.
 */
package ideal.pet.personal.ui.signinpresenter;

public interface CalendarActions {
  void loadCalendar(String eid);

  void signIn(String eid);

  void reportAction(String eid);
}
