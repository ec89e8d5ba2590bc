/*
 * Robolectric tests that deliver a push intent through the app's broadcast path and check the
 * result: the notification posted, the requests the back end records, the broadcasts sent and the
 * activity started. Each test configures the SDK through the base class and builds a push with
 * push(). It delivers the push with receive(), which idles the main looper so the receiver has run
 * before the notification is looked up. The test then fires the notification's content, delete or
 * action PendingIntent. The pending campaign list is kept in the SDK preferences under
 * "preference_push_campaign_list", and the delivery, open and timer paths all read and change it.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

public class PushTest extends BackendTestBase {

    /**
     * Lookups pair this tag with id 7, the same value push() puts in the "n" extra, so a
     * notification posted under another id would not be found.
     */
    private static final String TAG = "push_notification_tag";

    /**
     * A null cid leaves the "cid" extra out entirely rather than setting it to null; the
     * campaign-less test relies on that.
     */
    private Intent push(String cid) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "T1").putExtra("push_msg_cnt", "1").putExtra("n", "7")
                .putExtra("title", "Sale").putExtra("body", "Half price today");
        return cid == null ? intent : intent.putExtra("cid", cid);
    }

    /** Delivers the push as Google's push service would, and gives the notification posted for it. */
    private Notification receive(Intent push) {
        app.sendBroadcast(push);
        // sendBroadcast only queues the delivery, so without this idle the lookup below would run
        // before the receiver posted anything.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when nothing was posted under this tag and id.
        return shadowOf(notificationManager()).getNotification(TAG, 7);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Scans from the newest broadcast backwards, so when a test causes several broadcasts with the
     * same action, the latest one is checked. Gives null when none matches the package name plus
     * suffix.
     */
    private Intent lastBroadcast(String suffix) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (intents.get(i).getAction().equals(app.getPackageName() + suffix)) {
                return intents.get(i);
            }
        }
        return null;
    }

    /**
     * Waits for the "PO" /appcampaign request whose pushOpened flag equals clicked: false matches
     * the sync sent after delivery, true the one sent after a click. Gives that request's
     * deviceInfo object.
     */
    private JsonObject pushOpenedEvent(boolean clicked) throws Exception {
        return waitFor(r -> r.path.equals("/appcampaign") && r.body.get("campaignType").getAsString().equals("PO")
                && r.body.getAsJsonObject("deviceInfo").get("pushOpened").getAsBoolean() == clicked).getAsJsonObject("deviceInfo");
    }

    /**
     * Reads only the first entry of the campaigns array.
     */
    private String campaignKey(JsonObject deviceInfo) {
        return deviceInfo.getAsJsonArray("campaigns").get(0).getAsJsonObject().get("campaignKey").getAsString();
    }

    @Test
    public void receivedPushIsLoggedAndShown() throws Exception {
        // Port 0 lets the system pick a free port, which the push URL reads back from
        // getAddress().getPort().
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/banner.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Serves a real 40x20 PNG so the download decodes, which is what the BigPictureStyle
            // assertion below expects.
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            // The declared length must equal the bytes written, so it is taken from the encoded
            // buffer.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            configureAuthenticated();
            Notification notification = receive(push("C-1")
                    .putExtra("img_url", "http://127.0.0.1:" + images.getAddress().getPort() + "/banner.png"));

            assertEquals("C-1", campaignKey(waitForEvent("PR").getAsJsonObject("deviceInfo")));
            // the campaign sync sends the pending list that the delivery joined
            assertEquals("C-1", campaignKey(pushOpenedEvent(false)));
            assertNotNull(sdk.campaignListTimer);
            assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("default_notification_channel", notification.getChannelId());
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(notification.contentIntent);
            assertNotNull(notification.deleteIntent);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            images.stop(0);
        }
    }

    @Test
    public void openedNotificationLogsTheClickAndOpensItsDeepLink() throws Exception {
        ZalvitraConfig config = config();
        config.handlePushDeepLinks = true;
        configure(config);
        Notification notification = receive(push("C-1").putExtra("deep_link", "shop://goods/1"));
        drain();
        // Seeds two campaigns so the open can be shown to remove only C-1 and leave C-2.
        sdk.preferences.edit().putString("preference_push_campaign_list",
                "[{\"campaignKey\":\"C-1\"},{\"campaignKey\":\"C-2\"}]").apply();

        notification.contentIntent.send();
        // send() only queues the intent; idling lets the receiver run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("C-1", campaignKey(pushOpenedEvent(true)));
        assertEquals("[{\"campaignKey\":\"C-2\"}]", sdk.preferences.getString("preference_push_campaign_list", null));
        assertEquals("C-1", lastBroadcast(".intent.PUSH_NOTIFICATION_OPENED").getStringExtra("cid"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("shop://goods/1", opened.getDataString());
    }

    @Test
    public void openActionWithoutALinkOpensTheAppInANewTask() throws Exception {
        // Registers an ACTION_MAIN/CATEGORY_LAUNCHER activity for the package so that an open with
        // no link has a launch target; the test expects that component to be started.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ZalvitraConfig config = config();
        config.openActionEnabled = true;
        configure(config);

        receive(push("C-2")).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        assertEquals("C-2", opened.getStringExtra("cid"));
        // Checks a single bit, since other flags may be set on the launch intent as well.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void dismissedNotificationIsLogged() throws Exception {
        configureAuthenticated();
        Notification notification = receive(push("C-3"));

        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("C-3", campaignKey(waitForEvent("PD").getAsJsonObject("deviceInfo")));
        assertEquals("C-3", lastBroadcast(".intent.PUSH_NOTIFICATION_DELETED").getStringExtra("cid"));
    }

    @Test
    public void actionButtonsOpenTheirOwnUriAndCancelTheNotification() throws Exception {
        configureAuthenticated();
        Notification notification = receive(push("C-4")
                .putExtra("pa_type_0", "pa_uri").putExtra("pa_id_0", "a0").putExtra("pa_uri_0", "shop://sale")
                .putExtra("pa_txt_0", "See sale").putExtra("url_link", "https://shop.example.com")
                .putExtra("pa_type_1", "pa_none").putExtra("pa_txt_1", "Later"));

        // The indexed extras pa_*_0 and pa_*_1 give the actions in index order.
        assertEquals(2, notification.actions.length);
        assertEquals("See sale", notification.actions[0].title.toString());
        assertEquals("Later", notification.actions[1].title.toString());

        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("shop://sale", lastBroadcast(".intent.PUSH_NOTIFICATION_OPENED").getStringExtra("deep_link"));
        // A null here shows the notification was cancelled once its action button fired.
        assertNull(shadowOf(notificationManager()).getNotification(TAG, 7));
    }

    @Test
    public void messageWithoutCampaignIsShownInTheDefaultChannelWithBigTextAndNotLogged() throws Exception {
        configureAuthenticated();
        // no campaign id, a channel the app never made, an image that can't be fetched
        Notification notification = receive(push(null).putExtra("pn_cid", "missing_channel")
                .putExtra("img_url", backend.baseUrl() + "/none.png").putExtra("b_body", "All week"));

        assertEquals("default_notification_channel", notification.getChannelId());
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("All week", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // No cid was given, so the test expects no settled request paths at all.
        assertTrue(settledPaths().isEmpty());
    }

    @Test
    public void pendingCampaignsAreDroppedAfterThirtyMinutes() throws Exception {
        configureAuthenticated();
        receive(push("C-5"));
        drain();
        shadowOf(Looper.getMainLooper()).idle();
        // Written after delivery has finished so the timer is checked against a known non-empty
        // value.
        sdk.preferences.edit().putString("preference_push_campaign_list", "[{\"campaignKey\":\"C-5\"}]").apply();

        // At 29 minutes the list must still be there; one more minute brings the total to 30, when
        // the list is expected to be "" and the timer reference null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertFalse(sdk.preferences.getString("preference_push_campaign_list", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("", sdk.preferences.getString("preference_push_campaign_list", null));
        assertNull(sdk.campaignListTimer);
        // the timer stops once it has fired
        sdk.preferences.edit().putString("preference_push_campaign_list", "[{\"campaignKey\":\"C-6\"}]").apply();
        // C-6 is written at minute 30 and is still present at minute 31, so the cleared timer has
        // not run again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(sdk.preferences.getString("preference_push_campaign_list", "").isEmpty());
    }
}
