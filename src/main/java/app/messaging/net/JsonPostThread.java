/*
 * Posts body as UTF-8 JSON on its own thread, reads the whole reply, and parses it with Gson. It
 * sets success[0] to true only when the reply's resultCode equals "success", and sets it to false
 * for any other code. Any exception only prints a stack trace and leaves success[0] as it was, so
 * the caller should preset it to false and join the thread before reading it. Exceptions include
 * network errors, error statuses (getInputStream throws for them), non-object JSON and a missing
 * resultCode.
 */
package app.messaging.net;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class JsonPostThread extends Thread {

    public final String url;
    public final JSONObject body;
    /**
     * Shared one-slot out-parameter, and only index 0 is written.
     */
    public final boolean[] success;

    public JsonPostThread(String url, JSONObject body, boolean[] success) {
        this.url = url;
        this.body = body;
        this.success = success;
    }

    @Override
    public void run() {
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoInput(true);
            // Without it the body can't be written and the post fails before it is sent.
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                byte[] jsonBytes = body.toString().getBytes("utf-8");
                outputStream.write(jsonBytes, 0, jsonBytes.length);
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                // Lines are trimmed and joined with no separator. This works for JSON, because raw
                // line breaks can only fall between tokens.
                for (String line; (line = reader.readLine()) != null; ) {
                    sb.append(line.trim());
                }
            }
            // The cast throws ClassCastException when the top level is an array or primitive, and
            // the catch below absorbs it.
            JsonObject resultObj = (JsonObject) JsonParser.parseString(sb.toString());
            // get returns null for a missing key, so the call throws NullPointerException and
            // success[0] stays as it was.
            String resultCode = resultObj.get("resultCode").getAsString();
            success[0] = resultCode.equals("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
