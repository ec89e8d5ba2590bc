package com.zalvitra.message;

/**
 * What the app configures. configure stores each value in the preferences, where the notification
 * code reads it back.
 */
public class ZalvitraConfig {
    public String apiKey;
    // Opens the push's deep link or URL when its notification is tapped
    public boolean handlePushDeepLinks;
    // Opens the app in a new task when a tapped notification carries no link
    public boolean openActionEnabled;
    public String defaultNotificationChannelName;
    public String defaultNotificationChannelDescription;

    @Override
    public String toString() {
        return "ZalvitraConfig{apiKey=" + apiKey
                + ", handlePushDeepLinks=" + handlePushDeepLinks
                + ", openActionEnabled=" + openActionEnabled
                + ", defaultNotificationChannelName=" + defaultNotificationChannelName
                + ", defaultNotificationChannelDescription=" + defaultNotificationChannelDescription + "}";
    }
}
