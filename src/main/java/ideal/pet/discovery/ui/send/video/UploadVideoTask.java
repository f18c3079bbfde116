package ideal.pet.discovery.ui.send.video;

import ideal.pet.BaseApplication;

class UploadVideoTask implements Runnable {

    final SendVideoBlogActivity owner;

    UploadVideoTask(final SendVideoBlogActivity owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        // Uploads the blog text for the current user and the selected pet, with the "video" type.
        owner.imageUploader.upload(BaseApplication.getCurrentUser().getId(),
                owner.selectedPet.id, owner.blogText,
                1, owner.requestId, "video");
    }
}
