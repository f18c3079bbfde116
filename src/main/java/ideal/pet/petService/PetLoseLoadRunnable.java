/*
 * Fetches one page of lost-pet notices through the activity's data manager. Page index and size
 * are fixed when the task is built, but the user id, location and the type, variety, sex and order
 * filters are read when it runs.
 */
package ideal.pet.petService;

import ideal.pet.BaseApplication;

class PetLoseLoadRunnable implements Runnable {
	final PetLoseActivity activity;
	final int pageIndex;
	final int pageSize;
	
	PetLoseLoadRunnable(final PetLoseActivity activity,
			final int pageIndex, final int pageSize) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		activity.dataManager.fetchPetLose(
				BaseApplication.userId,
				activity.userInfo.longitude,
				activity.userInfo.latitude,
				activity.userInfo.province,
				activity.userInfo.city,
				activity.userInfo.district,
				pageIndex,
				pageSize, activity.type, activity.varieties, activity.sex,
				activity.orderBy);
	}
}
