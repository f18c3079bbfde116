package ideal.pet.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the app's network and disk work off the main thread.
 */
public class TaskExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TaskExecutor");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
