/*
 * Entry points of the sign-in feature; each takes a key string and a result callback.
 */
package ideal.pet.personal.ui.signinapi;

public interface SignInApi {
  void loadCalendar(String name, SignInApiImpl.Callback callback);

  void signIn(String name,SignInApiImpl.Callback callback);

  void reportAction(String name, SignInApiImpl.Callback callback);

  void loadNewbie(String name, SignInApiImpl.Callback callback);
}
