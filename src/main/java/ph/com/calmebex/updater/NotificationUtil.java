/*
 * Shows a single status notification for the updater, whose content depends on the shared `status`
 * field. Callers first set `status` and, depending on the case, `progress`, `packageName`,
 * `filename` or `stringUri`, and then call `showNotification`. `showNotification` dispatches on
 * `status` to build the "updates available", "downloading", "ready to install" or "installed"
 * notification. Every case posts under one fixed ID, so each new notification replaces the
 * previous one. One `NotificationCompat.Builder` is reused for all of them, so each case resets
 * the icon, texts, progress bar and tap intent it needs instead of relying on earlier values.
 */
package ph.com.calmebex.updater;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;

public class NotificationUtil {
    /**
     * Shared instance created lazily by getInstance; receivers and other callers use it to write
     * the fields that showNotification reads.
     */
    public static NotificationUtil sInstance;

    private NotificationCompat.Builder mBuilder;
    public NotificationManager mNotifyMgr;
    private Context mContext;

    /**
     * Tap target for the "available" and "downloading" notifications, and the fallback when the
     * installed package cannot be launched.
     */
    private PendingIntent pendingIntentBackToUpdater;

    /**
     * Lets each success notification be posted only once per status change;
     * PackageReplacedReceiver clears it before each call.
     */
    protected boolean isSuccessNotificationShownOnce;
    protected boolean isInBackground;
    protected String filename;
    protected String stringUri;
    protected String packageName;
    /**
     * Selects the case in showNotification; 0 or any value not among the STATUS_ constants below
     * posts nothing.
     */
    protected int status = 0;
    /**
     * Download percentage, shown as bar position against max (100); for example 42 gives a bar at
     * 42/100 and the text "Progress now at 42%".
     */
    protected int progress = 0;

    private final int max = 100; // Notification PROGRESS max
    protected final int STATUS_UPDATES_AVAILABLE = 1;
    protected final int STATUS_APK_DOWNLOADING = 2;
    protected final int STATUS_APK_DOWNLOAD_FINISHED = 3;
    protected final int STATUS_APK_UPDATED = 4;
    protected final int STATUS_APK_NEWLY_INSTALLED = 5;
    /**
     * One ID for every notification, so each notify call replaces whatever this class showed
     * before.
     */
    private final int NOTIFICATION_ID = 31416;
    private final String ICON_NAME = "updater_ic_launcher";
    private final String LOG_TAG = "NotificationUtil";


    public NotificationUtil(Context context) {
        mContext = context;
        mBuilder = new NotificationCompat.Builder(context);
        Intent backToUpdater = new Intent(context, UpdaterActivity.class);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for the activity, updating its extras if it
        // already exists rather than creating another.
        pendingIntentBackToUpdater = PendingIntent.getActivity(context, 0, backToUpdater, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntentBackToUpdater);

        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Empty defaults so string concatenation and lookups before a caller sets these values
        // never see null.
        packageName = "";
        filename = "";
        stringUri = "";
    }

