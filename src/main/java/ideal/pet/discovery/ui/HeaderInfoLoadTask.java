/*
 * Runnable that asks the shared API client for header info; the owner is only stored.
 */
package ideal.pet.discovery.ui;

import ideal.pet.api.ApiClient;

class HeaderInfoLoadTask implements Runnable {
    final BlogFragment owner;

    HeaderInfoLoadTask(BlogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApiClient.getInstance().getHeaderInfo();
    }
}
