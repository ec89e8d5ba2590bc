/*
 * Gathers app and OS details, namely the app label, version name, build incremental string, OS
 * release and API level, and posts them as an "AS" event to /auth/etc on the auth base URL. It
 * sends only when authenticated, includes no member id, and logs any exception instead of
 * throwing.
 */
package app.tasks;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.model.DeviceInfo;
import app.messaging.model.EventPayload;

public class ServiceInfoLogTask implements Runnable {
    public final Zalvitra zalvitra;

    public ServiceInfoLogTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    @Override
    public void run() {
        try {
            // The auth flag is read from Zalvitra.getInstance(), not from the zalvitra field passed
            // to the constructor.
            if (!Zalvitra.getInstance().authenticated) {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                return;
            }
            String userId = zalvitra.preferences.getString("preference_user_id", null);
            // With no stored user id, getOrCreateUuid() stands in for it.
            if (Utils.isEmpty(userId))
                userId = zalvitra.getOrCreateUuid();
            String deviceId = zalvitra.deviceIdProvider.getDeviceId();
            String uuid = zalvitra.getOrCreateUuid();

            ApplicationInfo applicationInfo = zalvitra.context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;

            // The label starts empty, takes the non-localized label if one is set, and is then
            // replaced by the label resource when labelRes is positive, so a resource label wins.
            // Example: labelRes 0 with nonLocalizedLabel "Foo" gives "Foo"; labelRes above 0 gives
            // that resource string whatever the plain label is.
            String apkName = "";
            if (!TextUtils.isEmpty(applicationInfo.nonLocalizedLabel)) {
                apkName = applicationInfo.nonLocalizedLabel.toString();
            }
            if (stringId > 0) {
                apkName = zalvitra.context.getString(stringId);
            }

            String apkVersionName;
            try {
                // Flags 0 asks for no extra package details, since only versionName is used; a
                // NameNotFoundException leaves the version as an empty string.
                PackageInfo packageInfo = zalvitra.context.getPackageManager().getPackageInfo(zalvitra.context.getPackageName(), 0);
                apkVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e2) {
                apkVersionName = "";
            }
            // INCREMENTAL is the build's internal version string, RELEASE the user-visible OS
            // version and SDK_INT the numeric API level.
            String platformVersionName = Build.VERSION.INCREMENTAL;
            String osVersion = Build.VERSION.RELEASE;
            int apiLevel = Build.VERSION.SDK_INT;

            // Of the 21 arguments, label, version name, build string and OS release fill the 5th
            // to 8th and the API level the 12th; every other one is null.
            DeviceInfo deviceInfo = new DeviceInfo(
                    null,
                    null,
                    null,
                    null,
                    apkName,
                    apkVersionName,
                    platformVersionName,
                    osVersion,
                    null,
                    null,
                    null,
                    apiLevel,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // The fifth argument, which the location task fills with "LC", is null here; besides
            // device id, "AS", uuid and userId, only the device info (ninth) is set.
            EventPayload eventPayload = new EventPayload(
                    deviceId,
                    "AS",
                    uuid,
                    userId,
                    null,
                    null,
                    null,
                    null,
                    deviceInfo,
                    null,
                    null,
                    null,
                    null);

            JSONObject jsonObject = new JSONObject(new Gson().toJson(eventPayload));
            // Unlike the campaign events, this posts to authBaseUrl rather than campaignBaseUrl.
            zalvitra.apiClient.post(Zalvitra.getInstance().authBaseUrl + "/auth/etc", jsonObject);
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error method setServiceLogin() logging", e);
        }
    }
}
