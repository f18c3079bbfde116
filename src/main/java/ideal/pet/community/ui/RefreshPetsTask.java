/*
 * Requests the current user's pet list from CommunityApi on a worker thread, taking the user id
 * from BaseApplication when run.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;

class RefreshPetsTask implements Runnable {
    final PetsActivity activity;
    RefreshPetsTask(PetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CommunityApi.getInstance()
                .fetchPets(BaseApplication.userId);

    }
}
