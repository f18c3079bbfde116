/*
 * Background job that runs the update check with the installed version code.
 */
package ideal.pet.api;

class UpdateCheckTask implements Runnable {
	final AppUpdateManager updater;
	
	UpdateCheckTask(AppUpdateManager updater) {
		this.updater = updater;
	}

    @Override
    public void run() {
    	updater.checkUpdate(updater.getVersionCode(updater.activity));
    }
}
