/*
 * Chooses the expanded style for a push notification from its extras. An "img_url" image becomes a
 * BigPictureStyle picture, optionally with a "b_l_icon" large icon. Without "img_url", a
 * "b_l_icon" image alone fills a BigPictureStyle. If neither yields a style, a BigTextStyle built
 * from "b_body" and "b_title" is returned. Images come from the Zalvitra image loader, wide ones
 * are rescaled to the display, applyTextToStyle adds the title and summary to picture styles, and
 * null extras give a null result.
 */
package notification.style;

import app.sdk.core.system.DisplayUtils;
import app.messaging.net.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.R;
import com.zalvitra.message.utils.LoggerUtils;

public class NotificationStyleFactory {

    public static final String TAG = LoggerUtils.makeTag(NotificationStyleFactory.class);

    /**
     * A blank URL, a null bitmap or an exception inside a picture block leaves the picture style
     * null, so the big text style is returned instead.
     */
    public static NotificationCompat.Style createStyle(Context context, Bundle extras) {
        NotificationCompat.BigPictureStyle notificationStyle = null;
        NotificationCompat.BigTextStyle bigTextStyle = null;
        NotificationCompat.Style result = null;

        if (extras != null && extras.containsKey("img_url")) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_NOTIFICATION_STYLE_PICTURE));
            String imageUrl = null;
            if (extras.containsKey("img_url")) {
                imageUrl = extras.getString("img_url");
            }
            if (!Utils.isBlank(imageUrl)) {
                Bitmap image = Zalvitra.getInstance().getImageLoader().getBitmap(imageUrl);
                if(image == null){
                    LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_FAILED_IMAGE_URL, imageUrl));
                } else {
                    try {
                        // Only images wider than they are tall are rescaled; square and portrait
                        // images keep their own size.
                        if(image.getWidth() > image.getHeight()){
                            DisplayMetrics  metrics = DisplayUtils.getDisplayMetrics(context);

                            // Target height is 192 dp in pixels, and width is twice that, capped
                            // at the screen width. Example: densityDpi 480 gives 192*480/160 = 576
                            // high and 1152 wide, capped to 1080x576 (width x height) on a
                            // 1080-pixel-wide screen; the cap does not keep the aspect ratio.
                            int height = Math.abs((192 * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
                            int width = (2 * height);
                            if (width > metrics.widthPixels) {
                                width = metrics.widthPixels;
                            }

                            try{
                                // If scaling throws, the unscaled image is kept and still used.
                                image = Bitmap.createScaledBitmap(image, width, height, true);
                            } catch (Exception errM) {
                                LoggerUtils.warn(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_FAILED_IMAGE_SCALE, errM.toString()));
                            }
                        }

                        if(image == null){
                            LoggerUtils.info(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_FAILED_IMAGE_DOWNLOAD));
                        } else {
                            notificationStyle = new NotificationCompat.BigPictureStyle();
                            notificationStyle.bigPicture(image);

                            // With both keys present, "b_l_icon" supplies the large icon beside
                            // the picture.
                            if (extras.containsKey("b_l_icon")) {
                                notificationStyle.bigLargeIcon(Zalvitra.getInstance().getImageLoader().getBitmap(extras.getString("b_l_icon")));
                            }

                            applyTextToStyle(notificationStyle, extras);
                        }
                    } catch (Exception e) {
                        // Discarding the style here sends control to the big text fallback below.
                        LoggerUtils.warn(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_EXCEPTION, e.toString()));
                        notificationStyle = null;
                    }
                }
            }
        }

        // Runs only when "img_url" is absent, so a blank or failed "img_url" image never falls
        // back to the icon and goes straight to big text.
        if (extras != null && extras.containsKey("b_l_icon") && !extras.containsKey("img_url")) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_NOTIFICATION_STYLE_PICTURE));
            String iconUrl = null;
            if (extras.containsKey("b_l_icon")) {
                iconUrl = extras.getString("b_l_icon");
            }
            if (!Utils.isBlank(iconUrl)) {
                Bitmap image = Zalvitra.getInstance().getImageLoader().getBitmap(iconUrl);

                if(image == null){
                    LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_FAILED_IMAGE_URL, iconUrl));
                } else {
                    try {
                        if(image.getWidth() > image.getHeight()){
                            DisplayMetrics  metrics = DisplayUtils.getDisplayMetrics(context);

                            int height = Math.abs((192 * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
                            int width = (2 * height);
                            if (width > metrics.widthPixels) {
                                width = metrics.widthPixels;
                            }

                            try{
                                image = Bitmap.createScaledBitmap(image, width, height, true);
                            } catch (Exception errM) {
                                LoggerUtils.warn(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_FAILED_IMAGE_SCALE, errM.toString()));
                            }
                        }

                        if(image == null){
                            LoggerUtils.info(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_FAILED_IMAGE_DOWNLOAD));
                        } else {
                            notificationStyle = new NotificationCompat.BigPictureStyle();
                            // This style has a large icon but no big picture.
                            notificationStyle.bigLargeIcon(image);

                            applyTextToStyle(notificationStyle, extras);
                        }
                    } catch (Exception e) {
                        LoggerUtils.warn(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_EXCEPTION, e.toString()));
                        notificationStyle = null;
                    }
                }
            }
        }

        // Fallback when no picture style was built; a missing "b_body" or "b_title" just leaves
        // that part of the text style unset.
        if(notificationStyle == null){
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_NOTIFICATION_STYLE_TEXT));
            // With null extras nothing is built and null is returned.
            if (extras != null) {
                bigTextStyle = new NotificationCompat.BigTextStyle();
                String bigText = null;
                String bigTitle = null;
                if (extras.containsKey("b_body")) {
                    bigText = extras.getString("b_body");
                }

                if (extras.containsKey("b_title")) {
                    bigTitle = extras.getString("b_title");
                }

                if (bigText != null) {
                    bigTextStyle.bigText(bigText);
                }

                if (bigTitle != null) {
                    bigTextStyle.setBigContentTitle(bigTitle);
                }
                result = bigTextStyle;
            }
        } else {
            result = notificationStyle;
        }

        return result;
    }

    /**
     * Puts "b_body" as summary text and "b_title" as big content title on a picture style; extras
     * must not be null, which both callers ensure.
     */
    public static void applyTextToStyle(NotificationCompat.BigPictureStyle notificationStyle, Bundle extras){
        String bigText = null;
        String bigTitle = null;
        if (extras.containsKey("b_body")) {
            bigText = extras.getString("b_body");
        }

        if (extras.containsKey("b_title")) {
            bigTitle = extras.getString("b_title");
        }

        // Only the presence of "sub_txt" matters for the fallback below; its value is not placed
        // on the style here.
        if (bigText != null) {
            notificationStyle.setSummaryText(bigText);
        }

        if (bigTitle != null) {
            notificationStyle.setBigContentTitle(bigTitle);
        }

        // Without a sub text or big body, fall back to the regular body as summary
        if(extras.getString("sub_txt") == null && bigText == null){
            notificationStyle.setSummaryText(extras.getString("body"));
        }
    }
}
