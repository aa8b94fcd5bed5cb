/*
 * Small replacement for the Gallery's CropImage activity, which no registry serves as a jar.
 * It shows nothing: it takes the image from the "data" extra (a Bitmap) or from the intent's
 * data Uri, cuts the largest centred region with the aspectX:aspectY ratio, scales it to
 * outputX x outputY, and either writes it as a JPEG to the "output" Uri (result action = that
 * Uri) or, with no output, returns it in the "data" extra (result action "inline-data").
 * It finishes with RESULT_OK, or RESULT_CANCELED when the image cannot be read or written.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	private static final String TAG = "CropImage";
	private static final int JPEG_QUALITY = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		int aspectX = 0, aspectY = 0, outputX = 0, outputY = 0;
		Bitmap data = null;
		Uri output = null;
		if (extras != null) {
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			data = (Bitmap) extras.getParcelable("data");
			output = (Uri) extras.getParcelable("output");
		}

		Bitmap source = data != null ? data : loadBitmap(intent.getData(), outputX, outputY);
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Bitmap cropped = crop(source, aspectX, aspectY, outputX, outputY);
		Intent result;
		if (output != null) {
			if (!save(cropped, output)) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			result = new Intent(output.toString());
		} else {
			result = new Intent("inline-data");
			result.putExtra("data", cropped);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/** A file Uri is read as the file, any other through the content resolver. */
	private InputStream open(Uri uri) throws IOException {
		return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
	}

	/**
	 * Decodes the image at uri, halving its size while it stays at least needWidth x needHeight.
	 */
	private Bitmap loadBitmap(Uri uri, int needWidth, int needHeight) {
		if (uri == null)
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = open(uri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			int sample = 1;
			if (needWidth > 0 && needHeight > 0) {
				while (options.outWidth / (sample * 2) >= needWidth
						&& options.outHeight / (sample * 2) >= needHeight)
					sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = open(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + uri, e);
		} catch (SecurityException e) {
			Log.w(TAG, "cannot read " + uri, e);
		}
		return null;
	}

	/**
	 * For example a 4000x3000 source with aspect 1:1 and output 720x720 keeps the centred
	 * 3000x3000 square (left 500) and scales it to 720x720.
	 */
	private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
		int width = source.getWidth();
		int height = source.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			if ((double) width * aspectY > (double) height * aspectX)
				cropWidth = (int) Math.round((double) height * aspectX / aspectY);
			else
				cropHeight = (int) Math.round((double) width * aspectY / aspectX);
		}
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		int outWidth = outputX > 0 && outputY > 0 ? outputX : cropWidth;
		int outHeight = outputX > 0 && outputY > 0 ? outputY : cropHeight;

		Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
				new Rect(0, 0, outWidth, outHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	private boolean save(Bitmap bitmap, Uri output) {
		try {
			OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
					: getContentResolver().openOutputStream(output);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + output, e);
		} catch (SecurityException e) {
			Log.w(TAG, "cannot write " + output, e);
		}
		return false;
	}
}
