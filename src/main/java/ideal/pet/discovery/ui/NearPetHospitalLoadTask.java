/*
 * Requests a batch of hospitals near the activity's latitude and longitude, starting at startIndex
 * and limited to count. The coordinates are read when the task runs, not when it is built.
 */
package ideal.pet.discovery.ui;

import ideal.pet.community.api.CommunityApi;

class NearPetHospitalLoadTask implements Runnable {
    private final NearPetHospitalActivity activity;
    private final int startIndex;
    private final int count;

    NearPetHospitalLoadTask(NearPetHospitalActivity activity, int startIndex, int count) {
        this.activity = activity;
        this.startIndex = startIndex;
        this.count = count;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().fetchHospitals(activity.latitude, activity.longitude, startIndex, count);
    }
}
