/*
 * Requests ten doctors for the page fixed at construction through CommunityApi. As a plain
 * Runnable it receives nothing back.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

class LoadDoctorMessageTask implements Runnable {
    final AllDoctorMessageActivity activity;
    final int page;
    LoadDoctorMessageTask(AllDoctorMessageActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().getDoctors(10,
                page);

    }
}
