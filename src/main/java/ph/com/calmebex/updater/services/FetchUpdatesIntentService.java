/*
 * Handles the update check response, maps its JSON into UpdateObject entries and compares them
 * with the versions installed on the device. The results are kept in static fields and saved to a
 * private file with the main entry at index 0 and the related entries after it. Status readers use
 * the cache first and fall back to that file. After each successful check it sends a refresh
 * broadcast, then either messages the Messenger held in sClient or posts a notification.
 */
package ph.com.calmebex.updater.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.calmebex.updater.R;
import ph.com.calmebex.updater.UpdaterActivity;
import ph.com.calmebex.updater.UpdaterListActivity;
import ph.com.calmebex.updater.model.UpdateObject;
import ph.com.calmebex.updater.receivers.FetchUpdatesResultReceiver;
import ph.com.calmebex.updater.volley.response.UpdatesResponse;

public class FetchUpdatesIntentService extends IntentService implements Response.ErrorListener, Response.Listener {
	private static final String TAG = FetchUpdatesIntentService.class.getSimpleName();

	/**
	 * The private file holds one ArrayList: the main entry at index 0, followed by the related
	 * entries.
	 */
	public static final String UPDATE_OBJECT_FILENAME = "Updates.dat";
	public static final int MESSAGE_REGISTER_CLIENT = 1;
	public static final int MESSAGE_UNREGISTER_CLIENT = 2;
	public static final int MESSAGE_UPDATE_CHECK_OK = 3;
	public static final int MESSAGE_UPDATE_CHECK_FAIL = 4;
	public static final int MESSAGE_UPDATED = 5;
	public static final int MESSAGE_START_UPDATE = 6;

	/**
	 * Status codes returned by getUpdateStatus; STATUS_DISABLE_APPLICATION wins over all the
	 * others.
	 */
	public static final int STATUS_UP_TO_DATE = 0;
	public static final int STATUS_OPTIONAL_UPDATE_AVAILABLE = 1;
	public static final int STATUS_MANDATORY_UPDATE_AVAILABLE = 2;
	public static final int STATUS_DISABLE_APPLICATION = -1;

	public static String BROADCAST_REFRESH = "ph.com.calmebex.update.REFRESH";

	/**
	 * Static, so the cache is shared by every instance; it is filled only by onResponse, and
	 * readers fall back to the saved file while it is null.
	 */
	private static UpdateObject sMainUpdate;
	private static ArrayList sRelatedUpdates;
	private static String sUpdateUrl;
	private static Messenger sClient = null;
	private static boolean sIsBusy;

	/**
	 * Intent extra keys read in onHandleIntent.
	 */
	public final String BUNDLE_EXTRA_RECEIVER = "bundle_extra_receiver";
	public final String REQUEST_TYPE = "request_type";
	public final String REQUEST_FETCH_MAIN_UPDATE = "request_fetch_main_update";
	public final String REQUEST_FETCH_RELATED_UPDATES = "request_fetch_related_updates";

	private FetchUpdatesResultReceiver mResultReceiver;

	public FetchUpdatesIntentService() {
		super(FetchUpdatesIntentService.class.getSimpleName());
	}

	/**
	 * The status is computed before the broadcast, and this also refreshes currentVersionUpdated
	 * from the installed package. MESSAGE_UPDATED is sent only when the main entry is current and
	 * isAllUpdated is true. For example, if the main entry is current but one related entry is
	 * outdated, the call goes to notifyNewUpdate with status 0, which then either messages the
	 * client or posts nothing.
	 */
	private static void checkNewUpdate(Context context, boolean isAllUpdated) {
		int main_update_status = getMainUpdateStatus(context);
		sendRefreshBroadcast(context);
		Log.i(TAG, "update status at checkNewUpdate is " + main_update_status);
		if (main_update_status == FetchUpdatesIntentService.STATUS_UP_TO_DATE && isAllUpdated) {
			notifyUpdated(context);
		} else {
			notifyNewUpdate(context, main_update_status);
		}
	}

