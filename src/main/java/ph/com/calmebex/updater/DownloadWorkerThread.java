package ph.com.calmebex.updater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import ph.com.calmebex.updater.model.UpdateObject;

public class DownloadWorkerThread extends WorkerThread {

	/** Used for logger */
	private static final String TAG = "DownloadWorkerThread";
	private static boolean DEBUG = false;

	/** url, file and checksum */
	private String mUrl;
	private String mFilename;
	private String mChecksum;

	// utilities
	private Exception mException = null;
	private Context mContext;
	private boolean mDownloadInPhoneMemory;

	/* Download URL variables */
	private HttpGet mRequest;
	private DefaultHttpClient mHttpClient;
	public boolean mIsAborted;

	/** object */
	private UpdateObject mUpdateObject;

	/* Define download state */
	// download from url has an error
	public static final int DOWNLOAD_ERROR = 0;

	// download from url completes
	public static final int DOWNLOAD_COMPLETE = 1;

	// download from url updates
	public static final int DOWNLOAD_PROGRESS_UPDATE = 2;

	// download from url has started
	public static final int DOWNLOAD_START = 3;

	// download aborted by user
	public static final int DOWNLOAD_ABORTED_BY_USER = 4;

	public DownloadWorkerThread(Activity activity, Handler handler,
			String filename, UpdateObject update_object,
			boolean isDownloadInPhoneMemory) {

		super(handler);

		// assign variables
		mUrl = update_object.url;
		mFilename = filename;
		mUpdateObject = update_object;
		mChecksum = update_object.checksum;
		mContext = activity.getApplicationContext();
		mDownloadInPhoneMemory = isDownloadInPhoneMemory;
	}

	/**
	 * Sends a broadcast carrying the package name that the download is
	 * complete.
	 */
	private void sendDownloadSuccessBroadcast() {
		try {
			String package_name = mUpdateObject.package_name;
			
			Intent i = new Intent(mContext.getPackageName() + "UPDATER_DOWNLOAD_COMPLETE");
			i.putExtra("package_name", package_name);
			mContext.sendBroadcast(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Work function that is specific to downloading.
	 */
	@Override
	public void doWork() {

		/** return value - download state */
		int returnValue = DOWNLOAD_ERROR;

		/** input and output streams */
		InputStream is = null;
		FileOutputStream fos = null;

		if (DEBUG) Log.d(TAG, "doWork() start");
		
		/**
		 * Checks if this is whitelisted, if not redirect it to Google Play
		 */
		if (!mUpdateObject.isWhiteListed) {
			Log.i(TAG, "Update is NOT whitelisted. Redirecting to Google Play...");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// redirect and exit
			i.setData(Uri.parse("market://details?id=" + mUpdateObject.package_name));
			mContext.startActivity(i);
		} else {

			/* Construct message to the handler */
			Message message = Message.obtain();
			message.obj = mUpdateObject;
			Message progressMessage;

			try {
				/* Checks if internal or external storage */
				if (!mDownloadInPhoneMemory) {

					/* Used for download in external storage */
					if (DEBUG) Log.d(TAG, "creating file now " + mFilename);

					File f = new File(mFilename);
					f.getParentFile().mkdirs(); // create parent folders if not
												// existing

					/* Try to create file, if it already exists with the same checksum, return */
					if (!f.createNewFile()) {

						/*
						 * Checks if the checksum are the same of existing file
						 * 
						 * @see Utilities#isCheckSumEqual
						 */
						if (Utilities.isCheckSumEqual(mFilename, mChecksum)) {
							if (DEBUG) Log.d(TAG, "file already exists");

							returnValue = DOWNLOAD_COMPLETE;

							message.what = returnValue;
							sendClientMessage(message);

							return;
						}
					} else {
						if (DEBUG) Log.d(TAG, "file created");
					}
				}

				/* before starting download, notify download start */
				progressMessage = Message.obtain();
				progressMessage.what = DOWNLOAD_START;
				progressMessage.obj = mUpdateObject;
				sendClientMessage(progressMessage);
				
				if (DEBUG) Log.d(TAG, "start message sent. starting download of url: " + mUrl);

				/* Start the download */
				mRequest = new HttpGet(mUrl);
				int connectionTimeOut = 30000; /* timeout set to 30 seconds */

				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeOut);
				HttpConnectionParams.setSoTimeout(httpParams, connectionTimeOut);
				mHttpClient = new DefaultHttpClient(httpParams);
				
				HttpResponse response = mHttpClient.execute(mRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode < 200 || statusCode >= 300) {
					throw new IOException("Unexpected HTTP status " + statusCode);
				}
				
				long contentLength = response.getEntity().getContentLength();
				is = response.getEntity().getContent();

				if (DEBUG) Log.d(TAG, "connected stream open");

				/* Open the stream */
				if (mDownloadInPhoneMemory) {
					fos = mContext.openFileOutput(mFilename,
							Context.MODE_WORLD_READABLE);
				} else {
					fos = new FileOutputStream(mFilename);
				}

				if (DEBUG) Log.d(TAG, "connected output stream open");

				/* in chunks of 4kb, download the file */
				byte[] data = new byte[4096];
				long total = 0;
				int counter = 0;

				if (DEBUG) Log.d(TAG, "connected starting download now | file size: " + contentLength);

				while (true) {

					/* read */
					counter = is.read(data);

					if (counter == -1) {
						break;
					} else {

						/* continue downloading, this code adds count */
						total += counter;
						fos.write(data, 0, counter);

						/* Update progress of download */
						progressMessage = Message.obtain(null,
								DOWNLOAD_PROGRESS_UPDATE);
						progressMessage.obj = mUpdateObject;
						progressMessage.arg1 = contentLength > 0 ? (int) (total * 100 / contentLength) : 0;

						if (mIsAborted) {
							// aborted: close the streams without sending a result
							return;
						}

						// send the progress message
						sendClientMessage(progressMessage);
					}
				}

				/* finally, flush the file */
				fos.flush();
				returnValue = DOWNLOAD_COMPLETE;
				sendDownloadSuccessBroadcast();
				if (DEBUG) Log.d(TAG, "doWork() download complete");

			} catch (SocketException se) {
				Log.e(TAG, "Download is most likely aborted by user.", se);
				mException = se;
				returnValue = DOWNLOAD_ABORTED_BY_USER;
			} catch (Exception e) {
				if (DEBUG) Log.d(TAG, "Error downloading the file \n " + e);
				Log.e(TAG, "I got an error", e);
				mException = e;
				returnValue = DOWNLOAD_ERROR;
			} finally {
				/* close the streams */
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						Log.e(TAG, "I got an error", e);
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						Log.e(TAG, "I got an error", e);
					}
				}
			}

			/* send the download result */
			message.what = returnValue;
			sendClientMessage(message);
		}

	}

	/**
	 * Returns the exception to be passed to the main thread
	 */
	public Exception getException() {
		return mException;
	}

	/**
	 * Stops the download thread
	 */
	public void stopDownload() {

		/* Check if still downloading */
		if (mHttpClient != null) {
			Log.w(TAG, "Now stopping download.");
			mRequest.abort(); // stops the stream
			mIsAborted = true;
			mHttpClient.getConnectionManager().shutdown();
		}
	}

}
