/*
 * Small replacement for smart-image-view, which no registry serves as a jar: an image fetched
 * from a URL. getBitmapFromUrl is protected so that subclasses can read the "URL" some other
 * way (the app reads local files with it).
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImage implements SmartImage {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		return getBitmapFromUrl(url);
	}

	protected Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			bitmap = null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}
}
