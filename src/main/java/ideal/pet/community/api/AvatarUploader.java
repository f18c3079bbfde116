package ideal.pet.community.api;

import android.content.Context;

import java.io.File;

/**
 * Takes the picture picked as a pet avatar for upload: gives the path that the upload task sends,
 * or null when the picture is not there (the camera was left without taking one).
 */
public class AvatarUploader {

    public String upload(Context context, File avatar) {
        if (avatar == null || !avatar.isFile()) {
            return null;
        }
        return avatar.getAbsolutePath();
    }
}
