package ideal.pet.community.ui;

import java.util.ArrayList;

import ideal.pet.api.AppUtil;
import ideal.pet.community.api.FosterPetFetcher;

class UploadImagesTask implements Runnable {
  final PetDetailActivity petDetailActivity;

  UploadImagesTask(PetDetailActivity petDetailActivity) {
    this.petDetailActivity = petDetailActivity;
  }

  /**
   * Uploads the single uploadedPath. A new sign token is stored on petData before the call, so later
   * code sees the same token that this upload used.
   */
  @Override
  public void run() {
    ArrayList<String> photoPaths = new ArrayList<String>();
    photoPaths.add(petDetailActivity.uploadedPath);
    petDetailActivity.petData.signToken = AppUtil.generateSignToken();
    FosterPetFetcher.getInstance().
        uploadImages(petDetailActivity,
            photoPaths,
            petDetailActivity.petData.signToken,
            photoPaths.size(),
            600,
            1024,
            320,
            320);
  }
}
