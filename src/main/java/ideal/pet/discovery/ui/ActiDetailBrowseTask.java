/*
 * Holds the browse details until it is run, so the browse call can be handed to an executor
 * instead of being made where the task is built.
 */
package ideal.pet.discovery.ui;

/**
 * Runnable that passes its five string arguments, unchanged and in order, to
 * userManager.browseActivity when run.
 */
class ActiDetailBrowseTask implements Runnable {
    /**
     * The activity is kept so that its userManager can be reached when the task runs.
     */
    private final ActiDetailNormalActivity activity;
    private final String activityId;
    private final String type;
    private final String ownerId;
    private final String startTime;
    private final String endTime;

    ActiDetailBrowseTask(ActiDetailNormalActivity activity, String activityId, String type, String ownerId, String startTime, String endTime) {
        this.activity = activity;
        this.activityId = activityId;
        this.type = type;
        this.ownerId = ownerId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        // userManager is read from the activity at run time, not at construction, so it must be
        // set before the task executes.
        activity.userManager.browseActivity(activityId, type, ownerId,
                startTime, endTime);
    }
}
