package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

/**
 * The Integer data is kept by WorkerThread. run calls deletePet for userId, passing this task as
 * the callback.
 */
class DeletePetTask extends WorkerThread<Integer> {
    final PetsActivity activity;
    final String userId;
    DeletePetTask(PetsActivity activity, Integer data, String userId) {
        super(data);
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void run() {
        CommunityApi.getInstance()
                .deletePet(userId, this);
    }
}
