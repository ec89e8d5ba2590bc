package app.messaging.net;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.zalvitra.message.Zalvitra;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.messaging.action.link.DeepLink;
import app.messaging.model.DeviceInfo;
import app.messaging.model.EventPayload;
import app.messaging.model.MessageButton;

/**
 * Payload builders for the server plus small string, date and cookie helpers.
 */
public class Utils {
    /**
     * Creation of data format to be passed to the server.
     */
    public static EventPayload createMessage(final String deviceId,
                                             final String uuid,
                                             final String userId,
                                             final String agreeType,
                                             final boolean agreed) {
        // Only the flag whose code matches agreeType is set, and the others stay null. Any other
        // type sets none, and a null type throws from the switch.
        Boolean apFlag = null;
        Boolean aaFlag = null;
        Boolean anFlag = null;

        // the flag is stored in the slot that matches the type code
        switch (agreeType) {
            case "AP":
                apFlag = agreed;
                break;
            case "AA":
                aaFlag = agreed;
                break;
            case "AN":
                anFlag = agreed;
                break;
        }

        DeviceInfo deviceInfo = new DeviceInfo(
                null, agreeType, null, null, null, null, null, null, null, null, null,
                0,
                apFlag, aaFlag, anFlag, null, null,
                null, null,
                null, null);

        return new EventPayload(deviceId, "AS", uuid, userId, null, null, null, null,
                deviceInfo, null, null, null, null);
    }

    /**
     * Creation of data format to be passed to the server.
     */
    public static EventPayload createMessageWithButtons(final String deviceId,
                                                        final String uuid,
                                                        final String userId,
                                                        final String campaignType,
                                                        final String memberId,
                                                        final boolean pushOpened,
                                                        final List<MessageButton> campaigns) {
        // pending screen touch data is sent once and then cleared
        List touches = Zalvitra.getInstance().getScreenTouchData();
        // An empty list is sent as null instead of an empty array.
        if (touches.size() > 0) {
            Zalvitra.getInstance().resetScreenTouchData();
        } else {
            touches = null;
        }

        Boolean poFlag = null;
        // The PO flag is set only for that campaign type and is null otherwise.
        if ("PO".equals(campaignType)) {
            poFlag = pushOpened;
        }

        DeviceInfo deviceInfo = new DeviceInfo(
                null, null, null, null, null, null, null, null, null, null, null,
                0,
                null, null, null, poFlag, null,
                null, null,
                campaigns, touches);

        // An empty member id is sent as null.
        String memberIdOrNull = null;
        if (memberId != null && !memberId.isEmpty()) {
            memberIdOrNull = memberId;
        }

        return new EventPayload(deviceId, "AS", uuid, userId, campaignType, memberIdOrNull, null, null,
                deviceInfo, null, null, null, null);
    }

    /**
     * Creation of data format to be passed to the server.
     */
    public static EventPayload createSimpleMessage(final String deviceId,
                                                   final String uuid,
                                                   final String userId,
                                                   final String memberId,
                                                   final String campaignType,
                                                   final boolean sessionTerminated) {
        // pending screen touch data is sent once and then cleared
        List touches = Zalvitra.getInstance().getScreenTouchData();
        if (touches.size() > 0) {
            Zalvitra.getInstance().resetScreenTouchData();
        } else {
            touches = null;
        }

        // Unlike the other builders, its flag is always set, in the slot after the PO flag.
        DeviceInfo deviceInfo = new DeviceInfo(
                null, null, null, null, null, null, null, null, null, null, null,
                0,
                null, null, null, null, sessionTerminated,
                null, null,
                null, touches);

        // An empty member id is sent as null.
        String memberIdOrNull = null;
        if (memberId != null && !memberId.isEmpty()) {
            memberIdOrNull = memberId;
        }

        return new EventPayload(deviceId, "AS", uuid, userId, campaignType, memberIdOrNull, null, null,
                deviceInfo, null, null, null, null);
    }

    /**
     * DeepLink 객체를 생성합니다.
     * @param urlString URL 문자열
     * @param extra bundle
     * @param type MessageType e.g. MessageType.PUSH & MessageType.INAPP_MESSAGE
     * @return DeepLink 객체, URL이 비어 있으면 null
     */
    public static DeepLink createDeepLink(String urlString, Bundle extra, MessageType type) {
        // A whitespace-only URL counts as missing and gives null.
        if (!Utils.isBlank(urlString)) {
            DeepLink deepLink = null;
            Uri uri = Uri.parse(urlString);
            if (uri != null) {
                deepLink = new DeepLink(uri, extra, type);
            }

            return deepLink;
        } else {
            return null;
        }
    }

    /**
     * Input must be Base64 without line wrapping, and malformed input throws
     * IllegalArgumentException. The bytes are read with the platform default charset.
     */
    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP));
    }

    public static String formatDate(Date date) {
        // The Z is literal text, so the time is printed in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Unlike isBlank, whitespace counts as content.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Unlike isEmpty, only null counts as missing.
     */
    public static boolean isNull(String string) {
        return string == null;
    }

    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * Takes text from the first occurrence of name up to the next semicolon and removes name from
     * it. For example, cookies "a=1; id=42" with name "id=" give "42", and with name "id" give
     * "=42". Returns null when the WebView has no cookie for url or name is absent.
     */
    public static String getCookieValue(String url, String name) {
        String cookieValue = null;

        // Get cookies from WebView cookie manager
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);

        if (cookies != null && cookies.indexOf(name) >= 0) {
            String data = cookies.substring(cookies.indexOf(name));
            String[] split  = data.split(";");
            if (!TextUtils.isEmpty(split[0])) {
                cookieValue = split[0].replace(name, "");
            }
        }

        return cookieValue;
    }

}
