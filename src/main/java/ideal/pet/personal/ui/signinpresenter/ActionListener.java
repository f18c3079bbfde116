/*
 * Receives a request to load newbie info for a given id.
 */
package ideal.pet.personal.ui.signinpresenter;

public interface ActionListener {
  void onNewbieRequested(String eid);
}
