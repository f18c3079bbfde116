package ideal.pet.discovery.ui;

/**
 * Runnable that switches the fragment to its loading state.
 */
class OwnerRefreshTask implements Runnable {
    final BlogFragment owner;

    OwnerRefreshTask(BlogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showLoadingState();
    }
}
