package sdk.internal.core.support;

import android.graphics.Bitmap;

import app.messaging.net.BitmapDownloader;

/**
 * Fetches notification images. getBitmap blocks until the download ends.
 */
public class ImageLoader {

    // Returns null when the image can't be fetched or decoded.
    public Bitmap getBitmap(String url) {
        Bitmap[] result = new Bitmap[]{null};
        Thread thread = new BitmapDownloader(url, result);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }
}
