package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

/**
 * run deletes the comment identified by key2 for the current user. This task is passed as the
 * callback.
 */
class ConversationReadTask extends WorkerThread<Integer> {
  final ConversationActivity conversationActivity;
  final String key2;

  ConversationReadTask(ConversationActivity conversationActivity, Integer integer, String key) {
    super(integer);
    this.conversationActivity = conversationActivity;
    key2 = key;
  }

  @Override
  public void run() {
    CommunityApi.getInstance().deleteComment(BaseApplication.userId, key2, this);
  }
}
