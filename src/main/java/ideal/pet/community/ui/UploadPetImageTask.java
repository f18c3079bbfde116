/*
 * Uploads the pet's avatar as a one-element path list after generating a fresh sign token and
 * storing it on activity.pet, where UploadAddPetTask later reads it.
 */
package ideal.pet.community.ui;

import java.util.ArrayList;

import ideal.pet.api.AppUtil;
import ideal.pet.community.api.FosterPetFetcher;

class UploadPetImageTask implements Runnable {
    final AddPetActivity activity;
    UploadPetImageTask(AddPetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(activity.pet.avatar);
        // The token is stored before uploadImages runs so the upload and the later addPet call
        // share it.
        activity.pet.signToken = AppUtil.generateSignToken();
        FosterPetFetcher.getInstance().uploadImages(activity, paths,
                activity.pet.signToken, paths.size(),
                600, 1024, 320, 320);
    }
}
