package ideal.pet.discovery.ui;

/**
 * Captures an activity id and its owner's id and passes them, unchanged and in order, to the
 * activity's userManager.fetchActivity when run.
 */
class NormalDetailPostRunnable implements Runnable {
    final ActiDetailNormalActivity activity;
    final String activityId;
    final String ownerId;

    NormalDetailPostRunnable(ActiDetailNormalActivity activity, String activityId, String ownerId) {
        this.activity = activity;
        this.activityId = activityId;
        this.ownerId = ownerId;
    }

    @Override
    public void run() {
        activity.userManager.fetchActivity(activityId, ownerId);
    }
}
