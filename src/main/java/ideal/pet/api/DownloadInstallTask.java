/*
 * Runnable that downloads the update APK into the media storage directory and then updates the
 * owner's download notification. On success, tapping the notification opens the APK with the
 * package-archive MIME type through a shareable URI with read permission granted, and the file's
 * absolute path goes to the owner's handler as message 101. On failure only the notification text
 * changes.
 */
package ideal.pet.api;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;

import ideal.pet.R;

import java.io.File;
import java.io.FileOutputStream;

class DownloadInstallTask implements Runnable {
    final AppUpdateManager owner;
    final String fileName;
    final AppUpdateManager.VersionInfo task;

    DownloadInstallTask(AppUpdateManager owner, String fileName, AppUpdateManager.VersionInfo task) {
        this.owner = owner;
        this.fileName = fileName;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            File storageDir = MediaPathManager.getInstance(this.owner.activity).getStorageDir();
            File apkFile = new File(storageDir, this.fileName);
            boolean success = this.owner.downloadFile(this.task.downloadUrl, new FileOutputStream(apkFile));
            if (success) {
                this.owner.notificationBuilder.setContentText(this.owner.activity.getString(R.string.downloadfinish));
                this.owner.notificationBuilder.setSmallIcon(R.drawable.stat_sys_download_anim0);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(AppUtil.getShareableUri(this.owner.activity, apkFile), "application/vnd.android.package-archive");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addFlags(268435456 | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PendingIntent pendingIntent = PendingIntent.getActivity(this.owner.activity, 0, intent, 134217728);
                this.owner.notificationBuilder.setContentIntent(pendingIntent);
                Message message = this.owner.handler.obtainMessage(101);
                message.obj = apkFile.getAbsolutePath();
                this.owner.handler.sendMessage(message);
            } else {
                this.owner.notificationBuilder.setContentText(this.owner.activity.getString(R.string.downloadfail));
                this.owner.notificationBuilder.setSmallIcon(R.drawable.stat_sys_download_anim0);
            }
            // setProgress(0, 0, false) removes the progress bar in both outcomes before the
            // notification is posted again under the same id.
            this.owner.notificationBuilder.setProgress(0, 0, false);
            this.owner.notificationManager.notify(2332, this.owner.notificationBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
