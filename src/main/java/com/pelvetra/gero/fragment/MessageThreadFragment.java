/*
 * Shows one conversation with a single recipient and lets the user compose, resend, forward and
 * delete messages in it. A CursorLoader queries the provider's messages for that recipient, and
 * MessageAdapter binds the rows. A SimpleSectionAdapter wraps that adapter so the list shows date
 * header rows. The compose box has a length limit, and connection broadcasts switch it between 450
 * and 39 characters. The fragment does no sending or deleting itself; each action goes to the host
 * activity through MessageThreadFragmentListener. Views come from onCreateView, and
 * onActivityCreated then wires them, starts the loader and registers the receiver, which
 * onDestroyView unregisters.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.MessageAdapter;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.util.CTMDateUtils;
import com.pelvetra.gero.util.ThreadListView;
import com.pelvetra.gero.util.USSDUtil;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.mobsandgeeks.adapters.Sectionizer;
import com.mobsandgeeks.adapters.SimpleSectionAdapter;

import java.util.Date;

public class MessageThreadFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                   MessageAdapter.MessageAdapterListener
{
	Tracker mTracker;
	MessageAdapter messageAdapter;
	private EditText mMessageEditText;
	private TextView mCharCount;
	private Button mSendBtn;
	/**
	 * Shown after the slash in the character counter. The EditText only gets a matching
	 * LengthFilter once setMaxLength is called.
	 */
	int maxLength = 450;
	SimpleSectionAdapter<Cursor> sectionAdapter;
	ThreadListView mLv;
    private String mRecipient;
    private MessageThreadFragmentListener listener;
    /**
     * Holds the one pending timer that hides timestamps after 3 seconds. It is kept in a field so
     * the next scroll-state change can cancel it before starting another.
     */
    CountDownTimer cdt;

    /**
     * A connected broadcast restores the 450 limit. A disconnected broadcast lowers it to 39 only
     * when USSD messaging is allowed; otherwise the current limit stays.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.pelvetra.gero.broadcast.xmppConnected".equals(action)) {
                setMaxLength(450);
            } else if ("com.pelvetra.gero.broadcast.xmppDisconnected".equals(action)) {
                if (USSDUtil.isUssdMessagingAllowed(context)) {
                    setMaxLength(39);
                }
            }
        }
    };
    
    private final View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            // get listview, and get selected item cursor
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            ListView lv = (ListView)v;
            Cursor cursor = (Cursor)lv.getItemAtPosition(info.position);
            if (cursor != null) {
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                MenuInflater inflater = getActivity().getMenuInflater();
                // A row whose type is 1 gets the received-message menu, and any other type gets
                // the outgoing menu.
                if (type == 1) {
                    inflater.inflate(R.menu.menu_fragment_messages_thread_received, menu);
                } else {
                    inflater.inflate(R.menu.menu_fragment_messages_thread, menu);
                }
                menu.setHeaderTitle("Message");
            }
        }
        
    };
    
    /**
     * Returns a fragment with no arguments, but onActivityCreated reads "key_recipient" from
     * getArguments(). The caller must therefore set arguments before the fragment is attached.
     */
    public static MessageThreadFragment init()
    {
    	MessageThreadFragment f = new MessageThreadFragment();
    	return f;
    }
    
  
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// These three views are cached for onActivityCreated's listeners and for setMaxLength,
		// which skips its view updates while they are still null.
		View layoutView = inflater.inflate( R.layout.fragment_message_thread, container, false );
		mMessageEditText = (EditText) layoutView.findViewById( R.id.et_message );
		mCharCount = (TextView) layoutView.findViewById( R.id.tv_char_count );
		mSendBtn = (Button) layoutView.findViewById( R.id.btn_send );

		return layoutView;
	}

	@Override
	public void onPause() {
		super.onPause();
		}

	
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
        Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        easyTracker.send(MapBuilder
            .createAppView()
            .set("&cd", Constants.kGOOGLE_SCREEN_MESSAGE_THREAD)
            .build());
		// Must be set before initLoader below, because onCreateLoader uses it as the selection
		// argument.
		mRecipient = getArguments().getString( "key_recipient" );


		mLv = (ThreadListView) getListView();
		mLv.setAdapter(messageAdapter); 

		
		// Starts with no cursor; rows arrive later through swapCursor in onLoadFinished.
		messageAdapter = new MessageAdapter( getActivity(), null );
		messageAdapter.setListener(this);
		mLv.setMessageAdapter(messageAdapter);
		
		////////////////
		// Sectionalizer
		////////////////
		
		class DateSectionizer implements Sectionizer<Cursor> {
		    @Override
		    public String getSectionTitleForItem(Cursor cursor) {
		        // Date treats the timestamp column as epoch milliseconds, and the formatted date
		        // becomes the row's section title.
		        Long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		        return CTMDateUtils.formatDate2(new Date(timestamp));
		    }
		    
		}
		// Inserts section_header rows between message rows. List positions therefore include
		// headers, so code that targets the end counts through sectionAdapter.
		sectionAdapter = new SimpleSectionAdapter<Cursor>(
		   		getActivity(),
		        messageAdapter,
		        R.layout.section_header,
		        R.id.title,
		        new DateSectionizer());
		
		mLv.setAdapter(sectionAdapter);
	
		//////////////////////////////////
		// Long Click options (resend etc)
		//////////////////////////////////
		mLv.setOnCreateContextMenuListener(contextMenuListener);
        
		
        // Any scroll-state change shows timestamps and restarts a 3000 ms timer that hides them
        // again. For example, if a change at 0 s is followed by another at 2 s, they hide at 5 s.
        // The 1000 ms tick does nothing.
        mLv.setOnScrollListener(  new AbsListView.OnScrollListener()
        {
			
        	
			
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState)
        	{
        		 if (cdt != null)
   	            {
        			 
   	             cdt.cancel();
   	            }
        		 
				messageAdapter.isTimeStampVisible(true);
				messageAdapter.showTime();
				cdt = new  CountDownTimer(3000, 1000)
		        {

		            public void onTick(long millisUntilFinished)
		            {

		            }

		            public void onFinish()
		            {
		            	messageAdapter.isTimeStampVisible(false);
		            	messageAdapter.showTime();
		            }
		        };
		        cdt.start();
		 
				
			}
        	
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
        	{
        		
        	}
		});
     
        // Returning false leaves every touch to the ListView's normal handling.
        mLv.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}	
		});
        
        

        mMessageEditText.addTextChangedListener( new TextWatcher()
        {
			
			
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				String text = s.toString();
				int textLength = text.length();
				// The Send button is enabled only while the field holds at least one character.
				if ( textLength > 0 ) {
					mSendBtn.setEnabled( true );
				} else {
					mSendBtn.setEnabled( false );
				}

				// Builds the counter as "length/limit"; for example, 12 characters under the
				// default limit read "12/450".
				mCharCount.setText( new StringBuilder( String.valueOf( textLength ) ).append( "/" )
				                                                                     .append( Integer.toString( maxLength ) )
				                                                                     .toString() );
				
				
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void afterTextChanged( Editable s )
			{

			}
		} );

		mSendBtn.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				sendEventAnalytic(Constants.kGOOGLE_EVENTS_MESSAGE_SEND, Constants.kGOOGLE_BUTTON_SEND);
				if ( listener != null ) {
					// Reads the text before clearing it. With no listener attached, the text stays
					// in the field.
					listener.onSendMessage(  mRecipient, mMessageEditText.getText().toString() );
					mMessageEditText.setText( "" );
				}
			}
		} );

		// Loader id 4 on the activity's LoaderManager, with this fragment supplying the callbacks.
		getActivity().getSupportLoaderManager().initLoader( 4, null, this );
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvetra.gero.broadcast.xmppConnected");
		intentFilter.addAction("com.pelvetra.gero.broadcast.xmppDisconnected");
		// Registered on the activity, so it must be unregistered from the same activity;
		// onDestroyView does that.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	
		// Hides timestamps 3 seconds after setup even if the user never scrolls.
		cdt = new  CountDownTimer(3000, 1000)
        {

            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
            	messageAdapter.isTimeStampVisible(false);
            	messageAdapter.showTime();
            }
        };
        cdt.start();
        
        mTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();

	}	
	
	
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );

		// Throws ClassCastException if the host activity does not implement the listener
		// interface.
		listener = (MessageThreadFragmentListener) activity;
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri = CTMContentProvider.messagesUri;

        // Selects rows whose recipient column equals mRecipient. The null projection returns all
        // columns, and the null sort order leaves row order to the provider.
        return new CursorLoader(getActivity(), 
                uri, 
                null, 
                "recipient = ?" , 
                new String[] { mRecipient },
                null);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        messageAdapter.swapCursor( cursor );
        // Jumps to the last row, counted through sectionAdapter because its count includes header
        // rows.
        mLv.setSelection(sectionAdapter.getCount() - 1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        messageAdapter.swapCursor( null );      
        mLv.setSelection(messageAdapter.getCount() - 1);
    }

    @Override
    public void onResendMessageButtonClicked(String recipients, String message, String messageId)
    {
        if (listener != null) {
            listener.onResendMessage(recipients, message, messageId);
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The menu info carries the clicked view and a position in the list's own adapter. The
        // ListView is recovered from the view's parent so getItemAtPosition resolves through the
        // section adapter.
        ListView lv = (ListView)info.targetView.getParent();
        Cursor cursor = (Cursor)lv.getItemAtPosition(info.position);
        if (cursor != null) {
            String message = cursor.getString(cursor.getColumnIndex("body"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String messageId = cursor.getString(cursor.getColumnIndex("msg_id"));
            String recipient = cursor.getString(cursor.getColumnIndex("recipient"));
            // activate item
            switch (item.getItemId()) {
            case R.id.action_resend:
                if (listener != null) {
                    // Status 3 resends the stored message under its id; any other status sends the
                    // body again as a new message. Both paths use mRecipient, while delete uses
                    // the row's own recipient column.
                    if (status == 3) {
                        listener.onResendMessage(mRecipient, message, messageId);
                    } else {
                        listener.onSendMessage(mRecipient, message);
                    }
                }
                break;
            case R.id.action_forward:
                if (listener != null) {
                    listener.onForwardMessage(message);
                }
                break;
            case R.id.action_delete:
                if (listener != null) {
                    listener.onDeleteMessage(messageId, recipient);
                }
                break;
          
                
            default:
                break;
            }           
        }
        // Returns true for every item, including unmatched ids, so the selection is always
        // consumed here.
        return true;
    }
   
    
    /**
     * Replaces all of the EditText's filters with a single LengthFilter and refreshes the counter.
     * The filter only limits new input and does not cut existing text, so 60 typed characters
     * after a switch to 39 show "60/39". Before onCreateView, only the field changes.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        if (mMessageEditText != null && mCharCount != null) {
            mMessageEditText.setFilters(filterArray);
            mCharCount.setText(new StringBuilder(String.valueOf(mMessageEditText.getText().length())).append("/") .append( Integer.toString( maxLength )) .toString() );
        }
    }
    
    
    public interface MessageThreadFragmentListener
    {
        void onSendMessage(String recipient, String message);
        
        void onResendMessage(String recipient, String message, String messageId);
        
        void onForwardMessage(String message);
        
        void onDeleteMessage(String messageId, String recipient);
    }




	@Override
	public void onViewTouch() {
		
		
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		super.onConfigurationChanged(newConfig);
	    // Runs 100 ms later on the list's queue, then jumps to the end and smooth-scrolls there.
	    mLv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLv.setSelection(mLv.getCount());
                mLv.smoothScrollToPosition(mLv.getCount());
            }
        }, 100);
	}
	
    private void sendEventAnalytic(String eventAction, String eventLabel) {
        // Every event goes under the UX category with a null value.
        mTracker.send(MapBuilder.createEvent(Constants.kGOOGLE_CATEGORY_UX, eventAction, eventLabel, null).build());
    }

}
