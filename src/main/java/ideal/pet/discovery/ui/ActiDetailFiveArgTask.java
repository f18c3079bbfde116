package ideal.pet.discovery.ui;

/**
 * Runnable that passes its five string arguments, unchanged and in order, to
 * userManager.browseActivity when run.
 */
class ActiDetailFiveArgTask implements Runnable {
    private final ActiDetailNormalActivity activity;
    private final String arg1;
    private final String arg2;
    private final String arg3;
    private final String arg4;
    private final String arg5;

    ActiDetailFiveArgTask(ActiDetailNormalActivity activity, String arg1, String arg2, String arg3, String arg4, String arg5) {
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public void run() {
        activity.userManager.browseActivity(arg1, arg2, arg3,
                arg4, arg5);
    }
}
