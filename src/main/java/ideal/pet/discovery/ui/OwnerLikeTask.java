package ideal.pet.discovery.ui;

/**
 * Runnable that likes a post (blog id, from the user, to the author); the reply comes back as 1861
 * plus the list type, carrying the row position.
 */
class OwnerLikeTask implements Runnable {
    final BlogFragment owner;
    final String name;
    final String key;
    final String tag;
    final int page;
    final int pageSize;

    OwnerLikeTask(BlogFragment owner, String n, String k, String t, int p, int size) {
        this.owner = owner;
        name = n;
        key = k;
        tag = t;
        page = p;
        pageSize = size;
    }

    @Override
    public void run() {
        owner.dataManager.sendPraiseWithCount(name, key, tag, page, pageSize);
    }
}
