/*
 * Sends the new pet's fields to addPet for the current user. UploadPetImageTask must already have
 * set signToken, which it generates before uploading the avatar, so both requests carry the same
 * token.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;

class UploadAddPetTask implements Runnable {
    final AddPetActivity activity;
    UploadAddPetTask(AddPetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().addPet(
                BaseApplication.userId, activity.pet.name,
                activity.pet.signToken, activity.pet.sex,
                activity.pet.birthday, activity.pet.species,
                activity.pet.breed, activity.pet.weight,
                activity.pet.introduction);
    }
}
