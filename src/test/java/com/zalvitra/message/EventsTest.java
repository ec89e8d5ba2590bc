/*
 * Drives the public event setters of an authenticated SDK and reads back the request bodies that
 * reach the test back end, matching each by path or by campaignType. Each test starts from
 * configureAuthenticated, so the start-up requests are already cleared and backend.received holds
 * only what the test triggers. Some tests also check what the SDK keeps in its preferences
 * afterwards: the user id, uuid, cart flag, pending touches and session flag.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.CookieManager;

import com.google.gson.JsonObject;
import com.zalvitra.message.models.Goods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class EventsTest extends BackendTestBase {

    /**
     * One goods item shared by the goods tests; a count of 2 can't be mistaken for an unset int.
     */
    private final Goods shoe = Goods.builder().goodsCd("G-1").goodsNm("Trail shoe").goodsImg("https://img/g1.png").goodsPrc(89000).goodsCnt(2).build();

    /**
     * Reads what the SDK stored under key, or null when nothing is stored.
     */
    private String stored(String key) {
        return sdk.preferences.getString(key, null);
    }

    @Test
    public void serviceLoginStoresMemberAndTheUserIdThatTheBackEndGives() throws Exception {
        configureAuthenticated();
        sdk.setServiceLogin("member-42");

        // The login first reaches /auth/checkapp with the member id. The user id that the back end
        // gives for that member is then stored as preference_user_id.
        assertEquals("member-42", waitFor(r -> r.path.equals("/auth/checkapp")).get("memberId").getAsString());
        // This polls because the reply is handled off the test thread and the stored value appears
        // later.
        waitUntil("the user id", () -> backend.userIds.get("member-42").equals(stored("preference_user_id")));
        sdk.setSearchKeyword("shoes");
        JsonObject search = waitForEvent("SE");
        // Events sent after the login carry both the stored user id and the member id.
        assertEquals(backend.userIds.get("member-42"), search.get("userId").getAsString());
        assertEquals("member-42", search.get("memberId").getAsString());
        assertEquals("shoes", search.get("keyword").getAsString());
    }

    @Test
    public void agreementsGoToAgreedWithTheirCodeAndFlag() throws Exception {
        configureAuthenticated();
        sdk.setAgreedPush(true);
        sdk.setAgreedPushAdvertising(false);
        sdk.setAgreedPushNight(true);

        // Each agreement setter sends its own /auth/agreed request with its agreeType code and
        // only its own flag, which is why the AP body has no agreedPushAdvertising.
        JsonObject push = agreed("AP");
        assertTrue(push.get("agreedPush").getAsBoolean());
        assertFalse(push.has("agreedPushAdvertising"));
        // A false flag is still sent as a value, unlike a flag that is absent.
        assertFalse(agreed("AA").get("agreedPushAdvertising").getAsBoolean());
        assertTrue(agreed("AN").get("agreedPushNight").getAsBoolean());
    }

    /**
     * Finds the /auth/agreed request whose deviceInfo.agreeType equals code and returns that
     * deviceInfo.
     */
    private JsonObject agreed(String code) throws Exception {
        return waitFor(r -> r.path.equals("/auth/agreed")
                && r.body.getAsJsonObject("deviceInfo").get("agreeType").getAsString().equals(code)).getAsJsonObject("deviceInfo");
    }

    @Test
    public void pushTokenAndAdvertisingIdAreSent() throws Exception {
        configureAuthenticated();
        sdk.setPushToken("token-1");
        sdk.setAdvertisingId("ad-1");

        // Token and advertising id each go to their own path inside deviceInfo.
        assertEquals("token-1", waitFor(r -> r.path.equals("/auth/pushtoken")).getAsJsonObject("deviceInfo").get("pushToken").getAsString());
        assertEquals("ad-1", waitFor(r -> r.path.equals("/auth/adid")).getAsJsonObject("deviceInfo").get("advertisingId").getAsString());
    }

    @Test
    public void memberSearchCategoryCustomerAndScreenEvents() throws Exception {
        configureAuthenticated();
        sdk.setServiceLogin("member-7");
        sdk.setMember("Kim", "kim@example.com", "f", 31);
        sdk.setMemberJoin("member-8");
        sdk.setCategory("C-1", "Shoes");
        sdk.setCustomerData(Collections.singletonMap("tier", "gold"));
        // setScreenData takes a real activity, whose class name ends up in deviceInfo.className.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setScreenData(activity, "Home");

        JsonObject member = waitForEvent("MC");
        assertEquals("member-7", member.get("memberId").getAsString());
        // Gender arrives upper-cased: "f" was passed in.
        assertEquals("F", member.getAsJsonObject("memberInfo").get("gender").getAsString());
        assertEquals(31, member.getAsJsonObject("memberInfo").get("age").getAsInt());
        assertEquals("member-8", waitForEvent("MJ").get("memberId").getAsString());
        assertEquals("Shoes", waitForEvent("CA").getAsJsonObject("categoryInfo").get("categoryNm").getAsString());
        // The custom map goes through as the customData object.
        assertEquals("gold", waitForEvent("LO").getAsJsonObject("customData").get("tier").getAsString());
        JsonObject screen = waitForEvent("SC").getAsJsonObject("deviceInfo");
        assertEquals("Home", screen.get("screenName").getAsString());
        assertEquals(Activity.class.getName(), screen.get("className").getAsString());
    }

    @Test
    public void goodsEventsCarryTheGoods() throws Exception {
        configureAuthenticated();
        List<Goods> goods = Collections.singletonList(shoe);
        // Each goods setter sends its own event: VC, OR, PU and VG, each with the goods in
        // goodsList.
        sdk.setShoppingCart(goods);
        sdk.setGoodsOrder(goods);
        sdk.setGoodsOrderComplete("O-100", goods);
        sdk.setViewGoods(shoe);

        assertEquals("G-1", waitForEvent("VC").getAsJsonArray("goodsList").get(0).getAsJsonObject().get("goodsCd").getAsString());
        assertEquals(2, waitForEvent("OR").getAsJsonArray("goodsList").get(0).getAsJsonObject().get("goodsCnt").getAsInt());
        JsonObject complete = waitForEvent("PU");
        assertEquals("O-100", complete.get("orderNm").getAsString());
        assertEquals("Trail shoe", waitForEvent("VG").getAsJsonArray("goodsList").get(0).getAsJsonObject().get("goodsNm").getAsString());
        // Adding to the cart also leaves preference_is_shopping_cart set to true.
        assertTrue(sdk.preferences.getBoolean("preference_is_shopping_cart", false));
    }

    @Test
    public void touchesRecordedAfterViewingGoodsGoWithTheNextEvent() throws Exception {
        configureAuthenticated();
        sdk.setViewGoods(shoe);
        // VG has to have reached the back end before the touches are dispatched.
        waitForEvent("VG");

        // the worker is held while the app recycles each event, as the framework does after dispatch
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the worker until hold is released, so the work for both touches queues
        // up behind it.
        sdk.executor.execute(() -> { try { hold.await(); } catch (InterruptedException ignored) { } });
        // The up comes 50 ms after the down at the same point; the test expects them recorded as
        // onDown and then onSingleTapUp.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        sdk.setDispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        sdk.setDispatchTouchEvent(up);
        up.recycle();
        TimeZone zone = TimeZone.getDefault();
        // Releasing the worker and draining while Seoul is the default zone makes the queued touch
        // work run under a zone other than UTC. The finally puts the zone back for the other
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            hold.countDown();
            sdk.setSearchKeyword("boots");
            drain();
        } finally {
            TimeZone.setDefault(zone);
        }

        // The recorded touches go with the next event, in deviceInfo.screenTouchData and in the
        // order they happened.
        JsonObject deviceInfo = waitForEvent("SE").getAsJsonObject("deviceInfo");
        JsonObject touch = deviceInfo.getAsJsonArray("screenTouchData").get(0).getAsJsonObject();
        assertEquals("onDown", touch.get("touchType").getAsString());
        // the Z says UTC
        assertTrue(Math.abs(Instant.parse(touch.get("touchTime").getAsString()).toEpochMilli() - System.currentTimeMillis()) < 600_000);
        assertEquals("onSingleTapUp", deviceInfo.getAsJsonArray("screenTouchData").get(1).getAsJsonObject().get("touchType").getAsString());
        // Once the touches have been sent with the event, the stored list is left as an empty JSON
        // array.
        assertEquals("[]", stored("preference_screen_touch_data"));
    }

    @Test
    public void webViewCookiesReplaceTheStoredIdsOfANewUser() throws Exception {
        configureAuthenticated();
        String url = "https://shop.example.com";
        // On the page URL, the cookie zalvitra_ck holds the uuid and zalvitra_ui the user id.
        CookieManager.getInstance().setCookie(url, "zalvitra_ck=web-uuid");
        CookieManager.getInstance().setCookie(url, "zalvitra_ui=web-user");

        sdk.setWebViewLogger(url);
        drain();

        assertEquals("web-uuid", stored("preference_uuid"));
        assertEquals("web-user", stored("preference_user_id"));

        // a cookie without the uuid drops it, and the next cookie stores one again
        String other = "https://m.example.com";
        CookieManager.getInstance().setCookie(other, "zalvitra_ui=web-user");
        sdk.setWebViewLogger(other);
        sdk.setWebViewLogger(url);
        drain();
        // After the sequence the first URL's uuid is stored again.
        assertEquals("web-uuid", stored("preference_uuid"));
    }

    @Test
    public void activityLifecycleSendsSessionStartEndAndTerminate() throws Exception {
        configureAuthenticated();
        // These callbacks are removed in finally, so they stop counting the application's
        // activities once the test ends.
        app.registerActivityLifecycleCallbacks(sdk.getActivityLifecycleCallbacks());
        try {
            // Creating and starting the only activity takes the started count from 0 to 1, which
            // sends ASS.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
            waitForEvent("ASS");
            // Stopping it brings the started count back to 0, which sends ASE with
            // sessionTerminated false.
            activity.stop();
            assertFalse(waitForEvent("ASE").getAsJsonObject("deviceInfo").get("sessionTerminated").getAsBoolean());
            // The session flag is set by hand, so the test can see the terminate path clear it.
            sdk.preferences.edit().putBoolean("preference_session", true).apply();
            // Destroying the only created activity takes that count to 0, which sends the
            // terminate log with sessionTerminated true.
            activity.destroy();
            // The match is on the body text, not on a path or campaignType.
            waitUntil("session terminate", () -> backend.received.stream().anyMatch(r -> r.body.toString().contains("\"sessionTerminated\":true")));
            assertFalse(sdk.preferences.getBoolean("preference_session", true));
        } finally {
            app.unregisterActivityLifecycleCallbacks(sdk.getActivityLifecycleCallbacks());
        }
    }

    @Test
    public void eventsThatFailTheirChecksSendNothing() throws Exception {
        configureAuthenticated();
        // Each call gives input that fails its setter's checks: an empty token, an empty cart, an
        // empty order number, and goods with no name.
        sdk.setPushToken("");
        sdk.setMember("Kim", "kim@example.com", "F", 31);
        sdk.setShoppingCart(Collections.emptyList());
        sdk.setGoodsOrderComplete("", Collections.singletonList(shoe));
        sdk.setViewGoods(Goods.builder().goodsCd("G-2").goodsImg("https://img/g2.png").build());

        // settledPaths waits for the worker and the requests in flight, so an empty list means
        // none of these calls sent anything.
        assertEquals(Collections.emptyList(), settledPaths());
    }
}
