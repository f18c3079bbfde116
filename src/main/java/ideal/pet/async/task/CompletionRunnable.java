/*
 * Wraps a task so the owning serial executor schedules its next task once this one ends.
 */
package ideal.pet.async.task;

class CompletionRunnable implements Runnable {
    final TaskRunner.SerialExecutor executor;
    final Runnable task;
    
    CompletionRunnable(TaskRunner.SerialExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }
    
    @Override
    public void run() {
        try {
            task.run();
        } finally {
            executor.scheduleNext();
        }
    }
}
