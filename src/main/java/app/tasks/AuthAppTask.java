/*
 * Sends the payload to the /auth/app endpoint on a separate thread, blocks until that thread ends,
 * and then stores the outcome with Zalvitra.setAuthenticated. Any exception, including one from
 * the Gson-to-JSONObject conversion, is logged instead of thrown.
 */
package app.tasks;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.messaging.net.JsonPostThread;
import app.messaging.model.EventPayload;

public class AuthAppTask implements Runnable {
    public final EventPayload payload;
    public final Zalvitra zalvitra;

    public AuthAppTask(Zalvitra zalvitra, EventPayload payload) {
        this.zalvitra = zalvitra;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(payload));

            // Single-slot array that lets the post thread hand back a result; it starts false, so
            // false is stored unless the thread writes true.
            final boolean[] result = {false};

            Thread thread = new JsonPostThread(Zalvitra.getInstance().authBaseUrl + "/auth/app", jsonObject, result);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Runs after the join even if the wait was interrupted; result[0] then holds whatever
            // the thread had written by that point.
            Zalvitra.setAuthenticated(zalvitra, result[0]);
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error logging setAuthServiceKey",
                    e);
        }
    }
}