	/**
	 * Returns the cached main entry, or index 0 of the saved list without storing it in the cache.
	 * Returns null when the file is missing or unreadable.
	 */
	private static synchronized UpdateObject getMainUpdate(Context context) {
		UpdateObject mainUpdate = sMainUpdate;
		if (mainUpdate == null) {
			ArrayList updates = retrieveUpdateList(context);
			if (updates == null) {
				return null;
			} else {
				mainUpdate = (UpdateObject) updates.get(0);
			}
		}
		return mainUpdate;
	}

	/**
	 * Returns 0 (STATUS_UP_TO_DATE) when there is neither a cached entry nor a readable file. When
	 * a cached entry exists, its currentVersionUpdated is overwritten here with the installed
	 * package state.
	 */
	public static int getMainUpdateStatus(Context context) {
		UpdateObject mainUpdate = sMainUpdate;
		if (mainUpdate == null) {
			ArrayList updates = retrieveUpdateList(context);
			if (updates == null) {
				return 0;
			} else {
				mainUpdate = (UpdateObject) updates.get(0);
			}
		}

		PackageManager packageManager = context.getPackageManager();
		mainUpdate.currentVersionUpdated = FetchUpdatesIntentService.isUpdated(mainUpdate, packageManager);
		return getUpdateStatus(mainUpdate);
	}

	/**
	 * A list read from the file has its main entry at index 0, so removing it leaves only the
	 * related entries. The cache is not filled from this list.
	 */
	private static synchronized ArrayList getRelativeAppUpdates(Context context) {
		ArrayList relatedUpdates = sRelatedUpdates;
		if (relatedUpdates == null) {
			ArrayList updates = retrieveUpdateList(context);
			if (updates == null) {
				return null;
			} else {
				updates.remove(0);
				relatedUpdates = updates;
			}
		}
		return relatedUpdates;
	}

	/**
	 * The checks run in this order: disabled, then installed version current, then mandatory, then
	 * a nonzero file size. For example, an outdated, non-mandatory entry with fileSize 0 gives
	 * STATUS_UP_TO_DATE.
	 */
	private static int getUpdateStatus(UpdateObject updateObject) {

		int status;

		if (updateObject.disableCurrentVersion) {
			status = STATUS_DISABLE_APPLICATION;
		} else {

			Log.i(TAG, "updateObject currentVersionUpdated " + updateObject.currentVersionUpdated);
			Log.i(TAG, "updateObject + fileSize " + updateObject.fileSize);
			if (!updateObject.currentVersionUpdated) {
				if (updateObject.isMandatory) {
					status = STATUS_MANDATORY_UPDATE_AVAILABLE;
				} else {
					if (updateObject.fileSize != 0) {
						status = STATUS_OPTIONAL_UPDATE_AVAILABLE;
					} else {
						status = STATUS_UP_TO_DATE;
					}
				}
			} else {
				status = STATUS_UP_TO_DATE;
			}

		}

		return status;
	}

	/**
	 * Returns true when the installed versionCode is below baseline_version; for example, a
	 * baseline of 10 with 8 installed gives true. The local isUpdated holds that mandatory result.
	 * A package that is not installed gives false.
	 */
	private static boolean isMandatory(UpdateObject updateObject, PackageManager packageManager){
		boolean isUpdated;

		final String currentOwnPackageName = updateObject.package_name;
		final int baseline_version = updateObject.baseline_version;
		PackageInfo ownPackageInfo;
		try {
			ownPackageInfo = packageManager.getPackageInfo(currentOwnPackageName, 0);
			if (baseline_version > ownPackageInfo.versionCode) {

				isUpdated = true;

			} else {
				isUpdated = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "I got an error");
			e.printStackTrace();
			isUpdated = false;
		}
		return isUpdated;
	}

