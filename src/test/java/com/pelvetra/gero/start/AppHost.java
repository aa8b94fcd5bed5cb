package com.pelvetra.gero.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pelvetra.gero.service.AppProcess;
import com.pelvetra.gero.service.CTMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a run of the app under Robolectric, as Android would do it and no more: it
 * opens the manifest's MAIN/LAUNCHER activity, creates the app's own services when they are
 * started or bound, opens each activity that the app starts (handing results back to the one that
 * asked for them), runs the main looper, plays the browser for a WebView (it fetches the page,
 * submits its form and hands the redirect to the app's WebViewClient) and prints each screen it
 * reaches: the activity's class and the texts that it shows.
 */
public final class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PrintStream out;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<Screen> screens = new ArrayList<>();
	private Dialog shownDialog;

	/** One open activity, with the request that started it. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen requester;
		final int requestCode;
		/** Paused and stopped behind another activity, or by Home. */
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Screen requester, int requestCode) {
			this.controller = controller;
			this.requester = requester;
			this.requestCode = requestCode;
		}
	}

	public AppHost(PrintStream out) {
		this.out = out;
		// the app's own services are created by the host and handed to whoever binds them
		try {
			ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_SERVICES).services;
			for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
				if (info.packageName.equals(app.getPackageName())) {
					Intent intent = new Intent().setClassName(app, info.name);
					ServiceController<? extends Service> service = Robolectric
							.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
					services.put(info.name, service);
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
							new ComponentName(app, info.name), service.get().onBind(intent));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the activity that the manifest names MAIN/LAUNCHER. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return open(main, null, -1);
	}

	/** The activity on top. */
	public Activity current() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
	}

	public <T> T service(Class<T> type) {
		ServiceController<? extends Service> service = services.get(type.getName());
		return service == null ? null : type.cast(service.get());
	}

	/** Runs the app until the condition holds (true) or the time is over (false). */
	public boolean runUntil(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Runs the app until an activity of the given type is open, and returns the newest one. */
	public <T extends Activity> T runUntilScreen(long millis, final Class<T> type) throws Exception {
		runUntil(millis, () -> open(type) != null);
		return open(type);
	}

	private <T extends Activity> T open(Class<T> type) {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (type.isInstance(screens.get(i).controller.get())) {
				return type.cast(screens.get(i).controller.get());
			}
		}
		return null;
	}

	/** One turn of the host: the looper, started services, started and finished activities, dialogs. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> service = started.getComponent() == null ? null
					: services.get(started.getComponent().getClassName());
			if (service != null) {
				service.withIntent(started).startCommand(0, 1);
			}
		}
		IntentForResult next;
		while (current() != null && (next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			Screen requester = screens.isEmpty() ? null : screens.get(screens.size() - 1);
			// an implicit intent goes to the activity whose filter the manifest declares for it
			ResolveInfo target = next.intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(next.intent, 0);
			if (target != null) {
				next.intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
			}
			if (next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next.intent, requester, next.requestCode);
			} else {
				out.println("-- the app asks the system for " + next.intent);
			}
		}
		for (Screen screen : new ArrayList<>(screens)) {
			Activity activity = screen.controller.get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				boolean wasOnTop = screen == screens.get(screens.size() - 1);
				screens.remove(screen);
				Screen below = wasOnTop && !screens.isEmpty() ? screens.get(screens.size() - 1) : null;
				if (below != null && below.stopped) {
					below.controller.restart();
				}
				if (!activity.isDestroyed()) {
					end(screen);
				}
				if (screen.requester != null && screen.requestCode >= 0 && screens.contains(screen.requester)) {
					shadowOf(screen.requester.controller.get()).callOnActivityResult(screen.requestCode,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				if (below != null && below.stopped) {
					below.controller.resume();
					below.stopped = false;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
		}
	}

	private Activity open(Intent intent, Screen requester, int requestCode) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			Screen screen = new Screen(controller, requester, requestCode);
			Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
			if (below != null && !below.stopped && !below.controller.get().isFinishing()) {
				// the activity behind goes to the background, as Android does
				below.controller.pause().stop();
				below.stopped = true;
			}
			screens.add(screen);
			controller.setup();
			shadowOf(Looper.getMainLooper()).idle();
			print(controller.get());
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void end(Screen screen) {
		(screen.stopped ? screen.controller : screen.controller.pause().stop()).destroy();
	}

	/** Closes the open activities and the app's services, and ends the app's process. */
	public void close() throws Exception {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).controller.get().isDestroyed()) {
				end(screens.get(i));
			}
		}
		screens.clear();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		AppProcess.end(app, service(CTMService.class));
	}

	/** Prints the screen: the activity's class, its title and the texts that it shows. */
	public void print(Activity activity) {
		out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		out.println("   " + texts(activity.getWindow().getDecorView()));
	}

	/** The texts that a view tree shows (an empty field shows its hint in brackets). */
	public static String texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString().replace('\n', ' '));
			} else if (text instanceof EditText && text.getHint() != null) {
				texts.add("[" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * The browser's part for a WebView: fetches the page that the app loaded, fills its form with
	 * the given input and submits it; a redirect goes to the app's WebViewClient as a navigation.
	 */
	public void submitForm(WebView view, Map<String, String> input) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		String page = new String(read(url), "UTF-8");
		Matcher form = Pattern.compile("<form[^>]*action=['\"]([^'\"]*)['\"]").matcher(page);
		String action = form.find() ? new URL(new URL(url), form.group(1)).toString() : url;
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher hidden = Pattern.compile("<input[^>]*type=['\"]hidden['\"][^>]*name=['\"]([^'\"]*)['\"][^>]*value=['\"]([^'\"]*)['\"]").matcher(page);
		while (hidden.find()) {
			fields.put(hidden.group(1), hidden.group(2));
		}
		fields.putAll(input);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL(action).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream o = post.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		String location = post.getHeaderField("Location");
		post.getResponseCode();
		if (location != null && !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location)) {
			view.loadUrl(location);
		}
		step();
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toByteArray();
		}
	}

	/**
	 * Another app's part for a request that the app sent to the system (the camera, the gallery):
	 * the newest such request with the given action goes to otherApp, which does that app's work
	 * and gives its result intent (null: none); the result goes back to the activity that asked.
	 * Returns the request.
	 */
	public Intent answerSystemRequest(String action, int resultCode, java.util.function.Function<Intent, Intent> otherApp) {
		Intent request;
		while ((request = shadowOf(app).getNextStartedActivity()) != null && !action.equals(request.getAction())) {
			// requests that the host handled already
		}
		if (request == null) {
			throw new IllegalStateException("the app asked the system for no " + action);
		}
		Intent result = otherApp.apply(request);
		shadowOf(current()).receiveResult(request, resultCode, result);
		step();
		return request;
	}

	/** The device's storage as the system reports it: external storage mounted, and the free space of it and of the data partition. */
	public void storage(long freeBytes) {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		int blocks = (int) (freeBytes / 4096);
		for (java.io.File dir : new java.io.File[] { android.os.Environment.getDataDirectory(),
				android.os.Environment.getExternalStorageDirectory() }) {
			org.robolectric.shadows.ShadowStatFs.registerStats(dir, blocks, blocks, blocks);
		}
	}

	/** Lets time pass on the device's clock (delayed work, also of the app's other threads, falls due), then runs the app. */
	public void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		step();
	}

	/**
	 * The frame that draws a view after its animation has run tells the view so (View.onAnimationEnd).
	 * Robolectric runs view animations without drawing, so the host gives that frame.
	 */
	public void drawAnimationEnd(View view) {
		passTime(1000);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
		step();
	}

	/** The user presses Home: the activity on top is paused and stopped, and stays open behind. */
	public void home() {
		Screen top = screens.get(screens.size() - 1);
		top.controller.pause().stop();
		top.stopped = true;
		step();
	}

	/** The user comes back to the app (from the launcher or the recent apps): the activity on top restarts and resumes. */
	public void reopen() {
		Screen top = screens.get(screens.size() - 1);
		top.controller.restart().resume();
		top.stopped = false;
		step();
	}

	/** The user taps a notification: the system UI sends its content intent (an activity opens in a task of its own). */
	public Activity tapNotification(android.app.Notification notification) throws Exception {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		Activity opened = open(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
		step();
		return opened;
	}

	/**
	 * The package installer's part for a package file that the app asks the system to install (its
	 * stand-in package names its package and version in release.txt): the package is installed or
	 * replaced, and the system's package broadcasts go out (delivered also to the receivers that the
	 * manifest declares for them).
	 */
	public String installPackage(Intent request) throws Exception {
		java.util.Properties release = new java.util.Properties();
		try (java.util.zip.ZipFile apk = new java.util.zip.ZipFile(request.getData().getPath())) {
			release.load(apk.getInputStream(apk.getEntry("release.txt")));
		}
		String name = release.getProperty("package");
		android.content.pm.PackageInfo info;
		boolean replacing = true;
		try {
			info = app.getPackageManager().getPackageInfo(name, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = new android.content.pm.PackageInfo();
			info.packageName = name;
			info.applicationInfo = new android.content.pm.ApplicationInfo();
			info.applicationInfo.packageName = name;
			replacing = false;
		}
		info.versionCode = Integer.parseInt(release.getProperty("versionCode"));
		shadowOf(app.getPackageManager()).installPackage(info);
		android.net.Uri data = android.net.Uri.fromParts("package", name, null);
		List<Intent> broadcasts = new ArrayList<>();
		broadcasts.add(new Intent(Intent.ACTION_PACKAGE_ADDED, data).putExtra(Intent.EXTRA_REPLACING, replacing));
		if (replacing) {
			broadcasts.add(new Intent(Intent.ACTION_PACKAGE_REPLACED, data).putExtra(Intent.EXTRA_REPLACING, true));
		}
		for (Intent broadcast : broadcasts) {
			systemBroadcast(broadcast);
		}
		step();
		return name;
	}

	/**
	 * A broadcast that the system sends, delivered as Android delivers it: to each receiver registered
	 * for it at run time, with the context that it registered on (an activity gets itself), and to
	 * each receiver whose filter the manifest declares for it.
	 */
	public void systemBroadcast(Intent intent) throws Exception {
		for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
			if (registered.intentFilter.match(app.getContentResolver(), intent, false, "AppHost") >= 0) {
				android.content.Context context = org.robolectric.util.ReflectionHelpers.callInstanceMethod(registered.context,
						"getOuterContext");
				for (Screen screen : screens) {
					if (screen.controller.get().getBaseContext() == registered.context) {
						context = screen.controller.get();
					}
				}
				registered.broadcastReceiver.onReceive(context, intent);
			}
		}
		for (ResolveInfo declared : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) Class.forName(declared.activityInfo.name)
					.getDeclaredConstructor().newInstance();
			receiver.onReceive(app, intent);
		}
		step();
	}

	/** The user taps one of a notification's actions: the system sends its intent (an activity, or a broadcast to the app). */
	public Activity tapNotificationAction(android.app.Notification notification, String title) throws Exception {
		for (android.app.Notification.Action action : notification.actions) {
			if (title.contentEquals(action.title)) {
				Intent intent = shadowOf(action.actionIntent).getSavedIntent();
				if (shadowOf(action.actionIntent).isActivityIntent()) {
					Activity opened = open(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
					step();
					return opened;
				}
				systemBroadcast(intent);
				return null;
			}
		}
		throw new IllegalStateException("the notification has no action " + title);
	}

	/**
	 * The options menu as the system builds it for the action bar: the activity's
	 * onCreateOptionsMenu and onPrepareOptionsMenu on a new menu (the activity's own action views
	 * included), for a user to tap its items or use its action views.
	 */
	public android.view.Menu optionsMenu(Activity activity) {
		android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		step();
		return menu;
	}

	/**
	 * The system's media player for the app's own sounds (res/raw): each plays for as long as
	 * its WAV data lasts (other formats for a second).
	 */
	public void mediaPlayerPlaysAppSounds() throws Exception {
		for (java.lang.reflect.Field field : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
			int id = field.getInt(null);
			byte[] sound;
			try (InputStream in = app.getResources().openRawResource(id)) {
				sound = in.readAllBytes();
			}
			int millis = wavMillis(sound);
			if (millis < 0) {
				millis = 1000;
			}
			org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
					"android.resource://" + app.getPackageName() + "/" + id), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(millis, 0));
		}
	}

	/**
	 * The system's media player for files and web sources: it reads the file (or fetches the
	 * source) and plays WAV or AMR audio for as long as it lasts; anything else fails in
	 * setDataSource.
	 */
	public static void mediaPlayerPlaysFiles() {
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				java.lang.reflect.Field field = source.getClass().getDeclaredField("dataSource");
				field.setAccessible(true);
				String path = (String) field.get(source);
				byte[] audio = path.startsWith("http") ? read(path) : java.nio.file.Files.readAllBytes(new java.io.File(path.replaceFirst("^file://", "")).toPath());
				int millis = wavMillis(audio);
				if (millis < 0 && audio.length > 6 && new String(audio, 0, 6, "US-ASCII").equals("#!AMR\n")) {
					millis = (audio.length - 6) / 32 * 20;
				}
				if (millis < 0) {
					return null;
				}
				return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(millis, 0);
			} catch (Exception e) {
				return null;
			}
		});
	}

	/** How long WAV data plays, from its header; -1 for other data. */
	private static int wavMillis(byte[] audio) throws java.io.IOException {
		if (audio.length < 44 || !new String(audio, 0, 4, "US-ASCII").equals("RIFF")) {
			return -1;
		}
		java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(audio).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		return (int) (header.getInt(40) * 1000L / header.getInt(28));
	}
}
