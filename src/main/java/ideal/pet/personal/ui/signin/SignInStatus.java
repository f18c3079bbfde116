/*
 * Serializable sign-in state that CalendarPresenter reads to draw its seven-day timeline. It holds
 * two day counts in separate fields under near-identical names: signInDays, which the timeline
 * code reads, and signinDays, which its getter documents as the one shown on screen. Setting one
 * leaves the other unchanged.
 */
package ideal.pet.personal.ui.signin;

import java.io.Serializable;

public class SignInStatus implements Serializable {

  /**
   * Parsed as yyyy-MM-dd to anchor the timeline; null or any other format makes the timeline start
   * at the device's current date.
   */
  private String date = null;
  /**
   * Read as a flag: CalendarPresenter builds a timeline only when this is 1.
   */
  private int points;
  /**
   * Gift spacing in the short timeline. It is used there as a modulus, so it must be non-zero once
   * the loop passes the continuous-day count.
   */
  private int bonus;
  private int continuousDays;
  private int signInDays;
  private String prize;
  private String title;
  private String tip;
  private String ruleUrl;
  private int signinStatus;
  private String integral;
  private int signinDays;

  public SignInStatus() {
    bonus = 0;
  }

  public String getRuleUrl() {
    return ruleUrl;
  }

  public void setRuleUrl(String ruleUrl) {
    this.ruleUrl = ruleUrl;
  }

  /**
   * 1 when the user has signed in today.
   */
  public int getSigninStatus() {
    return signinStatus;
  }

  public void setSigninStatus(int signinStatus) {
    this.signinStatus = signinStatus;
  }

  /**
   * The user's points, shown as they come.
   */
  public String getIntegral() {
    return integral;
  }

  public void setIntegral(String integral) {
    this.integral = integral;
  }

  /**
   * Days signed in, shown on the screen.
   */
  public int getSigninDays() {
    return signinDays;
  }

  public void setSigninDays(int signinDays) {
    this.signinDays = signinDays;
  }

  public String getTip() {
    return tip;
  }

  public void setTip(String tip) {
    this.tip = tip;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getSignInDays() {
    return signInDays;
  }

  public void setSignInDays(int signInDays) {
    this.signInDays = signInDays;
  }

  public String getPrize() {
    return prize;
  }

  public void setPrize(String prize) {
    this.prize = prize;
  }

  public int getPoints() {
    return points;
  }

  public void setPoints(int points) {
    this.points = points;
  }

  public int getBonus() {
    return bonus;
  }

  public void setBonus(int bonus) {
    this.bonus = bonus;
  }

  public int getContinuousDays() {
    return continuousDays;
  }

  public void setContinuousDays(int continuousDays) {
    this.continuousDays = continuousDays;
  }
}
