/*
 * When the SDK is authenticated, runs an AdIdTask for the context on its own thread and blocks
 * until that thread finishes; otherwise it only logs a warning.
 */
package app.tasks;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import app.messaging.net.AdIdTask;
import app.messaging.net.ContextHolder;

public class AuthenticationTask implements Runnable {
    public final Zalvitra zalvitra;

    public AuthenticationTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    @Override
    public void run() {
        try {
            if (!Zalvitra.getInstance().authenticated) {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                return;
            }
            // Wraps the context of the Zalvitra given to the constructor, while the auth check
            // above reads the singleton.
            ContextHolder contextHolder = new ContextHolder(zalvitra.context);
            Thread thread = new Thread(new AdIdTask(contextHolder));
            thread.start();
            try {
                // Joining makes run() end only after AdIdTask has finished, so the thread
                // executing this task waits on it; an interrupt cuts the wait short and is only
                // printed.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error method setServiceLogin() logging", e);
        }
    }
}
