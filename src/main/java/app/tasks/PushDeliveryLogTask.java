package app.tasks;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.core.timer.RepeatingTimer;
import app.messaging.model.EventPayload;
import app.messaging.model.MessageButton;
import app.messaging.util.PackageUtils;

import sdk.internal.core.config.RuntimeConfigProvider;

/**
 * Records push receipt as a "PR" event and appends the campaign to the stored list. It may trigger
 * a sync, and it starts a timer that empties the list after 30 minutes.
 */
public class PushDeliveryLogTask implements Runnable {
    public final String campaignId;
    public final String campaignType;
    public final String pushCount;
    public final Zalvitra zalvitra;

    public PushDeliveryLogTask(Zalvitra zalvitra,
                               String campaignId,
                               String campaignType,
                               String pushCount) {
        this.zalvitra = zalvitra;
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.pushCount = pushCount;
    }

    @Override
    public void run() {
        try {
            if (!Zalvitra.getInstance().authenticated) {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                return;
            }
            // Cancelling and nulling the timer here means the check further down starts a fresh
            // one on every delivery. This restarts the 30-minute window. The field is shared with
            // the main thread, so it is only touched while holding zalvitra.
            synchronized (zalvitra) {
                if (zalvitra.campaignListTimer != null) {
                    zalvitra.campaignListTimer.cancel();
                    zalvitra.campaignListTimer = null;
                }
            }
            String userId = zalvitra.preferences.getString("preference_user_id", null);
            String memberId = zalvitra.preferences.getString("preference_member_id", null);
            if (Utils.isEmpty(userId))
                userId = zalvitra.getOrCreateUuid();

            // An empty string means no list. It is read through settings.preferences but written
            // through zalvitra.preferences, which hold the same file.
            String storedCampaignList = zalvitra.settings.preferences.getString("preference_push_campaign_list", "");
            JsonArray campaignList = new JsonArray();
            if (!storedCampaignList.isEmpty()) {
                // The stored value must be a JSON array. Anything else throws on the cast, and
                // then nothing is stored or sent.
                campaignList = (JsonArray) JsonParser.parseString(storedCampaignList);
            }
            MessageButton button = new MessageButton(campaignId, campaignType, pushCount);
            // Duplicates are not checked, so a campaign delivered twice appears twice.
            campaignList.add(new Gson().toJsonTree(button, MessageButton.class));

            SharedPreferences.Editor editor = zalvitra.preferences.edit();
            editor.putString("preference_push_campaign_list", campaignList.toString());
            editor.apply();

            List<MessageButton> messageButtonList = new ArrayList<>();
            messageButtonList.add(button);
            EventPayload payload = Utils.createMessageWithButtons(zalvitra.deviceIdProvider.getDeviceId(), zalvitra.getOrCreateUuid(), userId, "PR", memberId, false, messageButtonList);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(payload));
            zalvitra.apiClient.post(Zalvitra.getInstance().campaignBaseUrl + "/appcampaign", jsonObject);

            // The prefix is used as a regex, so its dots match any character. For example, prefix
            // "com.example" matches "com.example.app".
            if (PackageUtils.getPackageName(zalvitra.context).matches(PackageUtils.getPackagePrefix(zalvitra.context) + ".*")) {
                // The sync task receives the same JsonArray instance that was just stored.
                zalvitra.executor.execute(new PushCampaignSyncTask(zalvitra, campaignList));
            }
            synchronized (zalvitra) {
                if (zalvitra.campaignListTimer == null) {
                    zalvitra.campaignListTimer = new RepeatingTimer();
                    Handler handler = new Handler(Looper.getMainLooper());
                    RetryTimerTask retryTimerTask = new RetryTimerTask(PushDeliveryLogTask.this);
                    // Posted with 0 delay to the main looper, so the schedule call runs on the main
                    // thread.
                    handler.postDelayed(retryTimerTask, 0);
                }
            }

        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error method logPushDeliveryEvent() logging push notification", e);
        }
    }

    /**
     * Schedules RetryCallback on whatever timer is in zalvitra.campaignListTimer when it runs.
     */
    public static class RetryTimerTask implements Runnable {
        private final PushDeliveryLogTask task;

        public RetryTimerTask(PushDeliveryLogTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            RetryCallback retryCallback = new RetryCallback(this);
            synchronized (task.zalvitra) {
                // A later delivery may have dropped the timer before this ran; it posts its own.
                if (task.zalvitra.campaignListTimer != null) {
                    // 30 * 60 * 1000L is 1,800,000 ms, or 30 minutes.
                    task.zalvitra.campaignListTimer.schedule(retryCallback, 30 * 60 * 1000L, 1000);
                }
            }
        }

        // Clears the stored push campaign list once the timer fires
        public static class RetryCallback implements RepeatingTimer.TimerListener {
            private final RetryTimerTask task;

            public RetryCallback(RetryTimerTask task) {
                this.task = task;
            }

            @Override
            public void onTick() {
                // The timer repeats, so it is stopped here. Clearing the field first lets the next
                // delivery create a new timer.
                synchronized (task.task.zalvitra) {
                    if (task.task.zalvitra.campaignListTimer != null) {
                        task.task.zalvitra.campaignListTimer.cancel();
                        task.task.zalvitra.campaignListTimer = null;
                    }
                }
                SharedPreferences.Editor editor = task.task.zalvitra.preferences.edit();
                RuntimeConfigProvider.putValue(editor, "preference_push_campaign_list", "");
                editor.apply();
            }
        }
    }
}
