/*
 * Lets the user replace their profile photo by taking a picture or picking one from the gallery,
 * cropping it square, then uploading it or queuing it for later. Results arrive through
 * onActivityResult by request code: 20000 is the camera, 40000 is the gallery pick and 30000 is
 * the crop, and the first two both lead into the crop. The imageFile field carries the photo's
 * path across these steps, so it is saved and restored with the instance state. The user id and
 * access token read in onStart are what the upload sends.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.android.camera.CropImage;
import com.pelvetra.gero.R;
import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditPhotoActivity extends BaseActivity {

	File imageFile;
	
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	
	private Preferences prefs;
	String userId;
	String accessToken;
	String profilePhotoUrl;
	private com.loopj.android.http.AsyncHttpResponseHandler uploadCallback;
	com.loopj.android.http.AsyncHttpResponseHandler imageLoadListener;
	private Activity activity = this;
	com.loopj.android.image.SmartImageView profileImage;

	public EditPhotoActivity() {
		super();
		// Disk and memory caching are on, and the default profile picture is shown while loading,
		// for an empty URI and on failure.
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.cacheOnDisc(true);
		options.cacheInMemory(true);
		options.showStubImage(R.drawable.ic_default_profile_pic);
		options.showImageForEmptyUri(R.drawable.ic_default_profile_pic);
		options.showImageOnFail(R.drawable.ic_default_profile_pic);
		displayOptions = options.build();
		// Both handlers get this activity at construction, so they exist before onCreate runs.
		uploadCallback = new PhotoUploadResponseHandler(this);
		imageLoadListener = new FacebookPhotoHandler(this);
	}

	private void startCrop(Uri src_uri) {
		// Passing the screen width as both aspect values and both output sizes asks for a square
		// crop at full width; for a 720-pixel-wide display that is 720 by 720.
		int width = getWindowManager().getDefaultDisplay().getWidth();

		try {
			final Intent crop_intent = new Intent(this, CropImage.class);
			crop_intent.setType("image/*");
			crop_intent.setData(src_uri);
			crop_intent.putExtra("aspectX", width);
			crop_intent.putExtra("aspectY", width);
			crop_intent.putExtra("outputX", width);
			crop_intent.putExtra("outputY", width);
			crop_intent.putExtra("setWallpaper", false);
			// The crop writes into imageFile, so whatever that field holds when the crop finishes
			// is what request 30000 displays and uploads.
			crop_intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(imageFile));

			startActivityForResult(crop_intent, 30000);
		} catch (Exception e) {
		}	
	}

	// Launches the camera, writing the picture to a new file in the pictures folder.
	static void startCamera(EditPhotoActivity activity) {
		try {
			// The file is created before the intent is built, so the camera writes into an
			// existing empty file whose path is kept on the activity for the 20000 result.
			activity.imageFile = createImageFile();
			Intent capture_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture_intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(activity.imageFile));
			capture_intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			activity.startActivityForResult(capture_intent, 20000);
		} catch (IOException e) {
		}
	}
	
	static File createImageFile() throws IOException {

		// The name follows the pattern yyyyMMdd_HHmmss. Two calls within the same second get the
		// same name, and the existing file is then returned without being created again.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		
		File imageFile;
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// The folder is created with a single mkdir here, and mkdirs below also creates any
		// missing parents.
		path = new File(path, "ctm");
		if (path.exists() == false) {
			path.mkdir();
		}
		String imageFileLocation = path.getAbsolutePath() + File.separator + timestamp
				+ ".jpg";

		imageFile = new File(imageFileLocation);
		if (!imageFile.exists()) {
			File parentImage = imageFile.getParentFile();
			parentImage.mkdirs();
			imageFile.createNewFile();
		}
		return imageFile;
	}

	public void endActivity(View v) {
		finish();
	}

	@Override
	protected final boolean usesCtmService() {
		return false;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// For a camera capture the crop source and destination are the same file, so the crop
		// overwrites the original picture.
		if (requestCode == 20000) {
			if (resultCode == Activity.RESULT_OK) {
				startCrop(Uri.fromFile(imageFile));
			}
		} else if (requestCode == 30000) {
			if (resultCode == Activity.RESULT_OK) {
				final File newFile = new File(
						imageFile.getAbsolutePath());
				// The cropped file is shown in the view before the size check, so it appears even
				// if the activity then finishes.
				imageLoader.displayImage("file://" + imageFile.getAbsolutePath(),
						profileImage, displayOptions);
				// The limit is 15 * 1024 * 1024 = 15,728,640 bytes. A larger file ends the
				// activity without uploading or saving a pending path.
				if (newFile.length() > (15 * 1024 * 1024)) {
					finish();
				} else {
					if (isNetworkConnected()) {
						// The orientation is locked before the progress dialog opens and stays
						// locked while the upload is in flight. uploadCallback receives the
						// result.
						lockCurrentOrientation();
						CTMDialog.showProgressDialog(activity, getString(R.string.pd_lbl_saving_profile));
						HashMap<String, File> files = new HashMap<String, File>();
						files.put("photo", newFile);
						try {
							ProfileApi.updateProfile(userId, files, accessToken, uploadCallback);
						} catch (FileNotFoundException e) {
						}
					} else {
						// When offline, the path is stored both as a pending upload and as the
						// cover URI. The broadcast and the RESULT_OK tell other components the
						// profile changed, even though nothing was sent.
						Preferences
								.getInstance(this)
								.putString("key_pending_image_upload",
										imageFile.getAbsolutePath());
						Preferences
								.getInstance(this)
								.putString("key_profile_pic_cover_uri",
										imageFile.getAbsolutePath());
						Intent bootstrapBroadcast = new Intent();
						bootstrapBroadcast
								.setAction("com.pelvetra.gero.broadcast.profileUpdated");
						sendBroadcast(bootstrapBroadcast);
						EditPhotoActivity.this.setResult(RESULT_OK);
						finish();
					}
				}
			}
		} else if (requestCode == 40000) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// A fresh file is made to receive the crop, because the gallery content URI
					// cannot be written to. If creating it fails, the activity ends.
					imageFile = createImageFile();
				} catch (IOException e) {
					finish();
					return;
				}
				Uri src_uri = data.getData();
				ContentResolver cR = getContentResolver();
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				// The MIME type reported by the content resolver is mapped to an extension. Only
				// jpg, jpeg, bmp, gif and png (compared ignoring case) go on to the crop, and
				// anything else, including no type at all, finishes the activity.
				String type = mime.getExtensionFromMimeType(cR
						.getType(src_uri));
				if (type != null
						&& (type.equalsIgnoreCase("jpg")
						|| type.equalsIgnoreCase("jpeg")
						|| type.equalsIgnoreCase("bmp")
						|| type.equalsIgnoreCase("gif")
						|| type.equalsIgnoreCase("png"))) {
					startCrop(src_uri);
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile_photo);
		
		imageLoader = ImageLoader.getInstance();

		// profilePhotoUrl is read from the launching intent's "profile_photo" extra.
		profilePhotoUrl = getIntent().getStringExtra("profile_photo");

		profileImage = (com.loopj.android.image.SmartImageView) findViewById(R.id.profile_image);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true for the menu key consumes it, so no options menu opens from the hardware
		// key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// This brings back the path saved below, so a 20000 or 30000 result that arrives after
			// the activity was recreated still finds imageFile.
			if (savedInstanceState.getString("image_file") != null) {
				imageFile = new File(savedInstanceState.getString("image_file"));
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new listener is added on every resume, each holding a reference to this activity.
		profileImage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ProfileImageLayoutListener(this));
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (imageFile != null) {
			savedInstanceState.putString("image_file",
					imageFile.getAbsolutePath());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The credentials are read again on each start, so values changed while the activity was
		// stopped are picked up before any upload.
		prefs = Preferences.getInstance(this);
		if (prefs != null) {
			userId = prefs.getString("key_ctm_userId", (String) null);
			accessToken = prefs.getString("key_ctm_token", (String) null);
		}
	}

	public void selectSource(View v) {
		final CharSequence[] items = { "Camera", "Gallery", "Remove" };

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle("Set Profile Photo");
		// The dialog lists Camera, Gallery and Remove, and PhotoSourceClickListener gets the
		// chosen index.
		builder.setItems(items, new PhotoSourceClickListener(this));
		builder.show();
	}

}
