/*
 * Runnable that passes the current BaseApplication.userId, the key and the value to
 * CommunityApi.setUseful. The activity reference is kept but not read here, and no result is
 * reported back.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;

class ConversationUsefulTask implements Runnable {
  final ConversationActivity conversationActivity;
  final String key;
  final String value;

  ConversationUsefulTask(ConversationActivity conversationActivity, String key, String value) {
    this.conversationActivity = conversationActivity;
    this.key = key;
    this.value = value;
  }

  @Override
  public void run() {
    CommunityApi.getInstance().setUseful(BaseApplication.userId, key, value);
  }
}
