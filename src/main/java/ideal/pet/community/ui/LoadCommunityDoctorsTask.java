/*
 * Requests doctors with the fixed arguments 4 and 1; LoadDoctorMessageTask puts its page in that
 * second position.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

class LoadCommunityDoctorsTask implements Runnable {
    final CommunityActivity activity;
    LoadCommunityDoctorsTask(CommunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().getDoctors(
                4, 1);
    }
}
