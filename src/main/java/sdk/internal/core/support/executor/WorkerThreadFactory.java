package sdk.internal.core.support.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the SDK's worker threads, named after the pool and numbered, each running through the
 * TaskRunner.
 */
public class WorkerThreadFactory implements ThreadFactory {

    public final String name;
    public final AtomicInteger count = new AtomicInteger();
    public TaskRunner taskRunner;

    public WorkerThreadFactory(String name) {
        this.name = name;
    }

    public void setTaskRunner(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    @Override
    public Thread newThread(Runnable work) {
        return new Thread(() -> taskRunner.run(work), name + "-" + count.incrementAndGet());
    }
}
