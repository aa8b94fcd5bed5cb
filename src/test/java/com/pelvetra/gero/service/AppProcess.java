package com.pelvetra.gero.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelvetra.gero.connection.XmppModel;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.util.Preferences;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;

import ph.com.calmebex.updater.DownloadWorkerThreadQueue;
import ph.com.calmebex.updater.NotificationUtil;
import ph.com.calmebex.updater.UpdateObjectAdapter;
import ph.com.calmebex.updater.UpdaterListActivity;
import ph.com.calmebex.updater.UpdaterService;
import ph.com.calmebex.updater.utilities.SharedPreferencesHelper;
import ph.com.calmebex.updater.volley.VolleyHelper;

/**
 * The end of the app's process between tests, as the system ends it: the service's connection
 * closed and its threads stopped, and the static singletons (the app's and the updater's) gone with
 * the old application.
 */
public final class AppProcess {
	private AppProcess() {
	}

	public static void end(Context context, CTMService service) throws Exception {
		if (service != null) {
			// a sign-in that the service has scheduled and not begun is dropped, one begun ends here:
			// none may run on into the next test, where it would make the app's singletons anew
			service.scheduler.shutdownNow();
			service.scheduler.awaitTermination(15, TimeUnit.SECONDS);
			if (service.xmppModel != null) {
				// no network, so the closed connection is not opened again; the close is handled on
				// the model's event thread, which is drained before the next test's application exists
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				shadowOf(manager).setActiveNetworkInfo(null);
				service.cancelRefresh();
				XmppModel model = service.xmppModel;
				ExecutorService listeners = model.connection == null ? null : listenerThread(model.connection);
				model.disconnectAsync();
				drain(model.eventExecutor);
				// packets already read are still handed to the service's listeners: let them finish
				drain(listeners);
				model.eventExecutor.shutdown();
				model.scheduler.shutdown();
			}
			service.singleExecutor.shutdown();
			service.singleExecutor.awaitTermination(15, TimeUnit.SECONDS);
		}
		CTMService.current = null;
		// and the screens' background tasks (their loaders' queries among them) end before the database
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 15000; (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		ChatDbHelper.getInstance(context).close();
		for (Class<?> type : new Class<?>[] { PacketQueueManager.class, Preferences.class,
				com.pelvetra.gero.model.AudioPlayer.class, com.pelvetra.gero.model.AudioRecorder.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		endUpdater();
	}

	/** The updater's static state, which ends with the process too. */
	public static void endUpdater() throws Exception {
		for (Class<?> type : new Class<?>[] { UpdaterService.class, NotificationUtil.class, UpdaterListActivity.class,
				UpdateObjectAdapter.class, DownloadWorkerThreadQueue.class, SharedPreferencesHelper.class,
				VolleyHelper.class, Picasso.class }) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					Class<?> t = field.getType();
					field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
				}
			}
		}
		UpdaterService.BROADCAST_REFRESH = "ph.com.calmebex.update.REFRESH";
	}

	private static ExecutorService listenerThread(XMPPConnection connection) throws Exception {
		Field field = XMPPConnection.class.getDeclaredField("executorService");
		field.setAccessible(true);
		return (ExecutorService) field.get(connection);
	}

	private static void drain(ExecutorService executor) throws Exception {
		if (executor != null) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get(15, TimeUnit.SECONDS);
		}
	}
}
