package ideal.pet.discovery.ui;

/**
 * Runnable that fetches a page of blogs by tag. page and pageSize are passed as given.
 */
class OwnerFetchTask implements Runnable {
    final BlogFragment owner;
    final String name;
    final String key;
    final String tag;
    final int page;
    final int pageSize;

    OwnerFetchTask(BlogFragment owner, String n, String k, String t, int p, int size) {
        this.owner = owner;
        name = n;
        key = k;
        tag = t;
        page = p;
        pageSize = size;
    }

    @Override
    public void run() {
        owner.dataManager.fetchBlogsByTag(name, key, tag, page, pageSize);
    }
}
