package ideal.pet.discovery.ui;

import ideal.pet.BaseApplication;

/**
 * Runnable that fetches a page of posts as BaseApplication.userId. The other fetchBlogs arguments
 * besides type and content are fixed literals.
 */
class BlogPersonalBlogPageTask implements Runnable {
    private final BlogPersonalActivity activity;
    private final int type;
    private final String content;

    BlogPersonalBlogPageTask(BlogPersonalActivity activity, int type, String content) {
        this.activity = activity;
        this.type = type;
        this.content = content;
    }

    @Override
    public void run() {
        activity.blogRequest.fetchBlogs(BaseApplication.userId, type, 15, String.valueOf(3), "", "", "", "", "", content);
    }
}
