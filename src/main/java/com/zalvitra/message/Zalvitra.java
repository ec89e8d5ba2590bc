/*
 * Serves as the SDK's single shared entry point: configure wires up storage, networking, the
 * gesture detector and four start-up tasks, and the public event methods then report app activity
 * to two remote base URLs. Each event method hands a Runnable to the shared worker executor. That
 * Runnable checks the authenticated flag, reads the stored user id, member id and uuid from shared
 * preferences, builds an EventPayload, converts it through Gson into a JSONObject and posts it
 * with the ApiClient. Touch gestures fed in through setDispatchTouchEvent are recorded by the
 * inner listener into a JSON list in preferences, but only while the shopping-cart flag is on.
 * Most campaign event methods drain that list into their payloads. configure must run before any
 * other instance method, because preferences, settings, the device id provider and the API client
 * stay null until it sets them.
 */
package com.zalvitra.message;

import app.messaging.core.timer.RepeatingTimer;
import app.messaging.model.DeviceInfo;
import app.messaging.model.EventPayload;
import app.messaging.net.ApiClient;
import app.messaging.net.ApiUrls;
import app.messaging.net.Utils;
import app.tasks.AuthAppTask;
import app.tasks.AuthenticationTask;
import app.tasks.LocationLogTask;
import app.tasks.ServiceInfoLogTask;

import sdk.internal.core.config.DeviceIdProvider;
import sdk.internal.core.config.RuntimeConfigProvider;
import sdk.internal.core.model.CategoryInfo;
import sdk.internal.core.model.FlingData;
import sdk.internal.core.model.MemberInfo;
import sdk.internal.core.model.ScreenTouchData;
import sdk.internal.core.remote.response.RemoteResponse;
import sdk.internal.core.support.ImageLoader;
import sdk.internal.core.support.executor.LargeWorkerExecutor;
import sdk.internal.core.support.executor.TaskRunner;
import sdk.internal.core.support.executor.WorkerExecutor;
import sdk.internal.core.support.executor.WorkerThreadFactory;
import sdk.internal.core.util.DeviceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvitra.message.inappmessage.displays.ZalvitraInAppMessageDisplay;
import com.zalvitra.message.models.Goods;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * The main entry point of the SDK.
 */
@Singleton
public class Zalvitra {
    /**
     * Tag built from this class and used by every log call here, including those made inside the
     * worker Runnables and the gesture listener.
     */
    public static final String logTag = LoggerUtils.makeTag(Zalvitra.class);

    /**
     * Only read in the constructor. Field initializers run before the constructor body, so the
     * value seen there is true and the dev URLs are the ones stored at construction; changing this
     * field afterwards does not pick the URLs again.
     */
    public boolean isDevMode = true;
    /**
     * Gate for every event method: while it is false, each one logs an authentication error and
     * drops the call instead of queueing it for later. It starts false on each new instance and is
     * written through setAuthenticated.
     */
    public boolean authenticated = false;
    /**
     * Store named rebuild_preference, opened in configure. It holds the user id, member id, uuid
     * and shopping-cart flag, and the touch list written by resetScreenTouchData and by the
     * listener's editor. It is null until configure runs.
     */
    public SharedPreferences preferences;

    /**
     * Created in configure around a TouchGestureListener; setDispatchTouchEvent feeds it copies of
     * events on the worker executor.
     */
    public GestureDetectorCompat gestureDetector;

    // singleton
    public Zalvitra() {
        // The same TaskRunner is handed to the thread factory that builds the worker threads used
        // by the executor.
        this.taskRunner = new TaskRunner();
        WorkerThreadFactory threadFactory = new WorkerThreadFactory("Zalvitra-Working-Pool-Thread");
        threadFactory.setTaskRunner(this.taskRunner);

        // Executor to make network http calls away from main thread
        this.executor = new WorkerExecutor("identifier", threadFactory);
        new LargeWorkerExecutor("identifier-large", threadFactory);

        // Grab the default URLs from constants
        if (this.isDevMode) {
            // Both base URLs are fixed here. Every endpoint below is formed by appending a path
            // such as /auth/checkapp, /auth/agreed or /appcampaign to one of them.
            this.authBaseUrl = ApiUrls.DEV_AUTH_URL;
            this.campaignBaseUrl = ApiUrls.DEV_CAMPAIGN_URL;
        } else {
            this.authBaseUrl = ApiUrls.AUTH_URL;
            this.campaignBaseUrl = ApiUrls.CAMPAIGN_URL;
        }

    }

