package sdk.internal.core.support.executor;

import com.zalvitra.message.utils.LoggerUtils;

/**
 * Runs the work of a worker thread and logs what escapes it, so a failed task is not lost silently.
 */
public class TaskRunner {

    public static final String TAG = LoggerUtils.makeTag(TaskRunner.class);

    public void run(Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            LoggerUtils.error(TAG, "Uncaught exception on " + Thread.currentThread().getName(), e);
        }
    }
}
