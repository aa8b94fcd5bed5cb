package com.pelvetra.gero.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelvetra.gero.connection.XmppModel;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.util.Preferences;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The end of the app's process between tests, as the system ends it: the service's connection
 * closed and its threads stopped, and the static singletons gone with the old application.
 */
public final class AppProcess {
	private AppProcess() {
	}

	public static void end(Context context, CTMService service) throws Exception {
		if (service != null && service.xmppModel != null) {
			// no network, so the closed connection is not opened again; the close is handled on the
			// model's event thread, which is drained before the next test's application exists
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
			service.singleExecutor.shutdown();
			service.scheduler.shutdown();
		}
		ChatDbHelper.getInstance(context).close();
		for (Class<?> type : new Class<?>[] { PacketQueueManager.class, Preferences.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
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
