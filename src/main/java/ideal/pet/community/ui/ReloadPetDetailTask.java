package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

/**
 * Fetches the pets of the shown pet's owner again.
 */
class ReloadPetDetailTask implements Runnable {
    final PetDetailActivity activity;

    ReloadPetDetailTask(PetDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().fetchPets(activity.petData.userId);
    }
}