    /**
     * Looks up the user-visible label of packageName for use as the success notification title;
     * returns an empty string when the package is not installed.
     */
    private String getAppName() {
        PackageManager pm = mContext.getPackageManager();
        String applicationName;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            applicationName = String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "???");
            Log.d(LOG_TAG, "App name is: " + applicationName);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationName = "";
            Log.d(LOG_TAG, "Cannot get the application name.");
        }
        return applicationName;
    }

    // Pending intent that launches the installed package
    private PendingIntent getContentIntentToNewPackage() {
        Intent launchApp = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // Packages without a launcher activity have no launch intent, so tapping falls back to
        // opening the updater screen.
        if (launchApp == null) return pendingIntentBackToUpdater;
        return PendingIntent.getActivity(mContext, 0, launchApp, 0);
    }

    /**
     * Creates the instance from the first context passed; later calls return it and ignore their
     * context argument.
     */
    public static NotificationUtil getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new NotificationUtil(context);
        }
        return sInstance;
    }

    /**
     * Launch the APK installation prompt
     */
    private void launchInstallPrompt() {
        try {
            Uri.parse(stringUri);
            Log.d(LOG_TAG, "Uri is: " + stringUri);

            // Looks first in an "Updates" folder under external storage and only falls back to
            // internal files storage when that file does not exist; the fallback path is used
            // without its own existence check.
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Updates/" + filename;
            if (!new File(filepath).exists()) filepath = mContext.getFilesDir() + "/" + filename;
            Log.d(LOG_TAG, "fetching filepath: " + filepath);

            Intent i = new Intent(Intent.ACTION_VIEW);
            // The package-archive MIME type makes ACTION_VIEW open the system installer for the
            // file.
            i.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");

            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i, 0);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContentTitle("Download finished");

            this.setIcon();
            mBuilder.setTicker("Updater: Download finished");
            mBuilder.setContentText("Tap to install update.");
            // (0, 0, false) removes the progress bar left over from the downloading notification
            // on the shared builder.
            mBuilder.setProgress(0, 0, false);
            mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot parse uri");
        }
    }

    private void setIcon() {
        try {
            // If getIdentifier finds no drawable named "updater_ic_launcher" in packageName
            // (result 0), the library's launcher icon is used; otherwise, or on any exception, the
            // green check icon is used.
            int checkIconAvailable = mContext.getResources().getIdentifier(ICON_NAME, "drawable", packageName);
            if (checkIconAvailable == 0)
                mBuilder.setSmallIcon(R.drawable.updater_ic_launcher);
            else
                mBuilder.setSmallIcon(R.drawable.updater_commons_green_check_icon);
        } catch (Exception e) {
            mBuilder.setSmallIcon(R.drawable.updater_commons_green_check_icon);
        }
    }

    /**
     * Removes all of this app's notifications and clears isInBackground.
     */
    protected void cancelNotification() {
        mNotifyMgr.cancelAll();
        isInBackground = false;
    }

    /**
     * Show default notification based on status
     */
    protected void showNotification() {
        switch (status) {

            /**
             * Update available
             */
            case STATUS_UPDATES_AVAILABLE:
                Log.d(LOG_TAG, "Notif: Update available!");

                this.setIcon();
                mBuilder.setTicker("Updates available");
                mBuilder.setContentTitle("Updates available");
                mBuilder.setContentText("Updates are available for download.");
                mBuilder.setProgress(0, 0, false);
                // The tap intent is reset here because the finished and installed cases replace it
                // on the shared builder.
                mBuilder.setContentIntent(pendingIntentBackToUpdater);

                // Issue the notification.
                mNotifyMgr.cancelAll();
                mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
                break;

            /**
             * Update is currently downloading
             */
            case STATUS_APK_DOWNLOADING:
                mBuilder.setSmallIcon(R.drawable.updater_commons_downloading_icon);
                mBuilder.setTicker("Downloading update...");
                mBuilder.setContentTitle("Downloading Update");
                mBuilder.setContentText("Please wait... Progress now at " + progress + "%");
                mBuilder.setContentIntent(pendingIntentBackToUpdater);

                // Determinate bar from 0 to max, driven by the progress field the caller set
                // before this call.
                mBuilder.setProgress(max, progress, false);
                mNotifyMgr.cancelAll();
                mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
                break;

            /**
             * Download finished and update is now available for install.
             */
            case STATUS_APK_DOWNLOAD_FINISHED:
                Log.d(LOG_TAG, "Notif: Finished Downloading; Ready to Install");
                // Builds and posts the install notification itself, so this case has no builder
                // code of its own.
                launchInstallPrompt();
                break;

            /**
             * App successfully updated.
             */
            case STATUS_APK_UPDATED:
                // Both success cases skip posting if this flag is already set, so repeated calls
                // with the same status show the notification once.
                if (!isSuccessNotificationShownOnce) {
                    Log.d(LOG_TAG, "Notif: Successful Download and Install of Update");

                    mBuilder.setTicker("Update successfully installed");
                    mBuilder.setContentTitle(getAppName());
                    mBuilder.setContentText("Successfully installed");
                    mBuilder.setProgress(0, 0, false);
                    this.setIcon();

                    mBuilder.setContentIntent(getContentIntentToNewPackage());
                    mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
                    isSuccessNotificationShownOnce = true;
                }
                break;

            /**
             * New app successfully installed
             */
            case STATUS_APK_NEWLY_INSTALLED:
                if (!isSuccessNotificationShownOnce) {
                    Log.d(LOG_TAG, "Notif: Successful Download and Install of NEW App");

                    mBuilder.setTicker("Successfully installed new app");
                    mBuilder.setContentTitle(getAppName());
                    mBuilder.setContentText("Successfully installed");
                    mBuilder.setProgress(0, 0, false);
                    this.setIcon();

                    mBuilder.setContentIntent(getContentIntentToNewPackage());
                    mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
                    isSuccessNotificationShownOnce = true;
                }
                break;

            default:
                break;
        }
    }
}
