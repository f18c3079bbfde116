/*
 * Sets the owning activity's dialog message to the prefix followed by the percentage; for example,
 * a percent of 42 appends "42%" to the prefix.
 */
package ideal.pet.chat.ui;

class ProgressTask implements Runnable {
    final ImageDownloadCallback owner;
    final String prefix;
    final int percent;

    ProgressTask(ImageDownloadCallback owner, String prefix, int percent) {
        this.owner = owner;
        this.prefix = prefix;
        this.percent = percent;
    }

    @Override
    public void run() {
        owner.activity.dialog.setMessage(prefix + percent + "%");
    }
}
