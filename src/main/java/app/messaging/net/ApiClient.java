/*
 * Sends JSON POSTs through a Volley queue that the constructor builds and starts itself, with a 1
 * MiB disk cache and a HurlStack network. post() returns at once and only logs the outcome. The
 * one exception is a reply from a URL ending in /auth/checkapp: its userId is written to the
 * "rebuild_preference" preferences under "preference_user_id" through
 * RuntimeConfigProvider.putValue. The instance must be fully constructed before post is called,
 * because the queue and prefs only exist after the constructor runs.
 */
package app.messaging.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.R;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import java.util.regex.Pattern;

import sdk.internal.core.config.RuntimeConfigProvider;

public class ApiClient {

    public static final String TAG = LoggerUtils.makeTag(Zalvitra.class);

    public final RequestQueue queue;

    public final DiskBasedCache cache;
    public final BasicNetwork network;
    public final String contentType;

    public SharedPreferences prefs;
    public RuntimeConfigProvider preferenceStore;

    public ApiClient(Context context) {
        // This string resource is returned by getBodyContentType for every request, in place of
        // Volley's default JSON content type.
        contentType = context.getString(R.string.CONTENT_TYPE);
        // 1024 * 1024 = 1,048,576 bytes, the most the cache keeps before it evicts entries.
        cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
        network = new BasicNetwork(new HurlStack());

        queue = new RequestQueue(cache, network);
        // The queue is started here, so requests added by post are dispatched with no further
        // call.
        queue.start();

        prefs = context.getSharedPreferences("rebuild_preference", Context.MODE_PRIVATE);
        preferenceStore = new RuntimeConfigProvider(context);
    }

    public void post(String url, JSONObject params) {
        // Volley delivers both callbacks on the main thread by default, so the preference write
        // and the logging run there.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {
                    try {

                        // Pattern.matches must match the whole URL, so only URLs ending in
                        // /auth/checkapp save userId. A reply without userId throws, which skips
                        // both log lines and logs the error instead.
                        if (Pattern.matches(".*/auth/checkapp", url)) {
                            String userId = response.getString("userId");
                            SharedPreferences.Editor editor = prefs.edit();
                            RuntimeConfigProvider.putValue(
                                    editor,
                                    "preference_user_id",
                                    userId);
                            editor.apply();
                        }

                        LoggerUtils.log(TAG, "response : " + response + ", url : " + url);
                        LoggerUtils.log(TAG, "param : " + params);
                    } catch (Exception e) {
                        LoggerUtils.error(TAG, "response : " + response + ", url : " + url, e);
                    }
                },
                error -> {
                    // HTTP error statuses and network failures end here and are only logged, with
                    // no retry of its own.
                    LoggerUtils.log(TAG, "error : " + error);
                }
        ) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };

        // Adding to the queue does not block. The request runs on Volley's worker threads.
        queue.add(request);
    }
}
