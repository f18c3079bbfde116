/*
 * Requests one page of a community item's comments from CommunityApi on a worker thread. It holds
 * the activity's monitor, so the call cannot overlap other code that locks the same
 * ConversationActivity.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

class ConversationSyncTask implements Runnable {
    final ConversationActivity activity;
    final String communityId;
    final int page;
    final int size;
    ConversationSyncTask(ConversationActivity activity, String communityId,
            int page, int size) {
        this.activity = activity;
        this.communityId = communityId;
        this.page = page;
        this.size = size;
    }

    @Override
    public void run() {
        synchronized (activity) {
            CommunityApi.getInstance().getCommentList(communityId,
                    page, size);
        }
    }
}
