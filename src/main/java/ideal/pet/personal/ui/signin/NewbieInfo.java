/*
 * Serializable holder for one newbie offer as parsed from the server: title, subtitle, content,
 * button text, link and reward goods, plus an enabled flag. Being Serializable lets LoadNewbieTask
 * and SignInTask put it into a Bundle for the presenters.
 */
package ideal.pet.personal.ui.signin;

import com.welvaNex.model2.CollectGoods;

import java.io.Serializable;
import java.util.ArrayList;

public class NewbieInfo implements Serializable {
  /**
   * Starts true; LoadNewbieTask overwrites it with newbie_status == 1, so a status of 0 yields
   * false.
   */
  private boolean enabled = true;
  private ArrayList<CollectGoods> rewards = null;
  private String title = null;
  private String subtitle = null;
  private String content = null;
  private String buttonText = null;
  private String link = null;

  public void setTitle(String s) {
    title = s;
  }

  /**
   * Keeps the caller's list itself, so later changes to that list show here.
   */
  public void setRewards(ArrayList<CollectGoods> al) {
    rewards = al;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getLink() {
    return link;
  }

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }

  public ArrayList<CollectGoods> getRewards() {
    return rewards;
  }

  public void setLink(String link) {
    this.link = link;
  }
}
