/*
 * Callback that reports a numeric result code together with its TaskHolder.
 */
package ideal.pet.api;

public interface ResultCallback {
	public void onResult(int resultCode, TaskHolder holder);
}
