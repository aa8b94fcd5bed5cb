/*
 * Shows one main app update and a list of related updates, and lets the user download each APK and
 * hand it to the system package installer. Download workers post messages to mHandler, and the
 * handler updates each item's downloaded, downloading and download_progress flags and redraws the
 * row. The main app is not in the related adapter, so an adapter position of -1 stands for the
 * main app in every per-position method. mListWhitelistedApps acts as the set of pending
 * downloads: it drives mIsDownloading, which together with mIsInstalling decides whether Back and
 * onStop keep the activity alive. The NotificationUtil singleton mirrors the download status and
 * progress so that a notification can be shown while the activity is in the background.
 */
package ph.com.calmebex.updater;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ph.com.calmebex.updater.model.UpdateObject;

/**
 * Serves as the click listener for its own header views and as the item-click listener for the
 * related-apps list.
 */
public class UpdaterListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	final static String TAG = UpdaterListActivity.class.getSimpleName();
	InstallReceiver mInstallReceiver = new InstallReceiver();
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance and every
	 * NotificationUtil.getInstance(mUpdaterListActivity) call get null outside that window.
	 */
	static UpdaterListActivity mUpdaterListActivity;

	/**
	 * Only DIALOG_MEMORY_LOW has a case in onCreateDialog; any other id reaches the default
	 * branch, which returns null.
	 */
	private final static int DIALOG_MEMORY_LOW = 1;
	private final static int DIALOG_UNWHITE_LISTED = 2;

	private LinearLayout mLinearLayoutMainUpdate, mLinearlayoutRelatedApps;
	private ListView mRelatedListView;
	/**
	 * Holds the views of the main app row, which is drawn outside the adapter through
	 * UpdateObjectAdapter.populateViews.
	 */
	private UpdateObjectAdapter.ViewHolder mMainUpdateHolder;

	/**
	 * When true, doItemAction does not launch the installer for each finished item, and
	 * showDownloadComplete shows the install-all selector once nothing is pending; every
	 * completion, error and cancel path resets it to false.
	 */
	private boolean mIsDownloadAll;
	private TextView mTextViewInstallAllSelector;
	UpdateObjectAdapter mUpdateObjectAdapteRelatedApps;

	/**
	 * Static, so these flags are shared by every instance of the activity; mIsDownloading drops to
	 * false once mListWhitelistedApps is empty, and mIsInstalling is true from promptInstall until
	 * onActivityResult.
	 */
	private static boolean mIsDownloading;
	private static boolean mIsInstalling;

	private DownloadWorkerThread mDownloadWorkerThread;
	/**
	 * Maps each UpdateObject to its worker so that actionCancelAppDownload can find the worker and
	 * stop it; lookups depend on UpdateObject's own equals and hashCode.
	 */
	private HashMap mDownloadWorkerThreads = new HashMap();

	private ArrayList mListRelatedUpdates;
	private ArrayList mListAppsToDownload;
	/**
	 * Collects related updates that are not whitelisted; getDownloadList appends to it and never
	 * clears it, so repeated calls add duplicates.
	 */
	private ArrayList mListNotWhitelistedApps;
	/**
	 * Pending downloads: items are added when a download starts and removed on completion, error
	 * or cancel.
	 */
	private ArrayList mListWhitelistedApps;
	private UpdateObject mUpdateObjectMainApp;

	/**
	 * Created while the activity is being constructed on the main thread, so worker messages are
	 * handled there and may touch views safely. getPosition returns -1 for the main app, and the
	 * called methods treat -1 as the main app.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress;
			UpdateObject item;
			int position;
			switch (msg.what) {
				/* Download started, sent from DownloadWorkerThread */
				case 3:
					Log.d(TAG, "Message " + "DOWNLOAD_START" + " received!");
					item = (UpdateObject) msg.obj;
					position = mUpdateObjectAdapteRelatedApps.getPosition(item);
					Log.i("NotificationUtil:", "Now Downloading Update!");
					// Status goes to 2 on start, 3 on completion and 1 on cancel; doItemAction
					// reads the value 3 to fill in the install details for the notification.
					NotificationUtil.getInstance(mUpdaterListActivity).status = 2;
					break;
				/* Download progress, sent from DownloadWorkerThread */
				case 2:
					progress = msg.arg1;
					item = (UpdateObject) msg.obj;
					position = mUpdateObjectAdapteRelatedApps.getPosition(item);
					// arg1 carries the progress value; updateDownloadProgress ignores any value
					// that is not higher than the stored one.
					updateDownloadProgress(position, progress);
					NotificationUtil.getInstance(mUpdaterListActivity).progress = progress;
					break;
				/* Download complete, sent from DownloadWorkerThread */
				case 1:
					Log.d(TAG, "Message " + "DOWNLOAD_COMPLETE" + " received!");
					Log.d("NotificationUtil:", "Finished Downloading Update!");
					NotificationUtil.getInstance(mUpdaterListActivity).status = 3;
					// isInBackground is set in onPause, so the completion notification is posted
					// only after the activity has left the foreground.
					if (NotificationUtil.getInstance(mUpdaterListActivity).isInBackground) {
						NotificationUtil.getInstance(mUpdaterListActivity).showNotification();
					}
					item = (UpdateObject) msg.obj;
					position = mUpdateObjectAdapteRelatedApps.getPosition(item);
					showDownloadComplete(position);
					break;
				/* Clear downloading state */
				case 4: {
					cancelAllDownloadAction();
					NotificationUtil.getInstance(mUpdaterListActivity).status = 1;
					break;
				}
				/* Download error */
				case 0: {
					item = (UpdateObject) msg.obj;
					position = mUpdateObjectAdapteRelatedApps.getPosition(item);
					downloadErrorAction(position);
					break;
				}
				default:
					break;
			}
		}
	};

	private void LogDownloadList(final String url, final String path) {
		Log.d("DownloadList", "*************");
		Log.d("DownloadList", "url: " + url);
		Log.d("DownloadList", "path: " + path);
	}

	/**
	 * promptInstall skips items whose downloaded flag is false, so only the downloaded entries of
	 * the main-plus-whitelisted list start an installer, one startActivityForResult call each.
	 */
	private void actionInstallAll() {
		mListAppsToDownload = getInstallList();
		for (Iterator iterator = mListAppsToDownload.iterator(); iterator.hasNext();) {
			UpdateObject item = (UpdateObject) iterator.next();
			promptInstall(item);
		}
	}

	/**
	 * Iterates through list of updates and adds it to the layout.
	 *
	 * @return Are there updates available for download?
	 */
	private boolean addRelatedUpdatesToView() {
		// checkAndDisplayUpdateComponent refreshes each item's downloaded flag first, so the
		// result counts only items that are neither current nor already on disk; for example, if
		// one item is outdated and its APK is missing, the method returns true.
		boolean relatedHasAnyDownload = false;
		for (int i = 0, size = mListRelatedUpdates.size(); i < size; i++) {
			UpdateObject item = (UpdateObject) mListRelatedUpdates.get(i);
			checkAndDisplayUpdateComponent(item);
			if (!item.currentVersionUpdated) {
				if (!item.downloaded) {
					relatedHasAnyDownload = true;
				}
			}
		}
		return relatedHasAnyDownload;
	}

	/**
	 * Checks if list of items to download are already downloaded.
	 *
	 */
	private boolean allInstallsReady() {
		// Returns false for an empty list, because isAllReady only becomes true inside the loop;
		// with items [downloaded, not downloaded] it also returns false.
		boolean isAllReady = false;
		for (Iterator iterator = mListWhitelistedApps.iterator(); iterator.hasNext();) {
			isAllReady = true;
			UpdateObject item = (UpdateObject) iterator.next();
			if (!item.downloaded) {
				isAllReady = false;
				break;
			}
		}
		return isAllReady;
	}

	/**
	 * Items that are not in the adapter (position -1) are taken to be the main app. The method
	 * resets flags and views only; it leaves mListWhitelistedApps and mIsDownloading unchanged.
	 */
	final void cancelAllDownloadAction() {
		UpdateObject item;
		int position;

		for (Iterator iterator = mListWhitelistedApps.iterator(); iterator.hasNext();) {
			item = (UpdateObject) iterator.next();
			position = mUpdateObjectAdapteRelatedApps.getPosition(item);
			if (position != -1) {
				item = (UpdateObject) mUpdateObjectAdapteRelatedApps.getItem(position);
				item.downloaded = false;
				item.downloading = false;
				item.download_progress = 0;
				mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
			} else {
				mUpdateObjectMainApp.downloaded = false;
				mUpdateObjectMainApp.downloading = false;
				mUpdateObjectMainApp.download_progress = 0;
				UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
			}
		}
		mTextViewInstallAllSelector.setVisibility(View.GONE);
		Toast.makeText(this, getString(R.string.updater_string_canceled_downloads), Toast.LENGTH_SHORT).show();
		mIsDownloadAll = false;

	}

	/**
	 * Expects the file name "<name>-<versionCode>.apk", for example "Foo-12.apk". It looks under
	 * the Updates folder of external storage first and then in the app's files directory. The
	 * downloaded flag is true only when a file exists and its checksum matches. If the external
	 * file exists but its checksum does not match, the copy in the files directory is never
	 * checked.
	 */
	private void checkAndDisplayUpdateComponent(UpdateObject updateObject) {


		// Checks Update dir and applies checksum file checking on file.
		String package_name = updateObject.name + "-" + updateObject.versionCode
				+ ".apk";
		
		// External storage location
		String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Updates/";
		
		String filePathWithPackageName = filePath + package_name;
		Log.d(TAG, "File path to check is: "
				+ filePathWithPackageName);

		Log.d(TAG, "File path checksum is: " + updateObject.checksum);

		boolean isExists = Utilities
				.checkFileExists(filePathWithPackageName);
			if (isExists) {
			updateObject.downloaded = Utilities.isCheckSumEqual(
						filePathWithPackageName, updateObject.checksum);
			Log.d(TAG, "File path isExists or downloaded to it?: "
					+ updateObject.downloaded);
		} else {
			
			// Checks the app's files dir and applies checksum file checking on
			// file.

		    String menufilePathWithPackageName = getFilesDir().getAbsolutePath() + "/" + package_name;
			isExists = Utilities.checkFileExists(menufilePathWithPackageName);
			if (isExists) {
				updateObject.downloaded = Utilities.isCheckSumEqual(
						menufilePathWithPackageName, updateObject.checksum);
				Log.d(TAG, "File path isExists or downloaded to it?: "
						+ updateObject.downloaded);
			} else {
				// No copy exists in either location, so the flag is reset even if an earlier check
				// had set it.
				updateObject.downloaded = false;

		
			}

		}

	}

	/**
	 * An empty list counts as all updated. Otherwise the loop stops at the first item whose
	 * currentVersionUpdated is false.
	 */
	private boolean checkRelatedUpdates() {
		boolean allUpdated = true;
		if (mListRelatedUpdates.size() > 0) {
			for (Iterator iterator = mListRelatedUpdates.iterator();
					iterator.hasNext();) {
				UpdateObject item = (UpdateObject) iterator.next();
				if (!item.currentVersionUpdated) {
					allUpdated = false;
					break;
				}
			}
		} else {
			allUpdated = true;
		}
		return allUpdated;
	}

	/**
	 * Does nothing for items that are already current. The install details are copied into the
	 * notification only after a download has finished (status 3). promptInstall is a no-op for
	 * items that are not downloaded, so clicking an undownloaded row only toggles its selection.
	 */
	private void doItemAction(UpdateObject item) {
		if (!item.currentVersionUpdated) {
			if (NotificationUtil.getInstance(mUpdaterListActivity).status == 3) {
				NotificationUtil.getInstance(mUpdaterListActivity).stringUri = item.url;
				NotificationUtil.getInstance(mUpdaterListActivity).packageName = item.package_name;
				NotificationUtil.getInstance(mUpdaterListActivity).filename = item.name + "-" + item.versionCode + ".apk";
				Log.e("NotifyUser: ", "Finished downloading > Tap Notif to Install/Prompt has been issued");
			}

			if (NotificationUtil.getInstance(mUpdaterListActivity).isInBackground) {
				NotificationUtil.getInstance(mUpdaterListActivity).showNotification();
			}

			if (!mIsDownloadAll) {
				promptInstall(item);
			}
			// The selection toggles on every call, including the call made from
			// showDownloadComplete after that method has cleared selected, so a finished item ends
			// up selected.
			item.selected = !item.selected;
			Log.d(TAG, item.name + " = " + item.selected);
		}
	}

	/**
	 * Mirrors showDownloadComplete but clears the downloaded flag and logs a failure event with
	 * the app name. Removing the item from the pending list lets mIsDownloading drop once nothing
	 * else is queued.
	 */
	final void downloadErrorAction(int position) {
		String appName = "";
		UpdateObject item;
		HashMap mFlurryEvent = new HashMap();

		if (position == -1) {
			mUpdateObjectMainApp.downloaded = false;
			mUpdateObjectMainApp.downloading = false;
			mUpdateObjectMainApp.download_progress = 0;
			UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
			appName = mUpdateObjectMainApp.name;

			mListWhitelistedApps.remove(mUpdateObjectMainApp);
			mFlurryEvent.put("AppId", mUpdateObjectMainApp.name);
		} else {
			item = (UpdateObject) mUpdateObjectAdapteRelatedApps.getItem(position);
			item.downloaded = false;
			item.downloading =false;
			item.download_progress = 0;
			mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
			appName = item.name;
			// remove application from pending downloads list
			mListWhitelistedApps.remove(item);
			mFlurryEvent.put("AppId", item.name);
		}
		FlurryAgent.logEvent("UpdFailedUpdate", mFlurryEvent);

		Toast.makeText(this, getString(R.string.updater_string_download_failed, appName), Toast.LENGTH_SHORT).show();
		if (mListWhitelistedApps.size() <= 0) {
			mIsDownloading = false;
		}
		mIsDownloadAll = false;
	}

	/**
	 * Sets the selected variable of all items as true/false value. Only updates
	 * that are unchecked and not yet downloaded should be editable through this
	 * method.
	 *
	 * @param isBool
	 *            - Value to assign to the selected variable.
	 */
	private void editUpdatesSelected(boolean isBool) {
		UpdateObject item;
		// ArrayList.clone is shallow: adding the main app leaves mListRelatedUpdates unchanged,
		// but the selected flags are set on the shared item objects. A mandatory main app is never
		// added, so its selection is left alone.
		ArrayList appsList = (ArrayList) mListRelatedUpdates.clone();
		if (!mUpdateObjectMainApp.isMandatory) {
			appsList.add(mUpdateObjectMainApp);
		}
		for (Iterator iterator = appsList.iterator(); iterator.hasNext();) {
			item = (UpdateObject) iterator.next();
			if (!item.downloaded && !item.currentVersionUpdated) {
				item.selected = isBool;
			}
		}
	}

	/**
	 * Generates a string of application names (with list prefixes) that are not yet whitelisted from list of updates.
	 *
	 * @param list
	 *            - List of updates
	 * @param count
	 *            - Number of un-whitelisted apps
	 * @return String containing list of names of un-whitelisted apps
	 * @see for message example: Updates for whatsapp & banking still require data charges.
	 */
	private String getAppsWithDataChargesAsString(ArrayList list, int count) {
		// Only isWhiteListed decides which names appear; count only picks the prefix and the
		// trailing newline. With count 2 and apps A and B this gives "- A\n - B\n"; with count 1
		// and app A it gives "A".
		UpdateObject item;
		StringBuilder names = new StringBuilder();

		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			item = (UpdateObject) iterator.next();
			if (!item.isWhiteListed) {

				if (names.length() == 0) {
					// Single item
					names.append(count > 1 ? "- " : "").append(item.name);
				} 
				else {
					// Multiple item
					names.append("\n - ").append(item.name);
				}
			}
		}

		if (count > 1) {
			// Message may consist of multiple sentences
			names.append("\n");
		}

		return names.toString();
	}

	/**
	 * Counts only the items that are not whitelisted; selected is logged but has no effect on the
	 * count.
	 */
	private int getAppsWithDataChargesCount(ArrayList list) {
		UpdateObject item;
		int updateCount = 0;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			item = (UpdateObject) iterator.next();
			Log.d(TAG, item.name + " : " + item.selected);
			updateCount = !item.isWhiteListed ? updateCount + 1
					: updateCount + 0;
		}
		return updateCount;
	}

	// Simple way to get the array for the downloading data.
	// Whitelisted updates that are not downloaded or not downloading are
	// added to the downloading list; non-whitelisted ones are collected
	// separately.
	// If this is empty. Download is unnecessary.
	private ArrayList getDownloadList() {
		// The main app is added whenever it is not downloaded, whether or not it is whitelisted.
		// Non-whitelisted related items go to mListNotWhitelistedApps as a side effect.
		ArrayList downloads = new ArrayList();
		if (!mUpdateObjectMainApp.downloaded) {
			downloads.add(mUpdateObjectMainApp);
		}
		for (Iterator iterator = mListRelatedUpdates.iterator(); iterator
				.hasNext();) {
			UpdateObject item = (UpdateObject) iterator.next();
			// Check application if whitelisted and not yet downloaded or
			// not currently downloading
			if (item.isWhiteListed && (!item.downloaded || !item.downloading)) {
				downloads.add(item);
			} else {
				if (!item.isWhiteListed) {
					mListNotWhitelistedApps.add(item);
				}
			}
		}
		return downloads;
	}

	// Main app plus whitelisted related updates
	private ArrayList getInstallList() {
		// The main app always comes first and is included whether or not it is whitelisted.
		ArrayList installs = new ArrayList();
		installs.add(mUpdateObjectMainApp);
		for (Iterator iterator = mListRelatedUpdates.iterator(); iterator
				.hasNext();) {
			UpdateObject item = (UpdateObject) iterator.next();
			if (item.isWhiteListed) {
				installs.add(item);
			}
		}
		return installs;
	}

	public static UpdaterListActivity getInstance() {
		return mUpdaterListActivity;
	}

	/**
	 * Must run after initializeViews, because populateViews and populateList fill views that are
	 * looked up there. The main app's file check runs before its row is populated, so the row
	 * shows the current downloaded state.
	 */
	private void initializeActivity() {
		mMainUpdateHolder = new UpdateObjectAdapter.ViewHolder();
		mUpdateObjectMainApp = UpdaterService.getMainUpdate();
		mListRelatedUpdates = UpdaterService.getRelatedUpdates();
		mListWhitelistedApps = new ArrayList();
		mListNotWhitelistedApps = new ArrayList();
		mListAppsToDownload = new ArrayList();
		Log.w(TAG, "Package name and url added to NotificationUtil lists!");

		showListInLogs();

		/* Displays mainApp update component on first load. */
		checkAndDisplayUpdateComponent(mUpdateObjectMainApp);

		UpdateObjectAdapter.initializeViews(mMainUpdateHolder, mLinearLayoutMainUpdate);
		UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
		populateList();
	}

	private void initializeViews() {
		// Both the title and the back image finish the activity (see onClick).
		setContentView(R.layout.updater_update_center);

		ImageView backButton = (ImageView) findViewById(R.id.updater_action_bar_imageview_back);
		mLinearlayoutRelatedApps = (LinearLayout) findViewById(R.id.updater_update_center_linearlayout_related_apps);
		mLinearLayoutMainUpdate = (LinearLayout) findViewById(R.id.updater_update_center_linearlayout_main_app_item);

		TextView title = (TextView) findViewById(R.id.updater_update_center_name);
		mTextViewInstallAllSelector = (TextView) findViewById(R.id.updater_action_bar_textview_install_all);
		mRelatedListView = (ListView) findViewById(R.id.updater_update_center_listview_related_apps);

		backButton.setOnClickListener(this);
		mLinearLayoutMainUpdate.setOnClickListener(this);
		mRelatedListView.setOnItemClickListener(this);
		title.setOnClickListener(this);
		mTextViewInstallAllSelector.setOnClickListener(this);
	}

	private void populateList() {
		// addRelatedUpdatesToView runs before the adapter is attached, so each row's downloaded
		// flag is already checked when it is first drawn; when there are no related updates, the
		// section is hidden.
		if (mListRelatedUpdates.size() > 0) {
			if (addRelatedUpdatesToView()) {
			}
		} else {
			mLinearlayoutRelatedApps.setVisibility(View.GONE);
		}

		/*
		 * The line below handles retrieve list after change configuration.
		 */
		mUpdateObjectAdapteRelatedApps = (UpdateObjectAdapter) getLastNonConfigurationInstance();
		if (mUpdateObjectAdapteRelatedApps == null) {
			mUpdateObjectAdapteRelatedApps = new UpdateObjectAdapter(this, 0, mListRelatedUpdates);
			mRelatedListView.setAdapter(mUpdateObjectAdapteRelatedApps);
		} else {
			mRelatedListView.setAdapter(mUpdateObjectAdapteRelatedApps);
			mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
		}
	}

	/**
	 * Prefers the external Updates copy and falls back to the files directory only when the
	 * external file is missing; for example, "Foo-12.apk" resolves to getFilesDir()/Foo-12.apk if
	 * external storage has no such file. mIsInstalling is set before the installer starts so that
	 * onStop does not finish the activity while the installer is in front.
	 */
	private void promptInstall(UpdateObject item) {
		if (item.downloaded) {

			
			
			Intent promptInstall = new Intent(Intent.ACTION_VIEW);
			promptInstall.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			
			String filePath = item.name
					+ "-" + item.versionCode + ".apk";
			String filePathWithPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Updates/" + filePath;
			File externalFile = new File(filePathWithPath);
			
			if (!externalFile.exists()) {
				filePathWithPath = getFilesDir() + "/" + filePath;
			}
			Log.d(TAG, "filepath: " + filePathWithPath);

			promptInstall.setDataAndType(
					Uri.fromFile(new File(filePathWithPath)),
					"application/vnd.android.package-archive");
			mIsInstalling = true;
			// Request code 0 ensures that onActivityResult is called, and that is where
			// mIsInstalling is cleared.
			startActivityForResult(promptInstall, 0);
		}

	}

	private void registerIntentReceiver() {
		// setup package listener for added and changed packages
		IntentFilter packageListener = new IntentFilter();
		packageListener.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageListener.addAction(Intent.ACTION_PACKAGE_CHANGED);

		// Package broadcasts carry a package: data URI, and an IntentFilter with no data scheme
		// does not match intents that have data, so this scheme is required for the receiver to be
		// called.
		packageListener.addDataScheme("package");
		registerReceiver(mInstallReceiver, packageListener);
	}

	/**
	 * Position -1 means the main app. The item is marked downloaded before doItemAction, so
	 * promptInstall can launch the installer unless a download-all is running. Once nothing is
	 * pending, the install-all selector is shown only if a download-all was active, and the flag
	 * is then reset.
	 */
	final void showDownloadComplete(int position) {
		UpdateObject item;
		HashMap mFlurryEvent = new HashMap();

		if (position == -1) {
			mUpdateObjectMainApp.selected = false;
			mUpdateObjectMainApp.downloaded = true;
			mUpdateObjectMainApp.downloading = false;
			mUpdateObjectMainApp.download_progress = 0;
			UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
			doItemAction(mUpdateObjectMainApp);

			mListWhitelistedApps.remove(mUpdateObjectMainApp);
			FlurryAgent.logEvent("UpdSmartNetUpdate");
		} else {
			item = (UpdateObject) mUpdateObjectAdapteRelatedApps.getItem(position);
			Log.d(TAG, "name = " + item.name);
			item.selected = false;
			item.downloaded = true;
			item.downloading = false;
			item.download_progress = 0;
			mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
			doItemAction(item);

			mListWhitelistedApps.remove(item);
			mFlurryEvent.put("AppId", item.name);
			FlurryAgent.logEvent("UpdTPDownload", mFlurryEvent);
		}
		if (mListWhitelistedApps.size() <= 0) {
			mIsDownloading = false;
			if (mIsDownloadAll) {
				mTextViewInstallAllSelector.setVisibility(View.VISIBLE);
			} else {
				mTextViewInstallAllSelector.setVisibility(View.GONE);
			}
			mIsDownloadAll = false;
		}
	}

	/* This logs the list of applications for related updates */
	private void showListInLogs() {
		if (mListRelatedUpdates != null) {
			for (Iterator iterator = mListRelatedUpdates.iterator();
					iterator.hasNext();) {
				UpdateObject item = (UpdateObject) iterator.next();
				Log.d("UpdateList", "*****************************");
				Log.d("UpdateList", "name:" + item.name);
				Log.d("UpdateList", "apk url:" + item.url);
				Log.d("UpdateList", "package name: " + item.package_name);
			}
		}
	}

	/**
	 * Items of type "main" update the main row directly; every other item is looked up in the
	 * adapter. The adapter is redrawn once after the loop instead of once per item.
	 */
	private void showProgressLayouts(ArrayList updateObjects) {
		mTextViewInstallAllSelector.setVisibility(View.GONE);
		for (Iterator iterator = updateObjects.iterator(); iterator.hasNext();) {
			UpdateObject item = (UpdateObject) iterator.next();
			if ("main".equals(item.type)) {
				mUpdateObjectMainApp.downloading = true;
				mUpdateObjectMainApp.download_progress = 0;
				UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
			} else {
				int position = mUpdateObjectAdapteRelatedApps.getPosition(item);
				UpdateObject updateObject = (UpdateObject) mUpdateObjectAdapteRelatedApps.getItem(position);
				updateObject.downloading = true;
				updateObject.download_progress = 0;
			}
		}
		mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
	}

	/**
	 * Only the types "main" and "related" are handled; an item of any other type gets no progress
	 * state.
	 */
	private void showProgressLayouts(UpdateObject updateObject) {
		if ("main".equals(updateObject.type)) {
			mUpdateObjectMainApp.downloading = true;
			mUpdateObjectMainApp.download_progress = 0;
			UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
		} else if ("related".equals(updateObject.type)) {
			int position = mUpdateObjectAdapteRelatedApps.getPosition(updateObject);
			updateObject = (UpdateObject) mUpdateObjectAdapteRelatedApps.getItem(position);
			updateObject.downloading = true;
			updateObject.download_progress = 0;
			mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
		}
	}

	/**
	 * Uses the SD card only if it is present and has room for the whole pending list, then tries
	 * phone memory. If neither has room, the low-memory dialog appears, and its OK button finishes
	 * the activity.
	 */
	private void startDownloadAllAttempt() {
		// Check if SDCard is available.
		if (Utilities.isSdPresent() && Utilities.isSDCardMemoryAvailable(mListWhitelistedApps)) {

			startDownloads(mListWhitelistedApps,false);
		} else {

			// If SDcard is not available, assuming download location is phone
			// memory,
			// Attempt phone memory.
			Log.d(TAG, "SDCard not present");
			
			boolean isPhoneMemoryAvailable = Utilities
					.isPhoneMemoryAvailable(mListWhitelistedApps);
					if (isPhoneMemoryAvailable) {
						startDownloads(mListWhitelistedApps,true);
			
			} else {
				showDialog(DIALOG_MEMORY_LOW);

			}
		}

	}

	/**
	 * Same storage choice as startDownloadAllAttempt, but checks space for this single item.
	 */
	private void startDownloadAttempt(UpdateObject item) {
		// Check if SDCard is available.
		if (Utilities.isSdPresent() && Utilities.isSDCardMemoryAvailable(item)) {
			startDownloadOfApp(item, false);
		} else {


			// If SDcard is not available, assuming download location is phone
			// memory,
			// Attempt phone memory.
			Log.d(TAG, "SDCard not present");
			boolean isPhoneMemoryAvailable = Utilities.isPhoneMemoryAvailable(item);
			if (isPhoneMemoryAvailable) {
				startDownloadOfApp(item, true);

			} else {
				showDialog(DIALOG_MEMORY_LOW);
			}
			
		}
	}

	/**
	 * The contains check keeps the pending list free of duplicates when the same item is started
	 * twice. Each started download gets a fresh worker, which overwrites the item's entry in
	 * mDownloadWorkerThreads.
	 */
	private void startDownloadOfApp(UpdateObject item, boolean isPhoneMemory) {
		mIsDownloading = true;
		if (!mListWhitelistedApps.contains(item)) {
			mListWhitelistedApps.add(item);
		}
		showProgressLayouts(item);
		try {
			String package_name = item.name + "-"
					+ item.versionCode + ".apk";
			/*
			 * Empty directory prefix when downloading to phone memory.
			 */
			String filePath = isPhoneMemory ? "" : Environment.getExternalStorageDirectory().getAbsolutePath() + "/Updates/";
			filePath += package_name;

			// worker
			LogDownloadList(item.url, filePath);
			mDownloadWorkerThread = new DownloadWorkerThread(this, mHandler, filePath, item, isPhoneMemory);
			mDownloadWorkerThreads.put(item, mDownloadWorkerThread);
			DownloadWorkerThreadQueue.getInstance().enqueue(mDownloadWorkerThread);
			Log.d(TAG, "startDownloads(): downloading = " + item.name);
		} catch (Exception e) {
			Log.d(TAG, "error starting download");
			Log.e(TAG, "I got an error");
			e.printStackTrace();
		}
	}

	/**
	 * The caller passes mListWhitelistedApps itself, so the items are not added to it again here.
	 * Each item has its own try/catch, so one failing item does not stop the rest from being
	 * queued.
	 */
	private void startDownloads(ArrayList updateObjects, boolean isPhoneMemory) {
		// Generic download for multiple applications
		mIsDownloading = true;
		showProgressLayouts(updateObjects);
		UpdateObject item;
		for (Iterator iterator = updateObjects.iterator(); iterator.hasNext();) {
			item = (UpdateObject) iterator.next();
			try {
				String package_name = item.name + "-"
						+ item.versionCode + ".apk";
				/*
				 * Empty directory prefix when downloading to phone memory.
				 */
				String filePath = isPhoneMemory ? "" : Environment.getExternalStorageDirectory().getAbsolutePath() + "/Updates/";
				filePath += package_name;

				// worker
				LogDownloadList(item.url, filePath);
				mDownloadWorkerThread = new DownloadWorkerThread(this, mHandler, filePath,
						item, isPhoneMemory);
				mDownloadWorkerThreads.put(item, mDownloadWorkerThread);
				DownloadWorkerThreadQueue.getInstance().enqueue(mDownloadWorkerThread);
				Log.d(TAG, "startDownloads(): downloading = " + item.name);
			} catch (Exception e) {
				Log.d(TAG, "error starting download");
				Log.e(TAG, "I got an error");
				e.printStackTrace();
			}

		}
	}

	/**
	 * Progress only moves forward: with 40 stored, a message carrying 35 is ignored, while 45 is
	 * stored and redrawn. Start, completion and error reset the value to 0.
	 */
	final void updateDownloadProgress(int position, int progress) {
		UpdateObject item;
		if (position == -1) {
			if (mUpdateObjectMainApp.download_progress < progress) {
				mUpdateObjectMainApp.download_progress = progress;
				UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
			}
		} else {
			item = (UpdateObject) mUpdateObjectAdapteRelatedApps.getItem(position);
			Log.d(TAG, "item.download_progress: " + item.download_progress);
			if (item.download_progress < progress) {
				item.download_progress = progress;
				mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Cancelling download <br>
	 *
	 */
	public void actionCancelAppDownload(UpdateObject item) {
		item.downloaded = false;
		item.downloading = false;
		item.currentVersionUpdated = false;
		DownloadWorkerThread worker = (DownloadWorkerThread) mDownloadWorkerThreads.remove(item);
		if (worker != null) {
			worker.stopDownload();
		}
		mListWhitelistedApps.remove(item);
		if (mListWhitelistedApps.size() <= 0) {
			mIsDownloading = false;
		}
		NotificationUtil.getInstance(mUpdaterListActivity).status = 1;
		NotificationUtil.getInstance(mUpdaterListActivity).progress = 0;
		NotificationUtil.getInstance(mUpdaterListActivity).showNotification();
	}

	/**
	 * Deletes APK files.
	 */
	public void deleteInstallFile(UpdateObject item) {
		// Removes the APK from both possible locations; File.delete returns false instead of
		// throwing when the file is missing, so a copy that was never written causes no error.
		Uri packageUri;
		Log.d(TAG, "deleting apk file for package name: " + item.package_name);
		packageUri = Uri.parse(item.url);
		String filename = item.name + "-"
				+ item.versionCode + ".apk";
		try {
			String filePathUpdatesFolder = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/Updates/";
			File Updatesfile = new File(filePathUpdatesFolder + filename);
			Updatesfile.delete();

		} catch (Exception e) {
			Log.e(TAG, "I got an error at deleteInstallFile");
			e.printStackTrace();
		}

		// Delete the copy in the app's files directory
		try {
			File filesdirPath = getFilesDir();
			File fileDirfile = new File(filesdirPath, filename);
			fileDirfile.delete();

		} catch (Exception e) {
			Log.e(TAG, "I got an error at fileDir delete");
			e.printStackTrace();
		}
	}

	/**
	 * Manages download of an update.
	 */
	public void downloadApp(UpdateObject current) {
		UpdateObject item = current;
		if (item == null) {
			Toast.makeText(this, "App has no update details.", Toast.LENGTH_SHORT).show();
		} else {
			startDownloadAttempt(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, whether install or cancel, ends the installing state, so onStop may then
		// finish the activity.
		mIsInstalling = false;
	}

	@Override
	public void onClick(View v) {
		// The checks are independent ifs, not else-ifs; each matched view id runs its own action.
		int id = v.getId();
		if (id == R.id.updater_update_center_name || id == R.id.updater_action_bar_imageview_back) {
			finish();
		}

		if (id == R.id.updater_action_bar_textview_install_all) {
			actionInstallAll();
		}
		if (id == R.id.updater_update_center_linearlayout_main_app_item) {
			doItemAction(mUpdateObjectMainApp);
			UpdateObjectAdapter.populateViews(mMainUpdateHolder, mUpdateObjectMainApp, mLinearLayoutMainUpdate);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Stored before the rest of the setup, so the singleton accessors see this instance while
		// views and state are built.
		mUpdaterListActivity = this;
		registerIntentReceiver();
		initializeViews();
		initializeActivity();
	}

	@Override
	public Dialog onCreateDialog(int id) {

		AlertDialog aDialog = null;
		switch (id) {

			case DIALOG_MEMORY_LOW:
				// Not cancelable, so the dialog can only be closed with OK, and OK always finishes
				// the activity.
				aDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.updater_string_title_error))
						.setMessage(getString(R.string.updater_string_not_enough_space))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								UpdaterListActivity.this.finish();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).create();
				break;

			default:
				break;
		}

		return aDialog;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUpdaterListActivity = null;
		// Paired with the registration in onCreate; the instance reference is cleared first, so
		// getInstance returns null from here on.
		unregisterReceiver(mInstallReceiver);
		mInstallReceiver = null;

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position comes from the related list, so the item is always a related update, never
		// the main app.
		final UpdateObject item = (UpdateObject) mUpdateObjectAdapteRelatedApps.getItem(position);
		doItemAction(item);
		mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean success = false;
		// While a download is pending, Back sends the task to the background instead of finishing,
		// and returning true consumes the key so the downloads keep running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsDownloading) {
				Log.d(TAG, "isDownloading");
				// keep downloading in the background
				moveTaskToBack(true);
				success = true;
			} else {
				Log.d(TAG, "isNOTDownloading");
				success = super.onKeyDown(keyCode, event);
			}
		} else {
			success = super.onKeyDown(keyCode, event);
		}

		return success;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPause() {
	// Shows the notification and marks the app as backgrounded, so later download completions post
	// notifications; onResume cancels the notification again.
	NotificationUtil.getInstance(mUpdaterListActivity).showNotification();
	NotificationUtil.getInstance(mUpdaterListActivity).isInBackground = true;

		super.onPause();
	Log.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		NotificationUtil.getInstance(mUpdaterListActivity).cancelNotification();
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The related adapter, with its items' in-memory flags, survives a configuration change
		// and is picked up again in populateList.
		return mUpdateObjectAdapteRelatedApps;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		// Leaving the screen while nothing is downloading or installing ends the activity, so a
		// later return builds fresh state from UpdaterService.
		if (!mIsDownloading && !mIsInstalling) {
			finish();
		}
	}

	/*
	 * Marks an installed related update as updated and removes it from the list.
	 */
	public void updateNewInstalledInList(final String removedPackage) {
		Log.d(TAG, "removing " + removedPackage + "from list");
		for (Iterator iterator = mListRelatedUpdates.iterator(); iterator.hasNext();) {
			UpdateObject item = (UpdateObject) iterator.next();

			// The argument is compared with "package:" plus the package name, which is the string
			// form of a package broadcast's data URI.
			if (removedPackage.equals("package:" + item.package_name)) {
				try {
					Log.d(TAG, "Check if updated");
					boolean isUpdated = UpdaterService.isUpdated(item, getPackageManager());
					if (isUpdated) {
						Log.d(TAG, "updated");
					} else {
						// If the installed version is still not current, the item stays in the
						// list and the search stops.
						break;
					}
				} catch (NullPointerException e) {
					Log.e(TAG, "I got an error");
					e.printStackTrace();
				}

				Log.d(TAG, "removing " + removedPackage);
				item.currentVersionUpdated = true;
				deleteInstallFile(item);
				// The loop breaks right after removing from the list it is iterating, so the
				// iterator is never advanced over the changed list.
				mListRelatedUpdates.remove(item);
				mUpdateObjectAdapteRelatedApps.remove(item);
				mUpdateObjectAdapteRelatedApps.notifyDataSetChanged();
				break;
			} else {
				Log.d(TAG, "remove: " + removedPackage);
				Log.d(TAG, "list: " + item.package_name);
			}
		}
		boolean relatedUpdated = checkRelatedUpdates();

		Log.w(TAG, "chk UpToDateLayout >> MainApp updated?: " + mUpdateObjectMainApp.currentVersionUpdated + " | allRelatedUpdated?: "
				+ relatedUpdated);
		// Only this method's caller state is read here; this method never sets the main app's
		// flag. When the main app and every related update are current, the updated screen opens
		// and this activity finishes.
		if (mUpdateObjectMainApp.currentVersionUpdated && relatedUpdated) {
			Intent intent = new Intent("ph.com.calmebex.updater.MAIN");
			intent.putExtra("SHOW UPDATED", true);
			startActivity(intent);
			finish();
		}
	}

}
