/*
 * Fetches one page of adopt notices through the activity's data manager. Page index and size are
 * fixed when the task is built, but the user id, location and the type, variety, sex and order
 * filters are read when it runs.
 */
package ideal.pet.petService;

import ideal.pet.BaseApplication;

class PetAdoptLoadRunnable implements Runnable {
	final PetAdoptActivity activity;
	final int pageIndex;
	final int pageSize;
	
	PetAdoptLoadRunnable(final PetAdoptActivity activity,
			final int pageIndex, final int pageSize) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		activity.dataManager.fetchPetAdopt(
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
