/*
 * Shows update-check progress and results by talking to UpdaterService through a pair of
 * Messengers. On creation, and on each resume after a pause, it binds to the service and sends
 * message 1 with its own Messenger as replyTo. The service's replies arrive in IncomingHandler,
 * which switches between four result layouts, opens the update list, or starts the service.
 * Pausing sends message 2 and unbinds, and stopping finishes the activity. A SHOW_UPDATED launch
 * extra skips the service and shows the up-to-date layout directly.
 */
package ph.com.calmebex.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class UpdaterActivity extends Activity implements View.OnClickListener 
{
	/**
	 * Set to this in onCreate and onResume and cleared in onPause, so the handler can tell whether
	 * the activity is in the foreground.
	 */
	UpdaterActivity mUpdaterActivity = null;
	Messenger mMessengerService = null;
	/**
	 * Handed to the service as replyTo, so the service's replies are handled by IncomingHandler on
	 * this thread.
	 */
	Messenger mService = new Messenger(new IncomingHandler(this, this));
	private static final String TAG = "UpdaterActivity";
	private static final int DIALOG_CHECK_FAILED = 1;
	private boolean mIsBound;
	private ServiceConnection mConnection;
	public static final String SHOW_UPDATED = "SHOW UPDATED";
	
    static class IncomingHandler extends Handler 
    {
    	final UpdaterActivity activity;
    	private Context mContext;
    	
    	
    	public IncomingHandler(UpdaterActivity activity, Context context)
    	{
    		this.activity = activity;
    		this.mContext = context;
    	}
    	
    	@Override
    	public void handleMessage(Message message)
    	{
    		Log.d(TAG, message.what + "");
    		
    		switch (message.what)
    		{
    		// 3 replaces this screen with the update list.
    		case 3:
    			Intent myIntent = new Intent(mContext, UpdaterListActivity.class);
    	    	activity.startActivity(myIntent);
    	    	activity.finish();
    			break;
    		case 4:
    			// The error layouts change only while the activity is resumed; replies that arrive
    			// after onPause are dropped.
    			if (activity.mUpdaterActivity != null && activity.mUpdaterActivity == activity)
			{
				activity.findViewById(R.id.checkingForUpdatesLayout).setVisibility(View.GONE);
				activity.findViewById(R.id.noInternetConnectionLayout).setVisibility(View.GONE);
				activity.findViewById(R.id.responseCodeErrorLayout).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.upToDateLayout).setVisibility(View.GONE);
			}
    			break;
    		case 5:
    			activity.displayUpToDateLayout();
				break;
    		case 6:
    			// 6 asks for the service to be started rather than only bound.
    			UpdaterService.start(activity);
    			break;
    		case -1:
    			if (activity.mUpdaterActivity != null && activity.mUpdaterActivity == activity)
			{
				activity.findViewById(R.id.checkingForUpdatesLayout).setVisibility(View.GONE);
				activity.findViewById(R.id.noInternetConnectionLayout).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.responseCodeErrorLayout).setVisibility(View.GONE);
				activity.findViewById(R.id.upToDateLayout).setVisibility(View.GONE);
			}
    			break;
    		default:
    			super.handleMessage(message);
    		}
    	}
    }
	
	private void bindToService()
	{
		mConnection = getServiceConnection();
    	// Binding is attempted from initiateViews and from onResume after onPause unbinds, and
    	// mIsBound records whether it worked so that unbindFromService knows whether to undo it.
    	mIsBound = bindService(new Intent(this, UpdaterService.class), mConnection, BIND_AUTO_CREATE);
	}
	
	/**
	 * Exactly one of the four state layouts stays visible; the others are hidden.
	 */
	final void displayUpToDateLayout()
	{
		findViewById(R.id.checkingForUpdatesLayout).setVisibility(View.GONE);
		findViewById(R.id.noInternetConnectionLayout).setVisibility(View.GONE);
		findViewById(R.id.responseCodeErrorLayout).setVisibility(View.GONE);
		findViewById(R.id.upToDateLayout).setVisibility(View.VISIBLE);
	}
	
	private ServiceConnection getServiceConnection()
	{
		return new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) 
			{
				mMessengerService = new Messenger(binder);
				try
				{
					// 1: register this client with the service
					Message msg = Message.obtain(null, 1);
					msg.replyTo = mService;
					mMessengerService.send(msg);
				}
				catch (RemoteException e)
				{
					Log.e("UpdaterActivity","I got an error at onServiceConnected");
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) 
			{
				mMessengerService = null;
			}
		};
	}
	
	private void initiateViews()
	{
		setContentView(R.layout.updater_loading_animation);
		
		TextView retryNoInternetTV = (TextView)findViewById(R.id.updater_clickable_textview_retry_no_internet_connection);
		TextView retryResponseCodeButton = (TextView)findViewById(R.id.updater_clickable_textview_retry_response_code_error);
		retryNoInternetTV.setOnClickListener(this);
		retryResponseCodeButton.setOnClickListener(this);
		findViewById(R.id.updater_action_bar_imageview_back).setOnClickListener(this);
		findViewById(R.id.updater_update_center_name).setOnClickListener(this);
		
		// The same extra is checked again in onResume, so a screen opened with it never binds to
		// the service.
		boolean show_updated = getIntent().getBooleanExtra(SHOW_UPDATED, false);
		
		if(show_updated)
		{
			displayUpToDateLayout();
		}	
		else if(!show_updated)
		{
			bindToService();
		}
	}
	
	private void unbindFromService()
	{
		// unbindService throws IllegalArgumentException for a connection that is not bound, so the
		// flag guards it.
		if (mIsBound)
		{
			// The service Messenger is still null if the connection has not been made yet; then no
			// unregister message is sent, but the binding is still released.
			if (mMessengerService != null)
			{
				// 2: unregister this client from the service
				Message msg = Message.obtain(null, 2);
				try
				{
					mMessengerService.send(msg);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
					Log.e("UpdaterActivity","I got an error at unbind");
				}
			}

			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		int id = view.getId();
		if (id == R.id.updater_update_center_name
				|| id == R.id.updater_action_bar_imageview_back)
		{
			finish();
		}
		else if (id == R.id.updater_clickable_textview_retry_response_code_error
				|| id == R.id.updater_clickable_textview_retry_no_internet_connection)
		{
			try 
			{
				// Retry sends the same registration message again to trigger a new check. If the
				// service is not connected yet, the click does nothing.
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mService;
				if (mMessengerService != null) mMessengerService.send(msg);
			}
			catch (RemoteException e)
			{
				Log.e("UpdaterActivity","I got an error at retry clicked!");
				e.printStackTrace();
			}
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mUpdaterActivity = this;
		NotificationUtil.getInstance(getApplicationContext());
		initiateViews();
	}
    
    @Override
    public Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch(id) 
        {
            // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way
            // out.
            case DIALOG_CHECK_FAILED:
                builder
	                .setCancelable(false)
	                .setTitle(getString(R.string.updater_string_title_error))
	                .setMessage(getString(R.string.updater_string_unable_to_establish_connection))
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) 
	                    {
	                        finish();
	                    }
	                 })
	                 .setIcon(android.R.drawable.ic_dialog_alert);
                dialog = builder.create();
                break;
            default:
                dialog = null;
        }

        return dialog;
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// onPause unbinds and onResume binds again, so the service is registered only while the
		// screen is in the foreground.
		unbindFromService();
		mUpdaterActivity = null;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();  
		mUpdaterActivity = this;
		if (!mIsBound && !getIntent().getBooleanExtra(SHOW_UPDATED, false))
		{
			bindToService();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); //FlurryID
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Finishing on stop means the activity does not survive being sent to the background;
		// returning always goes through onCreate again.
		finish();
	}
}
