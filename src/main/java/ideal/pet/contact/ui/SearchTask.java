/*
 * Runnable that sends one user search to the activity's userService.searchUser, using the keyword,
 * offset and limit fixed at construction, on the thread TaskExecutor chooses.
 */
package ideal.pet.contact.ui;

class SearchTask implements Runnable {

    final SearchUserActivity activity;
    final String url;
    final String keyword;
    final int offset;
    final int limit;

    SearchTask(SearchUserActivity act, String uid, String keyword, int off, int lim) {
        activity = act;
        url = uid;
        this.keyword = keyword;
        offset = off;
        limit = lim;
    }

    @Override
    public void run() {
        activity.userService.searchUser(url, keyword, offset, limit);
    }
}
