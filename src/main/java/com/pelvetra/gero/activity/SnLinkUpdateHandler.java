/*
 * Handles the reply to a social link update: status 200 starts the cache clear and profile
 * refresh, any other status shows an error, and the first failure of either kind shows an error
 * too.
 */
package com.pelvetra.gero.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class SnLinkUpdateHandler extends AsyncHttpResponseHandler
{
	final EditSnLinkActivity activity;
	
	SnLinkUpdateHandler(EditSnLinkActivity parent)
	{
		activity = parent;
	}
	
	/**
	 * Shared by both failure overloads, so only the first failure of either kind posts a runnable.
	 */
	private boolean handled = false;
	
	@Override
	public final void onSuccess(int statusCode, String response) 
	{	
		// Only exactly 200 counts as success; a reply with status 201, for example, goes to the
		// error runnable.
		if(statusCode != 200)
			activity.runOnUiThread(new SnLinkUpdateErrorRunnable(this));
	    else
	    	activity.runOnUiThread(new SnLinkClearCacheRunnable(this));
    }
	
    @Override
    public final void onFailure(Throwable error) 
    {
    	if(!handled)
    	{
    		handled = true;
    		activity.runOnUiThread(new SnLinkUpdateExceptionRunnable(this));
    	}
    }
	
	@Override
    public final void onFailure(Throwable error, String content) 
	{
		if(!handled)
    	{
    		handled = true;
    		activity.runOnUiThread(new SnLinkUpdateFailureRunnable(this));
    	}
    }
}
