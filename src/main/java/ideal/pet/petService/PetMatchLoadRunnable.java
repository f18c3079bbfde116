/*
 * Fetches one page of match notices through the activity's pet service. Page index and size are
 * fixed when the task is built, but the user id, profile location and the type, variety, sex and
 * order filters are read when it runs.
 */
package ideal.pet.petService;

import ideal.pet.BaseApplication;

class PetMatchLoadRunnable implements Runnable {
	final PetMatchActivity activity;
	final int pageIndex;
	final int pageSize;
	
	PetMatchLoadRunnable(final PetMatchActivity activity,
			final int pageIndex, final int pageSize) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		activity.petService.fetchPetMatch(
				BaseApplication.userId,
				activity.userProfile.longitude,
				activity.userProfile.latitude,
				activity.userProfile.province,
				activity.userProfile.city,
				activity.userProfile.district,
				pageIndex,
				pageSize, activity.filterType, activity.filterVarieties,
				activity.filterSex, activity.orderBy);
	}
}
