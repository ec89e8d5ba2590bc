/*
 * Downloads an image over HTTP on its own thread and decodes it into result[0], the caller's
 * array, which works as an out-parameter. The caller must join the thread before reading
 * result[0]. Any exception sets result[0] to null.
 */
package app.messaging.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapDownloader extends Thread {

    public final String url;
    /**
     * Only index 0 is written, so the array needs at least one slot.
     */
    public final Bitmap[] result;

    public BitmapDownloader(String url, Bitmap[] result) {
        this.url = url;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not a decodable image, so null can
                // also mean a bad image.
                result[0] = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result[0] = null;
        }
    }

}
