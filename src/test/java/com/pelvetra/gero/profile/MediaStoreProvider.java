package com.pelvetra.gero.profile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media store (authority "media") as far as a run needs it: pictures are files on the
 * device, each with a content Uri under MediaStore.Images.Media.EXTERNAL_CONTENT_URI. Android asks
 * it to scan a file when an app hands a file Uri to the camera; the gallery hands out its Uris.
 */
public final class MediaStoreProvider extends ContentProvider {
	private final List<File> files = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** "scan_file": the content Uri of the file at arg (MediaStore.scanFile). */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		}
		return out;
	}

	/** The file's Uri; its streams read and write the file (Robolectric opens them in place of descriptors). */
	private Uri add(File file) {
		if (!files.contains(file)) {
			files.add(file);
		}
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(file) + 1);
		ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
		resolver.registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		resolver.registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return uri;
	}

	private File file(Uri uri) {
		int index = uri.getLastPathSegment().matches("\\d+") ? (int) ContentUris.parseId(uri) - 1 : -1;
		return index >= 0 && index < files.size() ? files.get(index) : null;
	}

	/** A picture on the device: values carry its path in MediaStore.MediaColumns.DATA. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return add(new File(values.getAsString(MediaStore.MediaColumns.DATA)));
	}

	@Override
	public String getType(Uri uri) {
		File file = file(uri);
		if (file == null) {
			return "vnd.android.cursor.dir/image";
		}
		String name = file.getName().toLowerCase();
		return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = file(uri);
		String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		if (file != null) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = MediaStore.MediaColumns.DATA.equals(columns[i]) ? file.getAbsolutePath()
						: MediaStore.MediaColumns.MIME_TYPE.equals(columns[i]) ? getType(uri)
						: MediaStore.MediaColumns.DISPLAY_NAME.equals(columns[i]) ? file.getName() : null;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
