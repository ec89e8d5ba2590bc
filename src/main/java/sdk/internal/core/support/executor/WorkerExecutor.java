package sdk.internal.core.support.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread: tasks run one at a time, in the order they were queued.
 */
public class WorkerExecutor extends ThreadPoolExecutor {

    public final String identifier;

    public WorkerExecutor(String identifier, ThreadFactory threadFactory) {
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
        this.identifier = identifier;
    }
}
