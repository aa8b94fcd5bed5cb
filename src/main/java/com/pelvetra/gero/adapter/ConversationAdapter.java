package com.pelvetra.gero.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.GroupAction;
import com.pelvetra.gero.util.CTMDateUtils;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Cursor adapter for the conversation list. Contact names and photo URIs are looked up in the
 * background and cached per recipient until resetCache() is called.
 * Rows come from the thread table; a selectable adapter shows a checkbox on each row.
 */
public class ConversationAdapter extends CursorAdapter{

	private static final String TAG = ".adapter.ConversationAdapter";

	private LayoutInflater inflater;
	
	/**
	 * Keyed by recipient. A stored null reads the same as a missing key, so a recipient whose
	 * lookup returned null is queried again on every bind.
	 */
	private HashMap<String,String> nameCache;
	private HashMap<String,String> photoUriCache;

	public ConversationAdapter (Context context, Cursor cursor) {
		super (context,cursor);
		init(context);
	}

	private void init(Context context) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nameCache = new HashMap<String,String>();
		photoUriCache = new HashMap<String,String>();
	}

	private ThreadSelectionListener listener;
	private boolean selectable;
	private HashSet selectedIds;

	/**
	 * listener is told of checkbox changes, which only a selectable adapter has; others may pass
	 * null.
	 */
	public ConversationAdapter (Context context, ThreadSelectionListener listener, boolean selectable) {
		super (context, null, 0);
		init(context);
		this.listener = listener;
		this.selectable = selectable;
	}

	/**
	 * Keeps the caller's set of checked thread ids itself; rebinding refreshes the checkboxes.
	 */
	public void setSelectedIds(HashSet selectedIds) {
		this.selectedIds = selectedIds;
		notifyDataSetChanged();
	}

	class HeaderViewHolder {
		TextView text;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View root = inflater.inflate(selectable ? R.layout.item_thread_checkmark : R.layout.item_thread,null);
		return root;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor != null) {

			int position = cursor.getPosition();

			// A Wrapper is made once per inflated row and reused when the list recycles that view.
			Wrapper w = (Wrapper) view.getTag();

			if (w == null) {
				w = new Wrapper(view);
				view.setTag(w);
			} 
			// Records which cursor row this view now shows. The query tasks compare against this
			// before touching the view, so a late result can't land on a reused row.
			w.position = position; 

			TextView name_tv = w.getName();
			TextView body_tv = w.getBody();
			TextView date_tv = w.getDate();
			TextView unread_tv = w.getUnreadCount();
			ImageView photo_iv = w.getPhoto();
			ImageView alert_iv = w.getAlert();

			int unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
			String lastMsgStatus = cursor.getString(cursor.getColumnIndex("last_message_status"));

			// Unread conversations are shown in bold with an unread counter
			if (unreadCount > 0) {
				unread_tv.setVisibility(View.VISIBLE);
				unread_tv.setText(Integer.toString(unreadCount));

				date_tv.setTypeface(null, Typeface.BOLD);
				name_tv.setTypeface(null, Typeface.BOLD);
				date_tv.setTypeface(null, Typeface.BOLD);
				body_tv.setTypeface(null, Typeface.BOLD);
			}
			else {

				// Both branches set visibility and typeface because a recycled view may still
				// carry the bold state of another row.
				unread_tv.setVisibility(View.GONE);

				date_tv.setTypeface(null, Typeface.NORMAL);
				name_tv.setTypeface(null, Typeface.NORMAL);
				date_tv.setTypeface(null, Typeface.NORMAL);
				body_tv.setTypeface(null, Typeface.NORMAL);
			}

			// Only "failed" shows the alert icon. Every other value hides it, so a recycled row
			// never keeps a stale icon.
			if ("failed".equals(lastMsgStatus)) {
				alert_iv.setVisibility(View.VISIBLE);
			} 
			else
				alert_iv.setVisibility(View.GONE);

			
			 //Load the conversation message's data in order to set it in the corresponding views
			// last_message is JSON: a message's body and sender, or a group event's user, action
			// and members.
			Conversation lastMessage = JsonUtil.parseMessage(cursor.getString(cursor.getColumnIndex("last_message")));
			// As in MessageAdapter, a "joined" event names its members; the others name the user.
			String body = lastMessage.group ? ("joined".equalsIgnoreCase(lastMessage.groupId) && lastMessage.members != null ? new GroupAction(lastMessage.groupId, lastMessage.groupName, lastMessage.members).joinMembers() : lastMessage.groupName) + " " + lastMessage.groupId + " the conversation" : lastMessage.message;
			long timestampRaw = cursor.getLong(cursor.getColumnIndex("timestamp"));
			final String recipient = cursor.getString(cursor.getColumnIndex("thread_id"));
			String contactName = nameCache.get(recipient);
			String photoUri = photoUriCache.get(recipient);

			// The raw recipient is shown until the name query finishes. The task replaces it only
			// if the row still shows this position.
			// A group thread is named by its payload, falling back to the default group name.
			if ("group".equals(cursor.getString(cursor.getColumnIndex("thread_type")))) {
				String groupName = JsonUtil.getGroupName(cursor.getString(cursor.getColumnIndex("payload")));
				name_tv.setText(groupName != null && groupName.length() > 0 ? groupName : context.getString(R.string.default_group_name));
			} else if (contactName == null) {
				new ContactNameQueryTask(mContext,position,recipient,w).execute();
				name_tv.setText(recipient);
			} else {
				name_tv.setText(contactName);
			}

			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
		        .cacheOnDisc(true)
		        .showImageOnFail(R.drawable.ic_defaultcontact)
		        .showImageForEmptyUri(R.drawable.ic_defaultcontact)
		        .showStubImage(R.drawable.ic_defaultcontact)
		        .build();
			
			ImageLoader.getInstance().displayImage(photoUri ,photo_iv,options);
			
			// With a null or empty URI the loader shows ic_defaultcontact, and a lookup is started
			// to fill the cache and the view.
			if (photoUri == null || photoUri.length() == 0) {
				new PhotoUriQueryTask(mContext,position,recipient,w).execute();
			}

			ImageLoader.getInstance().displayImage(photoUri ,photo_iv,options);

			// Thread timestamps are stored in milliseconds times 1000.
			Date date = new Date(timestampRaw / 1000L);

			date_tv.setText(CTMDateUtils.formatDateConversation(date));
			body_tv.setText(body);
			
			// Set on every bind since rows are recycled. The preference defaults to showing
			// photos.
			Preferences preferencesUtil = Preferences.getInstance(context);
			boolean showContactPhoto = 
					preferencesUtil.getBoolean("key_show_contact_photo", true);
			if (showContactPhoto) {
				photo_iv.setVisibility(View.VISIBLE);
			} else {
				photo_iv.setVisibility(View.GONE);
			}

			CheckBox checkBox = w.getCheckBox();
			if (checkBox != null) {
				// The old listener is dropped before setChecked, so binding reports nothing; the new
				// one reports later changes for this row's thread.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(selectedIds != null && selectedIds.contains(recipient));
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							listener.selectThread(recipient);
						} else {
							listener.deselectThread(recipient);
						}
					}
				});
			}
		}
	}

	/**
	 * Clears the cached contact names and photo URIs.
	 */
	public void resetCache() {
		// Clears in place when the maps exist. Tasks still running afterwards will put their
		// results back in.
		if (nameCache == null) {
			nameCache = new HashMap<String,String>();
		} else {
			nameCache.clear();
		}
		if (photoUriCache == null) {
			photoUriCache = new HashMap<String,String>();
		} else {
			photoUriCache.clear();
		}
		
	}

	/**
	 * Loads the display name for one recipient. The row is held weakly so a pending query does not
	 * keep a discarded view alive.
	 */
	private class ContactNameQueryTask extends AsyncTask<Void,Void,String> {

		private Context mContext;
		private int mPosition;
		private String mContact;
		private WeakReference<Wrapper> mReference;

		public ContactNameQueryTask(Context context, int position, String contact,Wrapper reference) {
			mContext = context;
			mPosition = position;
			mContact = contact;
			mReference = new WeakReference<Wrapper>(reference);
		}

		@Override
		protected String doInBackground(Void... params) {
			return Contact.getDisplayName(mContext, mContact);
		}

		@Override
		protected void onPostExecute(String result) {

			// The cache is filled even if the row has moved on, so the next bind of this recipient
			// needs no query.
			nameCache.put(mContact, result);

			if (mReference != null) {
				Wrapper w = mReference.get();

				if (w == null) {
					return;
				}
				if (w.position == mPosition) {
					w.getName().setText(result);
				} else {
					//view is being reused by the listview,
					//so there is no point of updating the view
				}
			}
		}
	}

	/**
	 * Same pattern as ContactNameQueryTask, for the contact photo URI.
	 */
	private class PhotoUriQueryTask extends AsyncTask<Void,Void,String> {

		private Context mContext;
		private int mPosition;
		private String mContact;
		private WeakReference<Wrapper> mReference;

		public PhotoUriQueryTask(Context context, int position, String contact,Wrapper reference) {
			mContext = context;
			mPosition = position;
			mContact = contact;
			mReference = new WeakReference<Wrapper>(reference);
		}

		@Override
		protected String doInBackground(Void... params) {
			return Contact.getPhotoUri(mContext, mContact);
		}

		@Override
		protected void onPostExecute(String result) {

			photoUriCache.put(mContact, result);

			if (mReference != null) {
				Wrapper w = mReference.get();

				if (w == null) {
					return;
				}
				if (w.position == mPosition) {
					// An empty or null result leaves the default image from bindView in place.
					if (result != null && result.length() > 0) {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
					        .cacheOnDisc(true)
					        .showImageOnFail(R.drawable.ic_defaultcontact)
					        .showImageForEmptyUri(R.drawable.ic_defaultcontact)
					        .showStubImage(R.drawable.ic_defaultcontact)
					        .build();
						
						ImageLoader.getInstance().displayImage(result ,w.getPhoto(),options);
					}
				} else {
					//view is being reused by the listview,
					//so there is no point of updating the view
				}
			}
		}
	}

	/**
	 * Holds the views of a conversation row.
	 */
	private class Wrapper {

		private View root;
		/**
		 * Stays -1 until the first bind, so no task result can match an unbound row.
		 */
		public int position = -1;

		/**
		 * Views
		 */
		TextView dateTv;
		TextView unreadCountTv;
		TextView latestMessageTv;
		TextView nameTv;
		ImageView photo;
		private LinearLayout itemLayout;
		ImageView alertIv;
		CheckBox selectChkBx;

		private Wrapper (View root) {
			this.root = root;
			itemLayout = (LinearLayout)this.root.findViewById(R.id.thread_item_layout);
			this.nameTv = (TextView)root.findViewById(R.id.tv_thead_name);
			this.dateTv = (TextView)root.findViewById(R.id.tv_date);
			this.latestMessageTv = (TextView)root.findViewById(R.id.tv_latest_message);
			this.unreadCountTv = (TextView)root.findViewById(R.id.tv_unread);
			this.photo = (ImageView)root.findViewById(R.id.iv_contact_photo);
			this.alertIv = (ImageView)root.findViewById(R.id.iv_error);
			this.selectChkBx = (CheckBox)root.findViewById(R.id.chkbx_select);
		}

		public TextView getUnreadCount() {
			return unreadCountTv;
		}

		public TextView getDate() {
			return dateTv;
		}

		public TextView getBody() {
			return latestMessageTv;
		}

		public LinearLayout getItemLayout () {
			return itemLayout;
		}

		public TextView getName () {
			return nameTv;
		}

		public ImageView getPhoto() {
			return photo;
		}

		public ImageView getAlert() {
			return alertIv;
		}

		public CheckBox getCheckBox() {
			return selectChkBx;
		}

	}
}
