/*
 * Runs a TaskRunner's work on a background thread: it marks the runner started, lowers the thread
 * priority, then hands the prepared result of params to postResult.
 */
package ideal.pet.async.task;

/**
 * 执行任务线程
 */
class WorkerTask extends TaskRunner.Worker {
    final TaskRunner taskRunner;
    
    WorkerTask(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }
    
    @Override
    public Object call() {
        taskRunner.started.set(true);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return taskRunner.postResult(taskRunner.prepare(params));
    }
}
