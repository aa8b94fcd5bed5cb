/*
 * Checks an update server for newer versions of the host app and of related apps, caches the
 * answer and reports it to a bound client or as a notification. start() records the context, picks
 * the server URL and starts the service, whose onStart calls checkForUpdates to queue a Volley
 * request with the service as listener. onResponse turns the JSON into UpdateObjects, saves them
 * through SharedPreferencesHelper, compares version codes with installed packages and hands off to
 * checkNewUpdate, while onErrorResponse reports failure or lost connection. All state sits in
 * static fields shared by the service instance, the static getters and ServiceHandler, and sIsBusy
 * blocks a second request while one is pending.
 */
package ph.com.calmebex.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.calmebex.updater.model.UpdateObject;
import ph.com.calmebex.updater.utilities.SharedPreferencesHelper;
import ph.com.calmebex.updater.volley.VolleyHelper;
import ph.com.calmebex.updater.volley.request.UpdatesRequest;
import ph.com.calmebex.updater.volley.response.UpdatesResponse;

public class UpdaterService extends Service
        implements Response.ErrorListener, Response.Listener {

    private static final String TAG = "UpdaterService";
    static final int ALARM_INTERVAL_HOURLY = 1;
    static final int ALARM_INTERVAL_DAILY = 2;
    /**
     * Message what codes: 1 and 2 travel from clients to ServiceHandler, the others are sent back
     * to sClient.
     */
    public static final int MESSAGE_REGISTER_CLIENT = 1;
    public static final int MESSAGE_UNREGISTER_CLIENT = 2;
    public static final int MESSAGE_UPDATE_CHECK_OK = 3;
    public static final int MESSAGE_UPDATE_CHECK_FAIL = 4;
    public static final int MESSAGE_UPDATED = 5;
    public static final int MESSAGE_START_UPDATE = 6;
    public static final int MESSAGE_NO_CONNECTION = -1;
    /**
     * Results of getUpdateStatus, where a disabled version outranks every other status.
     */
    public static final int STATUS_UP_TO_DATE = 0;
    public static final int STATUS_OPTIONAL_UPDATE_AVAILABLE = 1;
    public static final int STATUS_MANDATORY_UPDATE_AVAILABLE = 2;
    public static final int STATUS_DISABLE_APPLICATION = -1;

    /**
     * Replaced with "<package>.REFRESH" by setBroadcastFilters in start(), so broadcasts sent
     * before start() use this default action.
     */
    public static String BROADCAST_REFRESH = "ph.com.calmebex.update.REFRESH";

    /**
     * Set when a request is queued and cleared in both Volley callbacks, so at most one request is
     * queued until the previous one is answered.
     */
    private static boolean sIsBusy;
    /**
     * Passed as both listeners of UpdatesRequest and stopped after a successful response; set in
     * onStart or created bare by getMainUpdateStatus, cleared in onDestroy.
     */
    private static UpdaterService sCurrentService;
    private static SharedPreferencesHelper sSharedPreferences;
    /**
     * Set by start() or by the first checkForUpdates; getCacheUpdateStatus, checkNewUpdate and the
     * response path all need it non-null.
     */
    private static Context mContext;
    /**
     * In-memory copy of the main update, reloaded from preferences whenever it is null.
     */
    private static UpdateObject sMainUpdate;
    /**
     * Raw list of UpdateObject; emptied when a check starts, so getters read the cached list from
     * preferences until the new response arrives.
     */
    private static ArrayList sRelatedUpdates;
    static Messenger sClient = null;
    private static String sUpdateUrl;

    /**
     * Synchronized on the class together with getMainUpdate and getRelatedUpdates; returns at once
     * while a request is pending.
     */
    private synchronized static void checkForUpdates(Context context, PackageManager packageManager) {

        Log.d(TAG, "sIsBusy: " + sIsBusy);
        if (!sIsBusy) {
            Log.d(TAG, "Starting new thread");
            sIsBusy = true;

            sRelatedUpdates = new ArrayList();

            // Produces a query such as package_name=<package>&os=android&related=1 after encoding
            // below.
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("package_name", context.getPackageName()));
            params.add(new BasicNameValuePair("os", "android"));
            params.add(new BasicNameValuePair("related", "1"));

            String paramString = URLEncodedUtils.format(params, "UTF-8");

            Log.i(TAG+": ", "checkForUpdates: packageName: "+ context.getPackageName());
            // The first context seen is kept; later calls do not replace it.
            if (mContext == null) mContext = context;
            sUpdateUrl = mContext.getResources().getBoolean(
                    R.bool.updater_is_prod) ? Constants.UPDATER_URL_PROD
                    : Constants.UPDATER_URL_STAGING;
            Log.d(TAG, sUpdateUrl);
            // The response arrives later on sCurrentService.onResponse or onErrorResponse, not in
            // this method.
            VolleyHelper.getInstance(mContext).addToRequestQueue(
                    new UpdatesRequest(sUpdateUrl + "?" + paramString,
                            packageManager, sCurrentService, sCurrentService));
        }
    }

    /**
     * Checking if the updates contains any new one
     */
    private static void checkNewUpdate(Context context, boolean allRelatedUpdated) {

        // The status comes only from the main update; related apps count through
        // allRelatedUpdated. Example: main status 0 with one outdated related app takes the else
        // branch with status 0, so a bound client gets MESSAGE_UPDATE_CHECK_OK but notifyUser
        // issues nothing.
        int updateStatus = getCacheUpdateStatus();
        // Send a refresh broadcast to check
        // versioning per app
        sendRefreshBroadcast(context);
        Log.i(TAG, "update status at checkNewUpdate is " + updateStatus);
        if (updateStatus == STATUS_UP_TO_DATE && allRelatedUpdated) {
            notifyUpdated();
        } else {
            //Either main or related app has updates. Mark that there are new updates.
            NotificationUtil.getInstance(mContext).status = 1;
            // The background notification is shown only when NotificationUtil reports the app in
            // background.
            if (NotificationUtil.getInstance(mContext).isInBackground) {
                NotificationUtil.getInstance(mContext).showNotification();
            }
            notifyNewUpdate(context, updateStatus);
        }
    }

    /**
     * Appends "\n" after each line, so non-empty output ends with a newline; an IOException stops
     * reading and the text read so far is returned, and the stream is closed either way.
     */
    private String convertStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, sb.toString());
        return sb.toString();
    }

    private static int getCacheUpdateStatus() {
        // Needs mContext to be set first, because the helper is created from it.
        if (sSharedPreferences == null)
            sSharedPreferences = SharedPreferencesHelper
                    .getInstance(mContext);
        if (sMainUpdate == null)
            sMainUpdate = sSharedPreferences.getMainUpdate();
        // An empty list is treated like a missing one and refilled from the cached copy.
        if (sRelatedUpdates == null || sRelatedUpdates.isEmpty())
            sRelatedUpdates = sSharedPreferences.getRelatedUpdates();

        UpdateObject updateObject = sMainUpdate;
        if (updateObject == null) {
            Log.i(TAG, "main is null");
            return STATUS_UP_TO_DATE;
        }

        // Recomputed against the installed package on every call, so the cached flag is never
        // trusted here.
        updateObject.currentVersionUpdated = isUpdated(updateObject,
                mContext.getPackageManager());

        return getUpdateStatus(updateObject);
    }

    /**
     * Returns the status of the first related update whose package name matches, or 0 when none
     * matches; sSharedPreferences must already exist if the list needs reloading. It uses the
     * currentVersionUpdated flag already on the object rather than asking the PackageManager.
     */
    public static int getComponentUpdateStatus(String packageName) {
        if (sRelatedUpdates == null || sRelatedUpdates.isEmpty())
            sRelatedUpdates = sSharedPreferences.getRelatedUpdates();
        if (sRelatedUpdates != null) {
            for (Object o : sRelatedUpdates) {
                UpdateObject updateObject = (UpdateObject) o;
                if (updateObject.package_name.equals(packageName)) {
                    return getUpdateStatus(updateObject);
                }
            }
        }
        return STATUS_UP_TO_DATE;
    }

    /**
     * Returns the main description, or an empty string when no main update is cached.
     */
    public static String getDetails() {
        if (sMainUpdate == null) sMainUpdate = sSharedPreferences.getMainUpdate();
        return sMainUpdate == null ? "" : sMainUpdate.description;
    }

    /**
     * This is meant for fetching main updates
     */
    public synchronized static UpdateObject getMainUpdate() {
        // Also refills the related list as a side effect, so a later getRelatedUpdates call finds
        // it loaded.
        if (sMainUpdate == null)
            sMainUpdate = sSharedPreferences.getMainUpdate();
        if (sRelatedUpdates == null || sRelatedUpdates.isEmpty())
            sRelatedUpdates = sSharedPreferences.getRelatedUpdates();

        UpdateObject mainUpdate = sMainUpdate;
        // Without a main update, null is returned and the related list is left as it is
        return mainUpdate;
    }


    /**
     * Expose getUpdateStatus for Main Application
     */
    public static int getMainUpdateStatus(Context context) {
        // Creates a bare instance only so the Volley request has a listener.
        if (sCurrentService == null) {
            sCurrentService = new UpdaterService();
        }
        // The check is asynchronous, so the status returned below reflects the previously cached
        // data; the fresh result reaches the client later.
        checkForUpdates(context, context.getPackageManager());
        return getCacheUpdateStatus();
    }

    /**
     * This is meant for fetching other related updates
     */
    public synchronized static ArrayList getRelatedUpdates() {
        // Requires sSharedPreferences to be initialised, since the reload uses it without a null
        // check.
        if (sRelatedUpdates == null || sRelatedUpdates.isEmpty())
            sRelatedUpdates = sSharedPreferences.getRelatedUpdates();
        return sRelatedUpdates;
    }

    /**
     * Order of checks: disable gives -1; else an already updated version gives 0; else mandatory
     * gives 2; else optional gives 1 when whitelisted with a non-zero file size, or when not
     * whitelisted with a non-empty url. Example: not updated, not mandatory, whitelisted, fileSize
     * 0 gives 0.
     */
    private static int getUpdateStatus(UpdateObject updateObject) {
        int status = STATUS_UP_TO_DATE;
        // Checking if disables current version
        if (updateObject.disableCurrentVersion) {
            status = STATUS_DISABLE_APPLICATION;
        } else {
            Log.i(TAG, "updateObject currentVersionUpdated " + updateObject.currentVersionUpdated);
            Log.i(TAG, "updateObject + fileSize " + updateObject.fileSize);
            Log.i(TAG, "updateObject.isMandatory? " + updateObject.isMandatory);

            // Only a version that is not yet updated can have an update available
            if (!updateObject.currentVersionUpdated) {
                if (updateObject.isMandatory)
                    status = STATUS_MANDATORY_UPDATE_AVAILABLE;
                    // Whitelisted updates need a non-zero file size, others need a url
                else if ((updateObject.isWhiteListed && (updateObject.fileSize != 0))
                        || (!updateObject.isWhiteListed && !TextUtils.isEmpty(updateObject.url)))
                    status = STATUS_OPTIONAL_UPDATE_AVAILABLE;
            }
        }

        return status;

    }

    /**
     * True when the server version code is at most the installed one. Example: server 12 and
     * installed 10 gives false, server 10 and installed 10 gives true. A package that is not
     * installed also gives false.
     */
    public static boolean isUpdated(UpdateObject updateObject, PackageManager packageManager) {

        boolean updated = false;

        String package_name = updateObject.package_name;
        int version_code = updateObject.versionCode;

        Log.d(TAG, "UpdateObject package_name: " + package_name);
        Log.d(TAG, "UpdateObject version code: " + version_code);

        try {
            PackageInfo pInfo = packageManager.getPackageInfo(package_name, 0);
            Log.d(TAG, "Package version code: " + pInfo.versionCode);

            if (version_code > pInfo.versionCode) {
                Log.d(TAG, "Time to update");
            } else {
                Log.d(TAG, "No need to update");
                updated = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isUpdated() I got an error. Name not found");
            e.printStackTrace();
        }

        return updated;
    }

    /**
     * optInt, optLong and optString give 0 or an empty string for missing keys, so absent fields
     * never throw; a flag is true only when its value is exactly 1.
     */
    private UpdateObject mapMainJsonObjectToUpdateObject(JSONObject jObject) {
        UpdateObject object = new UpdateObject();
        object.baseline_version = jObject.optInt("baseline_version");
        Log.i(TAG, "mapMainJsonObjectToUpdateObject baseline version is " + object.baseline_version);
        object.checksum = jObject.optString("checksum");
        object.description = jObject.optString("description");
        object.fileSize = jObject.optLong("filesize");
        object.name = jObject.optString("application_name");
        object.isWhiteListed = (1 == jObject.optInt("is_whitelisted"));
        object.isMandatory = (1 == jObject.optInt("is_mandatory"));
        object.package_name = jObject.optString("package_name");
        Log.i(TAG, "mapMainJsonObjectToUpdateObject packageName is  is " + object.package_name);
        object.photoUrl = jObject.optString("img_url");
        object.url = jObject.optString("url");
        object.versionCode = jObject.optInt("version_code");
        object.type = "main";

        return object;
    }

    /**
     * Builds related entries like the main mapping but reads no is_mandatory; a null array yields
     * an empty list.
     */
    private ArrayList mapRelatedJsonArrayToComponentUpdateArrayList(
            JSONArray jArray) {
        ArrayList<UpdateObject> list = new ArrayList<UpdateObject>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject jObject = jArray.getJSONObject(i);

                    UpdateObject object = new UpdateObject();
                    object.baseline_version = jObject.optInt("baseline_version");
                    object.checksum = jObject.optString("checksum");
                    object.description = jObject.optString("description");
                    object.fileSize = jObject.optLong("filesize");
                    object.name = jObject.optString("application_name");
                    object.isWhiteListed = (1 == jObject.optInt("is_whitelisted"));
                    object.package_name = jObject.optString("package_name");
                    object.photoUrl = jObject.optString("img_url");
                    object.url = jObject.optString("url");
                    object.versionCode = jObject.optInt("version_code");
                    object.type = "related";

                    // Entries without a package name or image url are dropped, so every kept entry
                    // has a non-empty package_name for the lookups above.
                    if (TextUtils.isEmpty(object.package_name) ||
                            TextUtils.isEmpty(object.photoUrl)) {
                        Log.w(TAG, "Missing package_name and photoUrl attributes for Related App!");
                        continue;
                    }

                    list.add(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Like the other notify methods, sends only while a client is registered and logs a failed
     * send.
     */
    private static void notifyFailed() {
        if (sClient != null) {
            Message msg = Message.obtain(null, MESSAGE_UPDATE_CHECK_FAIL);
            try {
                sClient.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "notifyFailed() I got an error RemoteException");
                e.printStackTrace();
            }
        }
    }

    /**
     * With no client registered, the update is reported as a system notification instead.
     */
    private static void notifyNewUpdate(Context mContext, int updateStatus) {
        if (sClient != null) {
            Message msg = Message.obtain(null, MESSAGE_UPDATE_CHECK_OK);
            try {
                sClient.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "notifyNewUpdate() I got an error: RemoteException");
                e.printStackTrace();
            }
        } else {
            notifyUser(mContext, updateStatus);
        }

    }

    private static void notifyNoConnection() {
        if (sClient != null) {
            Message msg = Message.obtain(null, MESSAGE_NO_CONNECTION);
            try {
                sClient.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "notifyNoConnection() I got an error: RemoteException");
                e.printStackTrace();
            }
        }
    }

    private static void notifyUpdated() {
        if (sClient != null) {
            Message msg = Message.obtain(null, MESSAGE_UPDATED);
            try {
                sClient.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "notifyUpdated() I got an error: RemoteException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Issues nothing while UpdaterListActivity has an instance or when the status is 0; a status
     * of -1 still shows "Updates Available".
     */
    private static void notifyUser(Context context, int updateStatus) {
        if (UpdaterListActivity.getInstance() == null) {
            Log.i(TAG, "notifyUser main_update_status is " + updateStatus);
            int icon = R.drawable.updater_ic_launcher;
            CharSequence tickerText = "Updates Available";

            if (updateStatus != STATUS_UP_TO_DATE) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerText,
                        when);
                Context c = context;
                CharSequence contentTitle = "Updates Available";
                CharSequence contentText = "Updates are available for download";
                Intent notificationIntent = new Intent(c, UpdaterActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(c, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Auto-cancel removes it on tap, and FLAG_INSISTENT repeats its sound until it is
                // cancelled or opened.
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                notification.setLatestEventInfo(c, contentTitle, contentText,
                        contentIntent);

                // A fixed id of 1 makes each new notification replace the previous one.
                notificationManager.notify(1, notification);

                Log.d("NotificationUtil: ", "Notif: issued notification on UPDATES AVAILABLE");
            }
        }
    }

    //Send a broadcast to refresh
    protected static void sendRefreshBroadcast(Context context) {
        Intent i = new Intent(BROADCAST_REFRESH);
        context.sendBroadcast(i);
    }


    /**
     * Gives each host app its own refresh action instead of the shared default.
     */
    private static void setBroadcastFilters(String packageName) {
        //We register packageName.REFRESH uniquely per app.
        BROADCAST_REFRESH = packageName + ".REFRESH";
    }

    /**
     * Entry point for the host app: it stores the context and preferences before starting the
     * service, because onStart and the response path read these statics.
     */
    public static void start(Context context) {
        Log.i(TAG, "start");
        //here's the part for cancellation

        NotificationUtil.getInstance(context).cancelNotification();

        mContext = context;
        if (sSharedPreferences == null)
            sSharedPreferences = SharedPreferencesHelper.getInstance(mContext);
        sUpdateUrl = mContext.getResources().getBoolean(R.bool.updater_is_prod) ? Constants.UPDATER_URL_PROD
                : Constants.UPDATER_URL_STAGING;
        Log.d(TAG, sUpdateUrl);

        setBroadcastFilters(mContext.getPackageName());

        // START SERVICE -> to fetch data from the update server
        Intent updaterIntent = new Intent(mContext, UpdaterService.class);
        mContext.startService(updaterIntent);
        // setup alarm
        UpdateAlarmReceiver.setupAlarmInterval(mContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Each bind creates a new handler, but all handlers write the same static sClient.
        Messenger messenger = new Messenger(new ServiceHandler());
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        sCurrentService = null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Cleared first so a new check can be queued even after a failure.
        sIsBusy = false;
        Log.e(TAG, "I got a VolleyEror. ");
        Log.i(TAG, String.valueOf(error));
        // NoConnectionError maps to MESSAGE_NO_CONNECTION; any other Volley error maps to
        // MESSAGE_UPDATE_CHECK_FAIL.
        if (!(error instanceof NoConnectionError))
            notifyFailed();
        else
            notifyNoConnection();
    }

    @Override
    public void onResponse(Object arg0) {
        // Cleared before parsing, so a parse error does not leave the service locked against new
        // checks.
        sIsBusy = false;
        try {
            if (arg0 instanceof UpdatesResponse) {

                UpdatesResponse updatesResponse = (UpdatesResponse) arg0;
                Log.d(TAG,
                        "updatesResponse.statusCode: "
                                + updatesResponse.statusCode);
                Log.d(TAG,
                        "updatesResponse.body is " + updatesResponse.body);
                // Any other status code is only logged; no client message is sent and the service
                // is not stopped.
                if (updatesResponse.statusCode == 200) {

                    // A body without "main" throws here, and the outer catch leaves the cached
                    // updates as they were.
                    JSONObject mainObject = new JSONObject(updatesResponse.body)
                            .getJSONObject("main");
                    // "related" is optional; when it is absent the mapping yields an empty list.
                    JSONArray relatedArray = new JSONObject(
                            updatesResponse.body).optJSONArray("related");

                    sMainUpdate = mapMainJsonObjectToUpdateObject(mainObject);
                    sRelatedUpdates = mapRelatedJsonArrayToComponentUpdateArrayList(relatedArray);

                    if (sSharedPreferences == null)
                        sSharedPreferences = SharedPreferencesHelper
                                .getInstance(this);
                    // Persisted under UpdateObject's field names, which the cached reads map back.
                    sSharedPreferences.setMainUpdate(new JSONObject(new Gson().toJson(sMainUpdate)));
                    sSharedPreferences.setRelatedUpdates(new JSONArray(new Gson().toJson(sRelatedUpdates)));

                    // Flags are set after saving, so the cached copies hold the flags the new
                    // objects started with.
                    sMainUpdate.currentVersionUpdated = isUpdated(sMainUpdate,
                            updatesResponse.packageManager);
                    if (sMainUpdate.currentVersionUpdated) {
                        sMainUpdate.selected = false;
                    }

                    // set current versions to sRelatedUpdates(components)
                    boolean allRelatedUpdated = true;
                    // Any related app that is not up to date, including one not installed, makes
                    // allRelatedUpdated false.
                    Iterator iterator = sRelatedUpdates.iterator();
                    while (iterator.hasNext()) {

                        UpdateObject updateObject = (UpdateObject) iterator
                                .next();
                        updateObject.currentVersionUpdated = isUpdated(
                                updateObject, updatesResponse.packageManager);
                        if (updateObject.currentVersionUpdated) {
                            updateObject.selected = false;
                        } else {
                            allRelatedUpdated = false;
                        }
                    }

                    Log.d(TAG, "json checking finished + saving to file");

                    // Uses the stored mContext rather than this service, so start() or
                    // checkForUpdates must have set it.
                    checkNewUpdate(mContext, allRelatedUpdated);

                    // Send pseudo message... Just in case client wants to
                    // proceed to UpdaterActivity on their own. It will be up to
                    // the client to just call getMainUpdate or similar methods.
                    if (sClient != null) {
                        Log.d(TAG, "mClient is not null");
                        // A what value of 0 matches none of the MESSAGE constants.
                        Message msg = Message.obtain();
                        try {
                            Log.d(TAG, "Finally send message to client " + msg.what);
                            sClient.send(msg);
                        } catch (RemoteException e) {
                            Log.e(TAG,
                                    "onResponse() I got an error: RemoteException");
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "sClient is null");
                    }

                    Log.w(TAG, "chk UpToDateLayout >> MainApp updated?: "
                            + sMainUpdate.currentVersionUpdated + " | relatedAppsUpdated?: "
                            + allRelatedUpdated);
                    if (sMainUpdate.currentVersionUpdated && allRelatedUpdated) {
                        Log.w(TAG, "All Apps are Up-to-date. Displaying proper layout from UpdaterActivity.");
                    }

                    // Stops the service only after a 200 response was processed without an
                    // exception.
                    sCurrentService.stopSelf();
                } else {
                    Log.e(TAG,
                            "Response Code is " + updatesResponse.statusCode);
                }
            }

        } catch (Exception e) {
            // Catches JSON errors and any other failure in parsing, saving or notifying, so the
            // callback never throws back into Volley.
            Log.e(TAG, "onResponse() I got an error: generic exception");
            e.printStackTrace();
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Every start command makes this instance the listener and triggers a check, which sIsBusy
        // turns away while one is pending.
        super.onStart(intent, startId);

        if (sSharedPreferences == null)
            sSharedPreferences = SharedPreferencesHelper
                    .getInstance(this);
        sCurrentService = this;
        checkForUpdates(this, getPackageManager());
    }

}
