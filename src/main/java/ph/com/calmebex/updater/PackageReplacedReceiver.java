/*
 * Reacts to package install and update broadcasts for packages the updater tracks and posts the
 * matching success notification. It takes the package name from the broadcast data and checks it
 * against the names stored by `SharedPreferencesHelper`. It then sets `status`, `packageName` and
 * the once-flag on the shared `NotificationUtil` before calling `showNotification`.
 */
package ph.com.calmebex.updater;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import ph.com.calmebex.updater.utilities.SharedPreferencesHelper;

public class PackageReplacedReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageReplacedReceiver: ";

    private SharedPreferencesHelper mSharedPreferencesHelper;
    private String packageName;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(Context context, Intent intent) {
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);

        // Package broadcast data has the form "package:<name>", and "package:" is 8 characters, so
        // "package:com.example.app" becomes "com.example.app".
        packageName = intent.getDataString().substring(8);
        Log.d(TAG, "PackageName is: " + packageName);

        try {
            // The version code is only logged; a missing package just logs an error and processing
            // continues.
            int verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            Log.d(TAG, intent.getAction() + " on Version " + verCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, intent.getAction() + " cannot fetch version code.");
        }

        final NotificationUtil notificationUtil = NotificationUtil.getInstance(context);

        mSharedPreferencesHelper.getAllPackageNames();

        if (mSharedPreferencesHelper.getAllPackageNames() != null
                && mSharedPreferencesHelper.getAllPackageNames().contains(packageName)) {
            // An update delivers ADDED with EXTRA_REPLACING true as well as REPLACED; excluding
            // that ADDED variant means an update yields one notification, and plain ADDED marks a
            // fresh install.
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ||
                    (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                            && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) {

                if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                    Log.d(TAG, "App has been successfully updated. Success notif issued");
                    notificationUtil.status = NotificationUtil.getInstance(context).STATUS_APK_UPDATED;
                } else {
                    Log.d(TAG, "NEW app has been successfully installed.");
                    notificationUtil.status = NotificationUtil.getInstance(context).STATUS_APK_NEWLY_INSTALLED;
                }

                notificationUtil.packageName = packageName;
                // Cleared so the success case in showNotification posts even if a previous success
                // was already shown.
                notificationUtil.isSuccessNotificationShownOnce = false;
                notificationUtil.showNotification();

                Log.d(TAG, " Success notification issued");
            }
        }
    }
}
