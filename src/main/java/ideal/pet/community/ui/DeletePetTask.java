package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

/**
 * The Integer data is kept by WorkerThread. run calls deletePet for petId, passing this task as
 * the callback.
 */
class DeletePetTask extends WorkerThread<Integer> {
    final PetsActivity activity;
    final String petId;
    DeletePetTask(PetsActivity activity, Integer data, String petId) {
        super(data);
        this.activity = activity;
        this.petId = petId;
    }

    @Override
    public void run() {
        CommunityApi.getInstance()
                .deletePet(petId, this);
    }
}
