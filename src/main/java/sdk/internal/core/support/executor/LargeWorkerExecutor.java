package sdk.internal.core.support.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Up to four worker threads for work whose order does not matter; idle threads end after 30 s.
 */
public class LargeWorkerExecutor extends ThreadPoolExecutor {

    public final String identifier;

    public LargeWorkerExecutor(String identifier, ThreadFactory threadFactory) {
        super(4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
        allowCoreThreadTimeOut(true);
        this.identifier = identifier;
    }
}
