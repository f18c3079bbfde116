/*
 * Mutable record of a task's thread, name and index; name starts empty and index at -1.
 */
package ideal.pet.api;

public class TaskHolder {
	public Thread thread;
	public String name = "";
	public int index = -1;
}