    /**
     * Returns the singleton instance.
     */
    public static Zalvitra getInstance() {
        // The holder class is loaded on the first call, so the constructor runs then, once, under
        // the JVM's class-initialization locking. The returned instance already has an executor
        // and URLs, but no preferences, settings or API client until configure has run.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Configure the receiver singleton object.
     *
     * @param context       The application context.
     * @param configuration The SDK configuration.
     */
    public static boolean configure(Context context,
                                    ZalvitraConfig configuration) {

        // Only the configuration is checked up front. The context is dereferenced directly a few
        // lines below without a separate null check.
        if (configuration == null) {
            throw new NullPointerException();
        }

        LoggerUtils.debug(logTag, "configure() called with configuration: " + configuration);

        // settings is set first because its preferences back the runtime values written at the
        // end, as well as the touch-data reads in getScreenTouchData and in the listener's
        // callbacks.
        getInstance().settings = new RuntimeConfigProvider(context);

        // The application context is kept rather than the passed one, so this long-lived singleton
        // does not hold on to an Activity. The other objects built below still receive the passed
        // context.
        getInstance().context = context.getApplicationContext();

        // Image loader
        getInstance().imageLoader = new ImageLoader();

        // Device id provider
        getInstance().deviceIdProvider = new DeviceIdProvider(context);

        // create preferences file
        getInstance().preferences =
                context.getSharedPreferences("rebuild_preference", Context.MODE_PRIVATE);

        // API
        getInstance().apiClient = new ApiClient(context);

        // Touch Event
        getInstance().gestureDetector = new GestureDetectorCompat(context, getInstance().new TouchGestureListener());

        // The store must already exist at this point. These reads, getOrCreateUuid and the
        // TouchGestureListener constructor above all go through preferences, so moving them before
        // the getSharedPreferences call would throw.
        String userId = getInstance().preferences.getString("preference_user_id", null);
        // A member id is present only if setServiceLogin stored one earlier, in this or a previous
        // run. An empty stored value is sent as null in the payload below.
        String memberId = getInstance().preferences.getString("preference_member_id", null);
        String deviceModel = DeviceUtils.getDeviceModel(context);
        // No device id is read here. The start-up payload therefore carries only the model inside
        // DeviceInfo, plus the uuid and the user id.
        String deviceId = null;
        // Creates and saves a random uuid on the first launch; later launches reuse the stored
        // value.
        String uuid = getInstance().getOrCreateUuid();

        // Falls back to the uuid when no user id is stored
        if (userId == null || userId.isEmpty()) {
            // Example: on a first launch with nothing stored, userId becomes equal to the new
            // uuid. Both identity fields of the payload then hold the same value until a user id
            // is stored, for instance by setWebViewLogger.
            userId = uuid;
        }

        // Type code for this request. The push agreement methods use their own codes instead,
        // while most other requests reuse this one.
        String appType = "AS";
        // Only the model is filled in. The int argument is passed as 0 and every other field as
        // null, a pattern the event methods repeat with one different slot filled each time.
        DeviceInfo deviceInfo = new DeviceInfo(deviceModel,
                null, null, null, null,
                null, null, null, null,
                null, null, 0,
                null, null, null,
                null, null, null,
                null, null, null);

        // Empty and missing member ids both map to null, so the server never receives an empty
        // string in that field.
        EventPayload requestBody = new EventPayload(deviceId, appType,
                uuid, userId, null, (memberId == null || memberId.isEmpty()) ? null : memberId, null,
                null, deviceInfo, null, null,
                null, null);

        // The four start-up tasks are queued in this order on the shared executor and run after
        // configure returns; whether they run one at a time depends on WorkerExecutor. Event
        // methods read authenticated only when their own Runnable runs, so a call whose task runs
        // before the flag is true is logged and dropped.
        getInstance().executor.execute(new AuthAppTask(getInstance(), requestBody));
        getInstance().executor.execute(new AuthenticationTask(getInstance()));
        getInstance().executor.execute(new ServiceInfoLogTask(getInstance()));
        getInstance().executor.execute(new LocationLogTask(getInstance()));

        // Runtime configuration is stored through the provider's own preferences field and
        // context, not through getInstance().preferences.
        RuntimeConfigProvider configProvider = getInstance().settings;

        LoggerUtils.info(RuntimeConfigProvider.TAG, configProvider.context.getString(
                R.string.RUNTIME_CONFIG_PROVIDER_SET_RUNTIME_CONFIG,
                String.valueOf(configuration)));

        // All five values go into one editor and are committed together by the single apply below.
        // Every key comes from string resources except the open-action flag.
        SharedPreferences.Editor editor = configProvider.preferences.edit();
        RuntimeConfigProvider.putValue(editor, configProvider.context.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), configuration.apiKey);
        RuntimeConfigProvider.putValue(editor, configProvider.context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS), configuration.handlePushDeepLinks);
        RuntimeConfigProvider.putValue(editor, configProvider.context.getString(R.string.KEY_VARIABLE_DEFAULT_NOTIFICATION_CHANNEL_NAME), configuration.defaultNotificationChannelName);
        RuntimeConfigProvider.putValue(editor, configProvider.context.getString(R.string.KEY_VARIABLE_DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION), configuration.defaultNotificationChannelDescription);
        RuntimeConfigProvider.putValue(editor, "preference_open_action_enabled", configuration.openActionEnabled);
        // apply writes to disk in the background. Readers of the same SharedPreferences object see
        // the new values at once.
        editor.apply();

