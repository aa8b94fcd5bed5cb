/*
 * Loads the current profile photo into the image view after the view has been laid out; a URL
 * starting with "http" loads from the web, and any other non-empty value loads as a file.
 */
package com.pelvetra.gero.activity;

import android.view.ViewTreeObserver;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.FileBitmapLoader;
import com.loopj.android.image.WebImage;

final class ProfileImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final EditPhotoActivity activity;

	ProfileImageLayoutListener(EditPhotoActivity parent)
	{
		activity = parent;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() 
	{
		// Removing the listener first makes the load run once; without it every later layout pass
		// would load the image again.
		activity.profileImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
		// A null or empty URL leaves the view as it is.
		if(activity.profilePhotoUrl != null && activity.profilePhotoUrl.length()> 0)
		{
			try
			{
				// The "http" prefix also matches "https" URLs; any exception thrown while building
				// the loader or setting the image is swallowed, leaving the previous image.
				if(activity.profilePhotoUrl.startsWith("http"))
					activity.profileImage.setImage(new WebImage(activity.profilePhotoUrl), R.drawable.ic_default_profile_pic, R.drawable.ic_default_profile_pic);
				else
					activity.profileImage.setImage(new FileBitmapLoader(activity.profilePhotoUrl), R.drawable.ic_default_profile_pic, R.drawable.ic_default_profile_pic);
			}
			catch(Exception ignore){}
		}
	}

}
