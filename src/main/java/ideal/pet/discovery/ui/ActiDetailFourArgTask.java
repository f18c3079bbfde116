package ideal.pet.discovery.ui;

/**
 * Runnable that passes its four strings in order to userManager.sendComment, always with a
 * trailing 0.
 */
class ActiDetailFourArgTask implements Runnable {
    private final ActiDetailNormalActivity activity;
    private final String arg1;
    private final String arg2;
    private final String arg3;
    private final String arg4;

    ActiDetailFourArgTask(ActiDetailNormalActivity activity, String arg1, String arg2, String arg3, String arg4) {
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public void run() {
        activity.userManager.sendComment(arg1, arg2, arg3,
                arg4, 0);
    }
}
