package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.AnswerInfo;

/**
 * Posts a comment for the current user. The AnswerInfo and key go to the WorkerThread base, and
 * the task itself is passed as the callback.
 */
class ConversationSendTask extends WorkerThread<AnswerInfo> {
  final ConversationActivity conversationActivity;
  final String text1;
final String text2;
final String text3;

  ConversationSendTask(ConversationActivity conversationActivity, AnswerInfo answerInfo, String key, String text1, String text2, String text3) {
    super(answerInfo, key);
    this.conversationActivity = conversationActivity;
    this.text1 = text1;
this.text2 = text2;
this.text3 = text3;
  }

  @Override
  public void run() {
    // The call runs while holding the activity's monitor, so it cannot overlap any other code that
    // synchronizes on the same activity.
    synchronized (conversationActivity) {
      CommunityApi.getInstance().addComment(BaseApplication.userId, text1, text2, text3, this);
    }
  }
}
