package ideal.pet.discovery.ui.send.video;

import ideal.pet.BaseApplication;

class UploadVideoTask implements Runnable {

    final SendVideoBlogActivity owner;

    UploadVideoTask(final SendVideoBlogActivity owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        // Sends the post (text, the uploaded video under requestId) for the current user and the
        // selected pet, with the "video" type.
        owner.imageUploader.sendBlog(BaseApplication.getCurrentUser().getUserId(),
                owner.selectedPet.petId, owner.blogText,
                1, owner.requestId, "video");
    }
}
