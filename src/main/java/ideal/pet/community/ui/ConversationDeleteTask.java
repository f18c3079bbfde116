package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

/**
 * run deletes the comment identified by commentId for the current user. This task is passed as the
 * callback.
 */
class ConversationDeleteTask extends WorkerThread<Integer> {
  final ConversationActivity conversationActivity;
  final String commentId;

  ConversationDeleteTask(ConversationActivity conversationActivity, Integer integer, String key) {
    super(integer);
    this.conversationActivity = conversationActivity;
    commentId = key;
  }

  @Override
  public void run() {
    CommunityApi.getInstance().deleteComment(BaseApplication.userId, commentId, this);
  }
}
