/*
 * Flushes a TaskQueue's pending work while holding the queue's own lock, then drains the queue and
 * resets its count once it reports ready; call only delegates to flushIfReady and yields null.
 */
package ideal.pet.async.task;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * 刷新线程
 */
class FlushCallable implements Callable {
    final TaskQueue owner;
    
    FlushCallable(TaskQueue owner) {
        this.owner = owner;
    }
    
    public Void flushIfReady() throws IOException {
        synchronized (owner) {
            // With nothing pending there is nothing to flush.
            if (owner.pending == null) {
                return null;
            }
            owner.flush();
            
            if (owner.isReady()) {
                owner.drain();
                owner.count = 0;
            }
        }
        return null;
    }
    
    @Override
    public Object call() throws IOException {
        return flushIfReady();
    }
}
