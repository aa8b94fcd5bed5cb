/*
 * Acts on the choice made in the photo source dialog: index 0 opens the camera, index 1 opens the
 * gallery picker, and any other index removes the profile photo, through the server when online or
 * only on the device when offline.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;
import com.pelvetra.gero.util.ResourceBitmapLoader;

final class PhotoSourceClickListener implements DialogInterface.OnClickListener
{
	final EditPhotoActivity activity;
	
	PhotoSourceClickListener(EditPhotoActivity parent)
	{
		activity = parent;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) 
    {
		Intent intent = null;
		
        switch (which) {
        
        // Index 0 hands off to the activity's static camera helper.
        case 0:
        	EditPhotoActivity.startCamera(activity);
        	break;
        	
        case 1:
        	
        	intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        	// 40000 is the request code that comes back to the activity's onActivityResult
        	// together with the picked image.
        	activity.startActivityForResult(intent, 40000);
        	break;
        	
        // Any index other than 0 or 1, for example 2, counts as removing the photo.
        default:
        	if (activity.isNetworkConnected())
        	{
        		// Online, orientation is locked and a saving dialog is shown before the request;
        		// imageLoadListener receives the reply and ends the flow.
        		activity.lockCurrentOrientation();
        		CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_saving_profile));
        		ProfileApi.removeProfilePhoto(activity.userId, activity.accessToken, activity.imageLoadListener);
        	}
        	else
        	{
        		// Offline, the removal is applied on the device alone: default image, empty
        		// pending-upload and cover keys, a profileUpdated broadcast for listeners, then
        		// RESULT_OK and finish.
        		activity.profileImage.setImage(new ResourceBitmapLoader(R.drawable.ic_default_profile_pic));
        		Preferences.getInstance(activity).putString("key_pending_image_upload", "");
        		Preferences.getInstance(activity).putString("key_profile_pic_cover_uri", "");
        		
        		Intent i = new Intent();
        		i.setAction("com.pelvetra.gero.broadcast.profileUpdated");
				activity.sendBroadcast(i);
				
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
        	}
        }
    }
}