	/**
	 * True when the installed versionCode is at least the server versionCode: server 12 with 12
	 * installed gives true, and server 13 gives false. A package that is not installed counts as
	 * not updated.
	 */
	public static boolean isUpdated(UpdateObject updateObject, PackageManager packageManager) {
		boolean isUpdated;

		final String package_name = updateObject.package_name;
		final int server_version_code = updateObject.versionCode;
		Log.d(TAG, "UpdateObject package_name: " + package_name);
		Log.d(TAG, "UpdateObject version code: " + server_version_code);
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(package_name, 0);
			Log.d(TAG, "Package version code: " + packageInfo.versionCode);
			if (server_version_code > packageInfo.versionCode) {
				Log.d(TAG, "Time to update");
				isUpdated = false;
			} else {
				Log.d(TAG, "No need to update");
				isUpdated = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "I got an error. Name not found");
			e.printStackTrace();
			isUpdated = false;
		}
		return isUpdated;
	}

	/**
	 * The opt* getters return defaults for missing keys instead of throwing. A missing filesize
	 * becomes 0, which getUpdateStatus treats as no optional update. isWhiteListed is true only
	 * for the value 1, and isMandatory is not read from the JSON here.
	 */
	private UpdateObject mapMainJsonObjectToUpdateObject(JSONObject main_json_object) {
		UpdateObject updateObject = new UpdateObject();

		updateObject.baseline_version = main_json_object.optInt(UpdateObject.TAG_BASELINE_VERSION);
		updateObject.checksum = main_json_object.optString(UpdateObject.TAG_CHECKSUM);
		updateObject.description = main_json_object.optString(UpdateObject.TAG_DESCRIPTION);
		updateObject.fileSize = main_json_object.optLong(UpdateObject.TAG_FILE_SIZE);
		updateObject.name = main_json_object.optString(UpdateObject.TAG_NAME);
		updateObject.isWhiteListed = 1 == main_json_object.optInt(UpdateObject.TAG_WHITELISTED);
		updateObject.package_name = main_json_object.optString(UpdateObject.TAG_PACKAGE_NAME);
		updateObject.photoUrl = main_json_object.optString(UpdateObject.TAG_PHOTO_URL);
		updateObject.url = main_json_object.optString(UpdateObject.TAG_URL);
		updateObject.versionCode = main_json_object.optInt(UpdateObject.TAG_VERSION);
		updateObject.type = UpdateObject.TYPE_MAIN;

		return updateObject;
	}

	/**
	 * A null array gives an empty list. An element that is not a JSON object throws JSONException,
	 * is logged and skipped, and the remaining elements are still mapped.
	 */
	private ArrayList mapRelatedJsonArrayToComponentUpdateArrayList(JSONArray updates_json_array) {

		ArrayList relativeUpdates = new ArrayList();

		if (updates_json_array != null) {
			for (int i = 0; i < updates_json_array.length(); i++) {
				try {
					JSONObject update_json_object = updates_json_array.getJSONObject(i);
					UpdateObject updateObject = new UpdateObject();
					updateObject.baseline_version = update_json_object.optInt(UpdateObject.TAG_BASELINE_VERSION);
					updateObject.checksum = update_json_object.optString(UpdateObject.TAG_CHECKSUM);
					updateObject.description = update_json_object.optString(UpdateObject.TAG_DESCRIPTION);
					updateObject.fileSize = update_json_object.optLong(UpdateObject.TAG_FILE_SIZE);
					updateObject.name = update_json_object.optString(UpdateObject.TAG_NAME);
					updateObject.isWhiteListed = 1 == update_json_object.optInt(UpdateObject.TAG_WHITELISTED);
					updateObject.package_name = update_json_object.optString(UpdateObject.TAG_PACKAGE_NAME);
					updateObject.photoUrl = update_json_object.optString(UpdateObject.TAG_PHOTO_URL);
					updateObject.url = update_json_object.optString(UpdateObject.TAG_URL);
					updateObject.versionCode = update_json_object.optInt(UpdateObject.TAG_VERSION);
					updateObject.type = UpdateObject.TYPE_RELATED;

					relativeUpdates.add(updateObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return relativeUpdates;
	}

	/**
	 * The client message carries no status. The status is used only in the notification path, when
	 * no client is held.
	 */
	private static void notifyNewUpdate(Context context, int main_update_status) {
		if (sClient != null) {
			Message msg = Message.obtain(null, MESSAGE_UPDATE_CHECK_OK);
			try {
				sClient.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "I got an error at notifyNewUpdate");
				e.printStackTrace();
			}
		} else {
			notifyUser(context, main_update_status);
		}
	}

	/**
	 * Without a client, nothing happens.
	 */
	private static void notifyUpdated(Context context) {
		if (sClient != null) {
			Message msg = Message.obtain(null, MESSAGE_UPDATED);
			try {
				sClient.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "I got an error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts only when UpdaterListActivity.getInstance() returns null and the status is not up to
	 * date, so the mandatory and disable statuses both post.
	 */
	private static void notifyUser(Context context, int main_update_status) {
		if (UpdaterListActivity.getInstance() == null) {

			Log.i(TAG, "notifyUser main_update_status is " + main_update_status);
			if (main_update_status != STATUS_UP_TO_DATE) {

				final String NOTIF_TITLE = "Updates Available";
				final String NOTIF_MESSAGE = "Updates are available for download";

				NotificationManager notifMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.updater_ic_launcher;
				CharSequence tickerText = "Updates Available";
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon,
						tickerText, when);
				Intent notificationIntent = new Intent(context,
						UpdaterActivity.class);
				// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new
				// intent's extras instead of creating a second one.
				PendingIntent intent2 = PendingIntent.getActivity(context, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// FLAG_AUTO_CANCEL removes the notification when it is tapped; FLAG_INSISTENT
				// repeats its sound until the user responds.
				notification.flags = Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_INSISTENT;

				notification.setLatestEventInfo(context, NOTIF_TITLE,
						NOTIF_MESSAGE, intent2);

				// The fixed ID makes each new notification replace the previous one instead of
				// stacking.
				final int NOTIFICATION_ID = 1;
				notifMgr.notify(NOTIFICATION_ID, notification);

				Log.i("NotificationUtil: ", "Notif: issued notification on UPDATES AVAILABLE");
			}
		}
	}

	/**
	 * Missing files, stream errors and unknown classes all return null, which every caller treats
	 * as having no update data. The finally block closes the file in every case.
	 */
	private static ArrayList retrieveUpdateList(Context context) {
		ArrayList updates_list;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(UPDATE_OBJECT_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fis);

			updates_list = (ArrayList) is.readObject();

			return updates_list;

		} catch (FileNotFoundException e) {
			Log.e(TAG, "I got an error");
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Log.e(TAG, "I got an error");
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "I got an error");
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected static void sendRefreshBroadcast(Context context) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_REFRESH);
		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Opening with MODE_PRIVATE replaces the file each time. Errors are only logged, so onResponse
	 * goes on to checkNewUpdate even when saving fails.
	 */
	private static void writeUpdateListToFile(Context context, ArrayList updates_list) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(UPDATE_OBJECT_FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(updates_list);
			os.close();

		} catch (FileNotFoundException e) {
			Log.e(TAG, "I got an error: " + e.toString(), e);
		} catch (IOException e) {
			Log.e(TAG, "I got an error: " + e.toString(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only logs: no broadcast, client message or notification follows a failed request.
	 */
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		Log.e(TAG, "I got an error");
		Log.i(TAG, volleyError.toString());
	}

	/**
	 * Runs on the IntentService worker thread. Each request type loads from the cache or the saved
	 * file, and any other request type does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		mResultReceiver = intent.getParcelableExtra(BUNDLE_EXTRA_RECEIVER);
		Bundle bundle = new Bundle();

		String requestType = intent.getStringExtra(REQUEST_TYPE);

		if(REQUEST_FETCH_MAIN_UPDATE.equals(requestType)) {
			getMainUpdate(getApplicationContext());
		}

		if(REQUEST_FETCH_RELATED_UPDATES.equals(requestType)) {
			getRelativeAppUpdates(getApplicationContext());
		}
	}

	/**
	 * Only an UpdatesResponse with status 200 changes state. Mapping, version checks, saving,
	 * checkNewUpdate and the final client message run in that order.
	 */
	@Override
	public void onResponse(Object responseObject) {
		try {
			Log.i(TAG, "responseObject is " + responseObject.toString());

			if (responseObject instanceof UpdatesResponse) {
				UpdatesResponse updatesResponse = (UpdatesResponse) responseObject;
				Log.i(TAG, "updatesResponse.statusCode: " + updatesResponse.statusCode);
				Log.i(TAG, "updatesResponse: " + updatesResponse.statusCode);
				if (updatesResponse.statusCode != 200) { //Response error
					Log.e(TAG, "I got an error");
					Log.e(TAG, "Response Code is " + updatesResponse.statusCode);
				} else { // Response success
					// The body must contain a main object: getJSONObject throws when it is absent,
					// and the catch below ends the handling before sMainUpdate or sRelatedUpdates
					// change. The related array is optional.
					JSONObject updates_json_obj = new JSONObject(updatesResponse.body).getJSONObject(UpdateObject.TYPE_MAIN);
					JSONArray main_json_array = new JSONObject(updatesResponse.body).optJSONArray(UpdateObject.TYPE_RELATED);

					sMainUpdate = mapMainJsonObjectToUpdateObject(updates_json_obj);
					sRelatedUpdates = mapRelatedJsonArrayToComponentUpdateArrayList(main_json_array);

					sMainUpdate.currentVersionUpdated = isUpdated(sMainUpdate, updatesResponse.packageManager);

					// Mandatory is derived from baseline_version against the installed version,
					// not read from the JSON.
					sMainUpdate.isMandatory = isMandatory(sMainUpdate, updatesResponse.packageManager);

					// Entries that are already current start deselected, so only outdated entries
					// stay selected.
					if (sMainUpdate.currentVersionUpdated) {
						sMainUpdate.selected = false;
					}

					// Stays true only if every related entry is current, so an empty related list
					// leaves it true.
					boolean isAllUpdated = true;

					for (Object obj : sRelatedUpdates) {
						UpdateObject componentUpdateObj = (UpdateObject) obj;
						componentUpdateObj.currentVersionUpdated = isUpdated(componentUpdateObj, updatesResponse.packageManager);
						if (componentUpdateObj.currentVersionUpdated) {
							componentUpdateObj.selected = false;
						} else {
							isAllUpdated = false;
						}
					}

					Log.d(TAG, "json checking finished + saving to file");

					// The shallow copy lets the main entry be inserted at index 0 for the file
					// while sRelatedUpdates keeps only related entries; both lists share the same
					// objects.
					ArrayList updatesToSaveToFile = (ArrayList) sRelatedUpdates.clone();
					updatesToSaveToFile.add(0, sMainUpdate);
					writeUpdateListToFile(this, updatesToSaveToFile);

					Log.d(TAG, "initialize check new update");
					checkNewUpdate(this, isAllUpdated);

					sIsBusy = false;

					// The empty Message has what 0, which matches none of the MESSAGE_ constants.
					// It is sent after the message that checkNewUpdate already sent, so a client
					// receives both.
					if (sClient != null) {
						Log.d(TAG, "mClient is not null");
						Message msg = Message.obtain();
						try {
							Log.d(TAG, "Finally send message to client " + msg.what);
							sClient.send(msg);
						} catch (RemoteException e) {
							Log.e(TAG, "I got an error");
							e.printStackTrace();
						}
					} else {
						Log.d(TAG, "sClient is null");
					}

				}
			}

		} catch (Exception e) {
			Log.e(TAG, "I got an error");
			e.printStackTrace();
		}
	}

}
