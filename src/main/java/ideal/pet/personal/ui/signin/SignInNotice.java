/*
 * Public-field notice holder; strings start empty and type starts at 1.
 */
package ideal.pet.personal.ui.signin;

public class SignInNotice {

  public String title = "";
  public String content = "";
  public int type = 1;
  public String buttonText = "";
}
