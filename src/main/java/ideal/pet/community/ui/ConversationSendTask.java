/*
 * Background task that posts a comment through CommunityApi.addComment for the signed-in
 * BaseApplication.userId, passing the reply target, quoted id and content. The task itself is the
 * callback and carries the AnswerInfo and key handed to WorkerThread.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.AnswerInfo;

class ConversationSendTask extends WorkerThread<AnswerInfo> {
  final ConversationActivity conversationActivity;
  final String replyUserId;
final String quoteId;
final String content;

  ConversationSendTask(ConversationActivity conversationActivity, AnswerInfo answerInfo, String key, String replyUserId, String quoteId, String content) {
    super(answerInfo, key);
    this.conversationActivity = conversationActivity;
    this.replyUserId = replyUserId;
this.quoteId = quoteId;
this.content = content;
  }

  @Override
  public void run() {
    // The call holds the activity's monitor, so sends for the same ConversationActivity run one at
    // a time with any other code synchronized on it.
    synchronized (conversationActivity) {
      CommunityApi.getInstance().addComment(BaseApplication.userId, replyUserId, quoteId, content, this);
    }
  }
}
