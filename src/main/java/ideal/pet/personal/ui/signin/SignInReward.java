/*
 * Result of a successful sign-in, set once in the constructor: days signed in, points earned, and
 * an activity that SignInTask leaves null when the reply has none.
 */
package ideal.pet.personal.ui.signin;

import ideal.pet.model.ActivityInfo;

import java.io.Serializable;

public class SignInReward implements Serializable{
  private ActivityInfo activity = null;
  private int days = 0;
  private int points = 0;

  public SignInReward(int days, int points, ActivityInfo activity) {
    this.days = days;
    this.points = points;
    this.activity = activity;
  }

  public int getDays() {
    return days;
  }

  public int getPoints() {
    return points;
  }

  public ActivityInfo getActivity() {
    return activity;
  }
}
