package ideal.pet.personal.ui.signin;

import java.io.Serializable;

/**
 * One line of the beans (points) log: how many beans changed, why and when.
 */
public class BeanLogItem implements Serializable {
  public String logId;
  public String userId;
  public int amount;
  public String changeTime;
  public String content;
  public String time;
}