        // true is returned on every path that does not throw, so failures surface only as
        // exceptions.
        return true;
    }

    /**
     * Always returns null.
     */
    public static RemoteResponse getEmptyResponse() {
        return null;
    }

    /**
     * Returns the preferences of the given instance.
     */
    public static SharedPreferences getPreferences(Zalvitra zalvitra) {
        // Used by TouchGestureListener to reach the outer instance's rebuild_preference store.
        return zalvitra.preferences;
    }

    /**
     * Sets the authentication state of the given instance and returns it.
     */
    public static boolean setAuthenticated(Zalvitra zalvitra, boolean authenticated) {
        // The argument is echoed back, so a caller can set and test the flag in one expression.
        zalvitra.authenticated = authenticated;
        return authenticated;
    }

    /**
     * Returns the stored push campaign list without the entries whose campaignKey matches. The
     * preference itself is not rewritten here, so a caller must save the result if the removal
     * should last. An empty or missing stored value yields an empty array. The stored text must be
     * a JSON array of objects that each hold campaignKey; otherwise the cast or the getAsString call
     * throws, and nothing here catches it.
     */
    public static JsonArray removeCampaign(Zalvitra zalvitra, String campaignKey) {
        // A missing key defaults to an empty string, which the check below turns into an empty
        // array without parsing anything.
        String campaignListJson = zalvitra.settings.preferences.getString("preference_push_campaign_list", "");
        JsonArray resultArray = new JsonArray();
        if (!campaignListJson.isEmpty()) {
            resultArray = (JsonArray) JsonParser.parseString(campaignListJson);
        }

        for (int i = 0; i < resultArray.size(); i++) {
            JsonObject json = (JsonObject) resultArray.get(i);
            // Matching uses equals on the stored string, so a null campaignKey argument never
            // matches any entry.
            if (json.get("campaignKey").getAsString().equals(campaignKey)) {
                resultArray.remove(i);
                // Setting i to -1 lets the loop's i++ restart the scan at index 0 after each
                // removal. Example: entries [A, B, A] with key A: index 0 is removed, leaving [B,
                // A]; the restart keeps B at 0 and removes A at 1, giving [B].
                i = -1;
            }
        }

        return resultArray;
    }

    /**
     * Returns the in-app message display that handles activity lifecycle events.
     */
    public ZalvitraInAppMessageDisplay getActivityLifecycleCallbacks() {
        // No state is kept here; the display's own getInstance decides which object comes back.
        return ZalvitraInAppMessageDisplay.getInstance();
    }

    /**
     * Returns Image Loader, creating one if needed.
     */
    public ImageLoader getImageLoader() {
        // Covers the case where configure has not run yet or the field was cleared; the new loader
        // is stored so later calls reuse it.
        if (imageLoader == null) {
            LoggerUtils.debug(logTag, "The Image Loader was null. Creating a new Image Loader and returning it.");
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * Use it at the right time in your app to record a "Login".
     *
     * @param memberId user member id
     */
    public void setServiceLogin(String memberId) {
        // The work runs on the shared executor, so this method returns at once and the caller gets
        // neither a result nor an error; every outcome ends as a log line.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is read when the task runs, not when setServiceLogin was called.
                    if (getInstance().authenticated) {
                        // A null member id stores nothing: the previously stored id stays as it
                        // was and the member error is logged.
                        if (!Utils.isNull(memberId)) {

                            SharedPreferences.Editor editor = getInstance().preferences.edit();
                            // The member id is saved before the emptiness check below. A value
                            // that passes Utils.isNull but fails Utils.isEmpty is therefore
                            // still stored, while no request is sent. Later events read this
                            // preference as their memberId, and setMember refuses to run while it
                            // is empty.
                            RuntimeConfigProvider.putValue(editor, "preference_member_id", memberId);
                            editor.apply();

                            if (!Utils.isEmpty(memberId)) {
                                String appType = "AS";
                                // The device id comes from the provider here, unlike in configure,
                                // which sends none.
                                String deviceId = deviceIdProvider.getDeviceId();
                                String uuid = getInstance().getOrCreateUuid();
                                // This payload carries device id, uuid and member id but no user
                                // id, since that argument is null.
                                EventPayload requestData = new EventPayload(deviceId, appType,
                                        uuid, null, null, memberId, null, null, null, null,
                                        null, null, null);

                                // Gson serializes the payload, and the JSON text is parsed back
                                // into an org.json object for ApiClient. Any parse failure throws
                                // JSONException, which the catch below logs like every other
                                // failure; the event methods below repeat this step.
                                JSONObject body = new JSONObject(new Gson().toJson(requestData));
                                // The login goes to the auth base URL rather than the campaign
                                // one. The response is not inspected here.
                                apiClient.post(getInstance().authBaseUrl + "/auth/checkapp", body);
                            } else {
                                LoggerUtils.error(logTag, "The value of memberId is empty.");
                            }

                        } else {
                            LoggerUtils.error(logTag, "Member variable is empty. You need to check the value.");
                        }
                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Use it at the right time in your app to record the user's push agreement.
     *
     * @param agreed user push agreement
     */
    public void setAgreedPush(boolean agreed) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        // Uses the stored user id first and falls back to the uuid. Every event
                        // method below resolves the user id the same way, so the fallback never
                        // leaves the field null.
                        String userId = preferences.getString("preference_user_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // The three agreement methods differ only in this type code; all of them
                        // post to /auth/agreed, so the server tells them apart by the code alone.
                        String appType = "AP";
                        String deviceId = deviceIdProvider.getDeviceId();
                        String uuid = getOrCreateUuid();
                        // Utils.createMessage builds the payload from the ids, the type code and
                        // the flag; which field carries agreed is decided there.
                        EventPayload requestData = Utils.createMessage(deviceId, uuid, userId, appType, agreed);

                        JSONObject body = new JSONObject(new Gson().toJson(requestData));
                        apiClient.post(getInstance().authBaseUrl + "/auth/agreed", body);

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Use it at the right time in your app to record the user's advertising push agreement.
     *
     * @param agreed user advertising push agreement
     */
    public void setAgreedPushAdvertising(boolean agreed) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // Same flow as setAgreedPush with its own type code; the boolean is passed
                        // through unchanged.
                        String appType = "AA";
                        String deviceId = deviceIdProvider.getDeviceId();
                        String uuid = getOrCreateUuid();
                        EventPayload requestData = Utils.createMessage(deviceId, uuid, userId, appType, agreed);

                        JSONObject body = new JSONObject(new Gson().toJson(requestData));
                        apiClient.post(getInstance().authBaseUrl + "/auth/agreed", body);

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Use it at the right time in your app to record the user's night-time push agreement.
     *
     * @param agreed user night-time push agreement
     */
    public void setAgreedPushNight(boolean agreed) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // Same flow as setAgreedPush with its own type code for the night-time
                        // agreement.
                        String appType = "AN";
                        String deviceId = deviceIdProvider.getDeviceId();
                        String uuid = getOrCreateUuid();
                        EventPayload requestData = Utils.createMessage(deviceId, uuid, userId, appType, agreed);

                        JSONObject body = new JSONObject(new Gson().toJson(requestData));
                        apiClient.post(getInstance().authBaseUrl + "/auth/agreed", body);

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Use it at the right time in your app to record a "Push Token".
     *
     * @param pushToken user's push token
     */
    public void setPushToken(String pushToken) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // The token is checked only after authentication and user id resolution,
                        // so an empty token is rejected when the task runs, not when the method is
                        // called.
                        if (!Utils.isEmpty(pushToken)) {
                            String appType = "AS";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();
                            // The token fills the third DeviceInfo slot. The model slot is null,
                            // so this request does not repeat the device model sent by configure.
                            DeviceInfo deviceInfo = new DeviceInfo(null, null, pushToken, null, null,
                                    null, null, null, null,
                                    null, null, 0,
                                    null, null, null,
                                    null, null, null,
                                    null, null, null);
                            EventPayload requestData = new EventPayload(deviceId, appType,
                                    uuid, userId, null, null, null, null, deviceInfo, null,
                                    null, null, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            // Push tokens go to their own auth endpoint rather than to
                            // /auth/checkapp.
                            apiClient.post(getInstance().authBaseUrl + "/auth/pushtoken", body);
                        } else {
                            LoggerUtils.error(logTag, "The value of pushToken is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Sends the user's advertising id.
     *
     * @param advertisingId user's advertising id
     */
    public void setAdvertisingId(String advertisingId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // Unlike setPushToken, no emptiness check is made, so a null or empty
                        // advertising id is still posted inside DeviceInfo.
                        String appType = "AS";
                        String deviceId = deviceIdProvider.getDeviceId();
                        String uuid = getOrCreateUuid();
                        // The advertising id fills the fourth DeviceInfo slot, with every other
                        // slot null and the int argument 0.
                        DeviceInfo deviceInfo = new DeviceInfo(null, null, null, advertisingId, null,
                                null, null, null, null,
                                null, null, 0,
                                null, null, null,
                                null, null, null,
                                null, null, null);
                        EventPayload requestData = new EventPayload(deviceId, appType,
                                uuid, userId, null, null, null, null, deviceInfo, null,
                                null, null, null);

                        JSONObject body = new JSONObject(new Gson().toJson(requestData));
                        apiClient.post(getInstance().authBaseUrl + "/auth/adid", body);

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Captures members who have signed up for your service or events when a member registers information.
     *
     * @param name   users name
     * @param email  user's email
     * @param gender user's gender
     * @param age    user's birth
     */
    public void setMember(final String name, final String email, final String gender, final int age) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        // The member id is read from preferences, not taken as an argument, so it
                        // is whatever setServiceLogin last stored.
                        String memberId = preferences.getString("preference_member_id", null);
                        // A stored member id is required. Without one the task returns before the
                        // arguments are even checked, so calling setServiceLogin first is a
                        // precondition.
                        if (Utils.isEmpty(memberId)) {
                            LoggerUtils.error(logTag, "Method available after login. Prior to calling setServiceLogin Method.");
                            return;
                        }

                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // All three strings must be non-empty. age is not checked, so 0 or a
                        // negative value is sent as given.
                        if (!Utils.isEmpty(name) && (!Utils.isEmpty(email)) && (!Utils.isEmpty(gender))) {
                            String appType = "AS";
                            String campaignType = "MC";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();
                            // gender is upper-cased before it goes into MemberInfo, so 'm' and 'M'
                            // are sent alike.
                            MemberInfo memberInfo = new MemberInfo(name, email, gender.toUpperCase(), age);

                            // when touch listener has data.
                            // 스크린 데이터가 있을 경우만 적용
                            List<Object> std = getInstance().getScreenTouchData();
                            // di stays null when no touch data was recorded, and the payload then
                            // carries no DeviceInfo at all.
                            DeviceInfo di = null;
                            if (std.size() > 0) {
                                di = new DeviceInfo(null, null, null, null, null,
                                        null, null, null, null, null,
                                        null, 0, null, null, null,
                                        null, null, null, null, null,
                                        std);
                                // Clearing also turns the shopping-cart flag off, so the listener
                                // stops recording from its next onDown. The list is cleared before
                                // the request is posted, so a failed post does not keep the
                                // entries.
                                getInstance().resetScreenTouchData();
                            }

                            // The campaign type code is placed in the fifth argument, and
                            // MemberInfo follows DeviceInfo.
                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, memberId, null, null, di, memberInfo,
                                    null, null, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            // Campaign events post to the campaign base URL, all on the same
                            // /appcampaign path.
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "The value of setMember is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Captures members who have signed up for your service or events when a member registers information.
     *
     * @param memberId user member id
     */
    public void setMemberJoin(final String memberId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // The argument is the member id. Unlike in setServiceLogin it is not saved
                        // to preferences, so setMember still needs a prior login.
                        if (!Utils.isEmpty(memberId)) {
                            String appType = "AS";
                            String campaignType = "MJ";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();

                            // when touch listener has data.
                            List<Object> std = getInstance().getScreenTouchData();
                            DeviceInfo di = null;
                            if (std.size() > 0) {
                                di = new DeviceInfo(null, null, null, null, null,
                                        null, null, null, null, null,
                                        null, 0, null, null, null,
                                        null, null, null, null, null,
                                        std);
                                getInstance().resetScreenTouchData();
                            }


                            // The member id from the argument goes into the payload directly; it
                            // is not mapped from empty to null because the check above has already
                            // rejected empty values.
                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, memberId, null, null, di,
                                    null, null, null, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "The value of memberId is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Use it at the right time in your app to record a "Search" request from a user.
     *
     * @param keyword search words
     */
    public void setSearchKeyword(final String keyword) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        // The stored member id is optional here: an empty or missing one is sent
                        // as null in the payload below.
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // An empty keyword is rejected before any touch data is read, so the
                        // stored list is left intact for the next event.
                        if (!Utils.isEmpty(keyword)) {
                            String appType = "AS";
                            String campaignType = "SE";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();

                            // when touch listener has data.
                            List<Object> std = getInstance().getScreenTouchData();
                            DeviceInfo di = null;
                            if (std.size() > 0) {
                                di = new DeviceInfo(null, null, null, null, null,
                                        null, null, null, null, null,
                                        null, 0, null, null, null,
                                        null, null, null, null, null,
                                        std);
                                getInstance().resetScreenTouchData();
                            }

                            // The keyword fills the seventh argument; no DeviceInfo is sent when
                            // the touch list is empty.
                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, keyword, null,
                                    di, null, null, null, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "The value of keyword is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Use it at the right time in your app to record a "Product Cart" request from a user.
     *
     * @param goodsList This is where you can store product information stored by the user.
     *                  goodsCd, goodsNm, goodsImg, goodsPrc, goodsdisCnt, goodsdisPrc, goodsExtra
     */
    public void setShoppingCart(final List<Goods> goodsList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // A null or empty list is rejected. The items are not validated one by
                        // one, unlike in setViewGoods.
                        if (goodsList != null && goodsList.size() >= 1) {
                            String appType = "AS";
                            String campaignType = "VC";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();

                            // when touch listener has data.
                            List<Object> std = getInstance().getScreenTouchData();
                            DeviceInfo di = null;
                            if (std.size() > 0) {
                                di = new DeviceInfo(null, null, null, null, null,
                                        null, null, null, null, null,
                                        null, 0, null, null, null,
                                        null, null, null, null, null,
                                        std);
                                getInstance().resetScreenTouchData();
                            }

                            // The goods list fills the eleventh argument, the slot shared by the
                            // cart, order and view events.
                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, null, null,
                                    di, null, goodsList, null, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "goodsList size is 0. Check the data of the goods.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Use it at the right time in your app to record a "Product Order" request from a user.
     *
     * @param goodsList This is where you can store product information stored by the user.
     *                  goodsCd, goodsNm, goodsImg, goodsPrc, goodsdisCnt, goodsdisPrc, goodsExtra
     */
    public void setGoodsOrder(final List<Goods> goodsList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        if (goodsList != null && goodsList.size() >= 1) {
                            String appType = "AS";
                            // Same payload shape as setShoppingCart; only the campaign type code
                            // differs.
                            String campaignType = "OR";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();

                            // when touch listener has data.
                            List<Object> std = getInstance().getScreenTouchData();
                            DeviceInfo di = null;
                            if (std.size() > 0) {
                                di = new DeviceInfo(null, null, null, null, null,
                                        null, null, null, null, null,
                                        null, 0, null, null, null,
                                        null, null, null, null, null,
                                        std);
                                getInstance().resetScreenTouchData();
                            }

                            // As in setShoppingCart, the touch list is attached only when
                            // non-empty, and the store is cleared before this post.
                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, null, null,
                                    di, null, goodsList, null, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "goodsList size is 0. Check the data of the goods.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * This method allows you to store and store product qualification information in for costumer transactions in your app.
     *
     * @param orderNm   order number
     * @param goodsList This is where you can store product information stored by the user.
     *                  goodsCd, goodsNm, goodsImg, goodsPrc, goodsdisCnt, goodsdisPrc, goodsExtra
     */
    public void setGoodsOrderComplete(final String orderNm, final List<Goods> goodsList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // The order number is checked before the list, so with both missing only
                        // the orderNm error is logged.
                        if (!Utils.isEmpty(orderNm)) {
                            if (goodsList != null && goodsList.size() >= 1) {

                                String appType = "AS";
                                String campaignType = "PU";
                                String deviceId = deviceIdProvider.getDeviceId();
                                String uuid = getOrCreateUuid();

                                // when touch listener has data.
                                List<Object> std = getInstance().getScreenTouchData();
                                DeviceInfo di = null;
                                if (std.size() > 0) {
                                    di = new DeviceInfo(null, null, null, null, null,
                                            null, null, null, null, null,
                                            null, 0, null, null, null,
                                            null, null, null, null, null,
                                            std);
                                    getInstance().resetScreenTouchData();
                                }

                                // orderNm fills the eighth argument, next to the keyword slot used
                                // by setSearchKeyword.
                                EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                        campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, null, orderNm,
                                        di, null, goodsList, null, null);

                                JSONObject body = new JSONObject(new Gson().toJson(requestData));
                                apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                            } else {
                                LoggerUtils.error(logTag, "goodsList size is 0. Check the data of the goods.");
                            }
                        } else {
                            LoggerUtils.error(logTag, "The value of orderNm is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * This method is to track product information that a user views in your app.
     *
     * @param goods Product viewing information, goodsCd, goodsNm, goodsImg, goodsPrc, goodsdisCnt, goodsdisPrc, goodsExtra
     */
    public void setViewGoods(final Goods goods) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // The checks run in the order null, name, code, image, and the first
                        // failure returns, so only one error is logged per call.
                        if (goods == null) {
                            LoggerUtils.error(logTag, "The value of goods is null.");
                            return;
                        }

                        if (Utils.isEmpty(goods.getGoodsNm())) {
                            LoggerUtils.error(logTag, "The value of goodsNm is empty.");
                            return;
                        }

                        if (Utils.isEmpty(goods.getGoodsCd())) {
                            LoggerUtils.error(logTag, "The value of goodsCd is empty.");
                            return;
                        }

                        if (Utils.isEmpty(goods.getGoodsImg())) {
                            LoggerUtils.error(logTag, "The value of goodsImg is empty.");
                            return;
                        }

                        // The flag is set only after all the checks pass, so invalid goods do not
                        // start touch recording.
                        SharedPreferences.Editor editor = preferences.edit();
                        // This sets the flag that TouchGestureListener reads at each gesture's
                        // start. Unlike the other campaign events, no touch data is attached
                        // or cleared here.
                        RuntimeConfigProvider.putValue(editor, "preference_is_shopping_cart", true);
                        editor.apply();

                        // The single item is wrapped in a list so it uses the same goods slot as
                        // the cart and order events.
                        List<Goods> goodsList = new ArrayList<>();
                        goodsList.add(goods);

                        String appType = "AS";
                        String campaignType = "VG";
                        String deviceId = deviceIdProvider.getDeviceId();
                        String uuid = getOrCreateUuid();

                        // DeviceInfo is null here, so any recorded touch data stays in the store
                        // until the next event that drains it.
                        EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, null, null,
                                null, null, goodsList, null, null);

                        JSONObject body = new JSONObject(new Gson().toJson(requestData));
                        apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * This method is to track the category that a user views in your app.
     *
     * @param categoryCd category code
     * @param categoryNm category name
     */
    public void setCategory(final String categoryCd, final String categoryNm) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // Both the code and the name must be non-empty; either one missing logs
                        // the same error.
                        if (!Utils.isEmpty(categoryCd) && !Utils.isEmpty(categoryNm)) {
                            String appType = "AS";
                            String campaignType = "CA";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();
                            // CategoryInfo fills the twelfth argument of the payload.
                            CategoryInfo categoryInfo = new CategoryInfo(categoryCd, categoryNm);

                            // when touch listener has data.
                            List<Object> std = getInstance().getScreenTouchData();
                            DeviceInfo di = null;
                            if (std.size() > 0) {
                                di = new DeviceInfo(null, null, null, null, null,
                                        null, null, null, null, null,
                                        null, 0, null, null, null,
                                        null, null, null, null, null,
                                        std);
                                getInstance().resetScreenTouchData();
                            }

                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, null, null,
                                    di, null, null, categoryInfo, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "The value of setCategory is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * This method is to send custom data of a user in your app.
     *
     * @param customData custom data values
     */
    public void setCustomerData(final Map<String, Object> customData) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }

                        // A null or empty map is rejected. Its values are serialized by Gson as
                        // they are, so each one must be a type Gson can turn into JSON.
                        if (customData != null && customData.size() >= 1) {
                            String appType = "AS";
                            String campaignType = "LO";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();

                            // when touch listener has data.
                            List<Object> std = getInstance().getScreenTouchData();
                            DeviceInfo di = null;
                            if (std.size() > 0) {
                                di = new DeviceInfo(null, null, null, null, null,
                                        null, null, null, null, null,
                                        null, 0, null, null, null,
                                        null, null, null, null, null,
                                        std);
                                getInstance().resetScreenTouchData();
                            }

                            // The custom map fills the last argument of the payload.
                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, null, null,
                                    di, null, null, null, customData);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "The value of customData is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Scrapes user data based on the screens your app is watching, and sends it to the server.
     *
     * @param activity   Active Activity
     * @param screenName Provides the screen name you want to provide, or
     *                   Activity name.getLocalClassName();
     */
    public void setScreenData(final Activity activity, final String screenName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Like the other event methods, the screen report is dropped with a log line
                    // when authentication has not succeeded.
                    if (getInstance().authenticated) {

                        String userId = preferences.getString("preference_user_id", null);
                        String memberId = preferences.getString("preference_member_id", null);
                        if (Utils.isEmpty(userId)) {
                            userId = getOrCreateUuid();
                        }
                        if (!Utils.isEmpty(screenName)) {
                            String appType = "AS";
                            String campaignType = "SC";
                            String deviceId = deviceIdProvider.getDeviceId();
                            String uuid = getOrCreateUuid();
                            // The Activity is read on the worker thread after the caller has
                            // returned. getLocalClassName drops the package prefix when it matches
                            // the app's package, while getComponentName gives the full class name.
                            String localClassName = activity.getLocalClassName();
                            String className = activity.getComponentName().getClassName();

                            // Unlike in the other campaign events, DeviceInfo is always built here
                            // because it carries the screen names. std is set to null when the
                            // list is empty, so no empty list is sent.
                            List<Object> std = getInstance().getScreenTouchData();
                            if (std.size() > 0) {
                                getInstance().resetScreenTouchData();
                            } else {
                                std = null;
                            }

                            // The local class name, the full class name and the screen name fill
                            // the ninth to eleventh DeviceInfo slots.
                            DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, null,
                                    null, null, null, localClassName, className,
                                    screenName, 0, null, null, null,
                                    null, null, null, null, null,
                                    std);

                            EventPayload requestData = new EventPayload(deviceId, appType, uuid, userId,
                                    campaignType, (memberId == null || memberId.isEmpty()) ? null : memberId, null, null,
                                    deviceInfo, null, null, null, null);

                            JSONObject body = new JSONObject(new Gson().toJson(requestData));
                            apiClient.post(getInstance().campaignBaseUrl + "/appcampaign", body);
                        } else {
                            LoggerUtils.error(logTag, "The value of screenName is empty.");
                        }

                    } else {
                        LoggerUtils.error(logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * Passes a touch event to the gesture detector.
     *
     * @param event MotionEvent
     */
    public void setDispatchTouchEvent(final MotionEvent event) {
        // The framework recycles the event once dispatch returns, so the worker gets a copy.
        final MotionEvent copy = MotionEvent.obtain(event);
        // The detector is driven from the worker thread, so the listener's callbacks and their
        // preference writes happen there, not on the UI thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The detector's return value is ignored, and any exception is logged and not
                    // passed on.
                    gestureDetector.onTouchEvent(copy);
                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error logging push notification", e);
                }
            }
        });
    }

    /**
     * Returns the stored screen touch events.
     */
    public List<Object> getScreenTouchData() {
        // A missing key reads as an empty JSON array, giving an empty list. Stored text that is
        // not a JSON array makes getAsJsonArray throw, which the calling event Runnable catches.
        JsonArray jsonTouchData = JsonParser.parseString(settings.preferences.getString("preference_screen_touch_data", "[]")).getAsJsonArray();
        // With Object as the element type, Gson turns each stored entry into a map of its fields
        // and any number into Double.
        return new Gson().fromJson(jsonTouchData, new TypeToken<List<Object>>() {
        }.getType());
    }

    /**
     * Reset touch data and the shopping cart flag.
     */
    public void resetScreenTouchData() {
        // The flag and the list go through one editor and one apply, so readers of this
        // SharedPreferences object see both change together.
        SharedPreferences.Editor editor = preferences.edit();
        RuntimeConfigProvider.putValue(editor, "preference_is_shopping_cart", false);
        editor.putString("preference_screen_touch_data", "[]");
        editor.apply();
    }

    /**
     * Reads the uuid and user id from a web view cookie and stores them when they changed.
     *
     * @param cookie Logger Cookie of the website
     */
    public void setWebViewLogger(final String cookie) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // No authentication check is made here, unlike in the event methods. The ids
                // stored here take effect for later events, which read them from preferences.
                try {
                    // Both cookie names come from string resources, so context must already be set
                    // by configure.
                    String cookieUuid = Utils.getCookieValue(cookie, context.getString(R.string.KEY_VARIABLE_ZALVITRA_CK));
                    String cookieUserId = Utils.getCookieValue(cookie, context.getString(R.string.KEY_VARIABLE_ZALVITRA_UI));

                    // The task returns only when both values are absent according to Utils.isNull.
                    // If only one is found, the other is still compared below and may be written
                    // as null.
                    if (Utils.isNull(cookieUuid) && Utils.isNull(cookieUserId)) {
                        return;
                    }

                    String preUserId = preferences.getString("preference_user_id", null);
                    String preUuid = preferences.getString("preference_uuid", null);

                    boolean isEdit = false;
                    SharedPreferences.Editor editor = getInstance().preferences.edit();
                    // Example: stored uuid a, cookie uuid b and an unchanged user id: only the
                    // uuid key is written, and isEdit becomes true.
                    if (!Objects.equals(preUuid, cookieUuid)) {
                        isEdit = true;
                        RuntimeConfigProvider.putValue(editor, "preference_uuid", cookieUuid);
                    }

                    if (!Objects.equals(preUserId, cookieUserId)) {
                        isEdit = true;
                        RuntimeConfigProvider.putValue(editor, "preference_user_id", cookieUserId);
                    }

                    // apply runs only when a value differs, so a repeated identical cookie causes
                    // no write.
                    if (isEdit) {
                        editor.apply();
                    }

                } catch (Exception e) {
                    LoggerUtils.error(logTag, "Error logging webview cookie", e);
                }
            }
        });
    }

    // Singleton holder
    public static class InstanceHolder {
        /**
         * Built on the first access to this holder class, which getInstance triggers.
         */
        public static final Zalvitra INSTANCE = new Zalvitra();
    }

    /**
     * Application context stored by configure; setWebViewLogger reads string resources through it.
     */
    public Context context;
    /**
     * Runtime-config provider from configure. Its preferences field is the store that
     * removeCampaign, getScreenTouchData and the listener read.
     */
    public RuntimeConfigProvider settings;
    public ImageLoader imageLoader;
    /**
     * Supplies the device id for every event method; configure creates it but does not read an id
     * from it.
     */
    public DeviceIdProvider deviceIdProvider;
    /**
     * Sends every event POST; created in configure.
     */
    public ApiClient apiClient;
    public TaskRunner taskRunner;

    // Executor to make network http calls away from main thread
    public WorkerExecutor executor;

    /**
     * Both base URLs are set once in the constructor and prefix every endpoint path used above.
     */
    public String authBaseUrl;
    public String campaignBaseUrl;
    public RepeatingTimer campaignListTimer = null;

    // Returns the stored uuid, creating and saving one if missing.
    public final String getOrCreateUuid() {
        // The stored uuid is shared by every payload as the fallback user id and as the uuid
        // field.
        String uuid = preferences.getString("preference_uuid", null);
        // An empty stored uuid is treated like a missing one and replaced.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = getInstance().preferences.edit();
            RuntimeConfigProvider.putValue(editor, "preference_uuid", uuid);
            // apply updates the in-memory map at once, so the next call in this process returns
            // the same uuid even before the disk write finishes.
            editor.apply();
        }
        return uuid;
    }

    /**
     * Records gesture callbacks as timestamped entries in the stored JSON list while the cart flag
     * is on. Each recorded callback rereads the list, appends one entry and writes the whole list
     * back, so the list grows by one entry per recorded callback until resetScreenTouchData clears
     * it.
     */
    public class TouchGestureListener implements GestureDetector.OnGestureListener {

        /**
         * One editor is created once, from the outer store, and reused for every write.
         */
        public SharedPreferences.Editor editor;
        /**
         * Holds the last list text read; it only carries the value between the read and the parse.
         */
        public String touchDataJson;
        public boolean shoppingCartActive;

        public TouchGestureListener() {
            this.editor = getPreferences(Zalvitra.this).edit();
            this.touchDataJson = "";
            // The cart flag is read again at the start of each gesture (onDown), so setViewGoods
            // starts recording and resetScreenTouchData stops it.
            this.shoppingCartActive = getPreferences(Zalvitra.this).getBoolean("preference_is_shopping_cart", false);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The flag is refreshed only here. onShowPress, onSingleTapUp, onLongPress and onFling
            // use the value read at their gesture's onDown; for example, a quick tap with the flag
            // on appends onDown and then onSingleTapUp.
            this.shoppingCartActive = getPreferences(Zalvitra.this).getBoolean("preference_is_shopping_cart", false);
            if (this.shoppingCartActive) {
                this.touchDataJson = settings.preferences.getString("preference_screen_touch_data", "[]");
                JsonArray jsonTouchData = JsonParser.parseString(this.touchDataJson).getAsJsonArray();
                ScreenTouchData scr = new ScreenTouchData("onDown", Utils.formatDate(new Date()));
                jsonTouchData.add(new Gson().toJsonTree(scr));
                this.editor.putString("preference_screen_touch_data", jsonTouchData.toString());
                this.editor.apply();
            }

            // The value only becomes the detector's onTouchEvent result, which
            // setDispatchTouchEvent ignores.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Shown-press entries are appended only when the flag read at this gesture's onDown
            // was true.
            if (this.shoppingCartActive) {
                this.touchDataJson = settings.preferences.getString("preference_screen_touch_data", "[]");
                JsonArray jsonTouchData = JsonParser.parseString(this.touchDataJson).getAsJsonArray();
                ScreenTouchData scr = new ScreenTouchData("onShowPress", Utils.formatDate(new Date()));
                jsonTouchData.add(new Gson().toJsonTree(scr));
                this.editor.putString("preference_screen_touch_data", jsonTouchData.toString());
                this.editor.apply();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A completed tap adds its own entry after the onDown entry of the same gesture.
            if (this.shoppingCartActive) {
                this.touchDataJson = settings.preferences.getString("preference_screen_touch_data", "[]");
                JsonArray jsonTouchData = JsonParser.parseString(this.touchDataJson).getAsJsonArray();
                ScreenTouchData scr = new ScreenTouchData("onSingleTapUp", Utils.formatDate(new Date()));
                jsonTouchData.add(new Gson().toJsonTree(scr));
                this.editor.putString("preference_screen_touch_data", jsonTouchData.toString());
                this.editor.apply();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are never recorded, whatever the flag says.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press is stored as its own entry, using the same read-append-write steps as
            // the other callbacks.
            if (this.shoppingCartActive) {
                this.touchDataJson = settings.preferences.getString("preference_screen_touch_data", "[]");
                JsonArray jsonTouchData = JsonParser.parseString(this.touchDataJson).getAsJsonArray();
                ScreenTouchData scr = new ScreenTouchData("onLongPress", Utils.formatDate(new Date()));
                jsonTouchData.add(new Gson().toJsonTree(scr));
                this.editor.putString("preference_screen_touch_data", jsonTouchData.toString());
                this.editor.apply();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (this.shoppingCartActive) {
                this.touchDataJson = settings.preferences.getString("preference_screen_touch_data", "[]");
                JsonArray jsonTouchData = JsonParser.parseString(this.touchDataJson).getAsJsonArray();
                // Flings are stored as FlingData rather than ScreenTouchData; the velocities and
                // the two events are not included.
                FlingData scr = new FlingData("onFling", Utils.formatDate(new Date()));
                jsonTouchData.add(new Gson().toJsonTree(scr));
                this.editor.putString("preference_screen_touch_data", jsonTouchData.toString());
                this.editor.apply();
            }
            return false;
        }
    }
}
