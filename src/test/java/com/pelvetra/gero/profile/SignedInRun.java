package com.pelvetra.gero.profile;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.start.AppRun;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/**
 * A run of the app from the launcher, signed in as an account that the replacement server knows,
 * on a device with a media store; and what the server keeps for that account.
 */
abstract class SignedInRun extends AppRun {
	private static int numbers;
	/** ctm_id and token of the account. */
	String[] account;

	/** Starts signed in as a new account and returns the main screen once the service is online. */
	MainActivity signedIn() throws Exception {
		account = storeSession("6391700003" + String.format("%02d", ++numbers));
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		host = new AppHost(System.out);
		host.launch();
		MainActivity main = onlineMain();
		return main;
	}

	/** GET of a path of the account's on the server, with its token; null when the server refuses. */
	JsonObject serverGet(String path) throws Exception {
		HttpURLConnection get = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		get.setRequestProperty("Authorization", account[1]);
		try (InputStream in = get.getInputStream()) {
			return new JsonParser().parse(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		} catch (IOException e) {
			return null;
		}
	}

	JsonObject serverProfile() throws Exception {
		return serverGet("/me/" + account[0] + "/profile");
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static boolean dialogShowing() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The shown alert says the given text. */
	static boolean alertSays(String text) {
		return dialogShowing() && AppHost.texts(dialog().getWindow().getDecorView()).contains(text);
	}
}
