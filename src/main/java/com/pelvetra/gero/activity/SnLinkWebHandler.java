/*
 * Handles a web link reply: status 200 just ends the waiting state, any other status shows an
 * error, and only the first failure of either overload shows one.
 */
package com.pelvetra.gero.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class SnLinkWebHandler extends AsyncHttpResponseHandler
{
	final EditSnLinkActivity activity;
	
	SnLinkWebHandler(EditSnLinkActivity parent)
	{
		activity = parent;
	}
	
	/**
	 * One flag for both onFailure overloads, so at most one failure runnable is posted.
	 */
	private boolean handled = false;
	
	@Override
	public final void onSuccess(int statusCode, String response) 
	{	
		// Only exactly 200 succeeds; for example 204 is treated as an error.
		if(statusCode != 200)
			activity.runOnUiThread(new SnLinkWebErrorRunnable(this));
	    else
	    	activity.runOnUiThread(new SnLinkWebSuccessRunnable(this));
    }
	
    @Override
    public final void onFailure(Throwable error) 
    {
    	if(!handled)
    	{
    		handled = true;
    		activity.runOnUiThread(new SnLinkWebExceptionRunnable(this));
    	}
    }
    
	@Override
    public final void onFailure(Throwable error, String content) 
	{
		if(!handled)
    	{
    		handled = true;
    		activity.runOnUiThread(new SnLinkWebFailureRunnable(this));
    	}
    }
}
