/*
 * Shows conversation threads as checkable list rows for choosing conversations to delete, and
 * reports each check or uncheck of a row's recipient to the listener. bindView fills a per-row
 * Wrapper holder from the unread count, last message status, body, timestamp and recipient
 * columns. When the per-recipient caches miss, it starts background lookups for the display name
 * and photo URI. Those lookups fill the caches on the UI thread and update the row only if it
 * still shows the same cursor position. A box is checked from the caller's selected set, the
 * allSelected flag and the rows unchecked after select-all, which setSelected, setAllSelected and
 * setNoneSelected change.
 */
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
import com.pelvetra.gero.util.CTMDateUtils;
import com.pelvetra.gero.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class DeleteConversationsAdapter extends CursorAdapter {

    private static final String TAG = ".adapter.DeleteConversationsAdapter";
    
    /**
     * Receives the recipient string on every checkbox change. That includes changes made by
     * setChecked during binding, not only user taps.
     */
    DeleteConversationsAdapterListener listener;
    private LayoutInflater inflater;
    /**
     * Recipient to display name, written only by ContactNameQueryTask on the UI thread; resetCache
     * empties it so names are looked up again.
     */
    private HashMap<String, String> nameCache;
    /**
     * Recipient to photo URI, written by PhotoUriQueryTask; resetCache does not touch it.
     */
    private HashMap<String, String> photoUriCache;
    
    /**
     * Held by reference from setSelected, not copied, so setAllSelected and setNoneSelected empty
     * the caller's own set.
     */
    private HashSet<String> selectedConversations;
    /**
     * While true, a row is checked unless its recipient is in deselectedConversations.
     */
    private boolean allSelected;
    private boolean noneSelected;
    /**
     * Recipients whose box went unchecked; a recheck removes them, and setAllSelected or
     * setNoneSelected empties the set.
     */
    private final HashSet<String> deselectedConversations = new HashSet<String>();

    /**
     * Both caches start empty, so the first bind of each recipient triggers lookups.
     */
    public DeleteConversationsAdapter(Context context, Cursor cursor, DeleteConversationsAdapterListener listener) {
        super(context, cursor);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nameCache = new HashMap<String, String>();
        photoUriCache = new HashMap<String, String>();
        this.listener = listener;
    }

    /**
     * Called by CursorAdapter with the cursor already moved to this row; a null cursor leaves the
     * view as last bound.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null)
            return;

        // Captured so the async lookups can tell later whether this view has been rebound to
        // another row.
        int position = cursor.getPosition();
        View rowView = view;
        // The holder lives in the view's tag, so findViewById runs once per inflated view rather
        // than on every bind.
        Wrapper wrapper = (Wrapper) rowView.getTag();
        if (wrapper == null) {
            wrapper = new Wrapper(rowView);
            rowView.setTag(wrapper);
        }

        // Updated on every bind. For example, a name lookup started for position 5 that finishes
        // after the view was rebound to position 12 sees 12 != 5 and leaves the text alone, though
        // it still fills the cache.
        wrapper.position = position;

        final TextView nameTv = wrapper.getName();
        TextView latestMessageTv = wrapper.getBody();
        TextView dateTv = wrapper.getDate();
        TextView unreadCountTv = wrapper.getUnreadCount();
        final ImageView photo = wrapper.getPhoto();
        CheckBox checkBox = wrapper.getCheckBox();
        ImageView alert = wrapper.getAlert();
        
        int unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
        int lastMsgStatus = cursor.getInt(cursor.getColumnIndex("last_msg_status"));
        
        // Both branches set every typeface and the badge visibility, so a recycled view never
        // keeps the previous row's bold style or count.
        if(unreadCount > 0) {
            unreadCountTv.setVisibility(View.VISIBLE);
            unreadCountTv.setText(Integer.toString(unreadCount));
            dateTv.setTypeface(null, Typeface.BOLD);
            nameTv.setTypeface(null, Typeface.BOLD);
            dateTv.setTypeface(null, Typeface.BOLD);
            latestMessageTv.setTypeface(null, Typeface.BOLD);
        }else {
            unreadCountTv.setVisibility(View.GONE);
            dateTv.setTypeface(null, Typeface.NORMAL);
            nameTv.setTypeface(null, Typeface.NORMAL);
            dateTv.setTypeface(null, Typeface.NORMAL);
            latestMessageTv.setTypeface(null, Typeface.NORMAL);
        }
        
        // status 3: the latest message failed to send
        if(lastMsgStatus == 3){
            alert.setVisibility(View.VISIBLE);
        }else {
            alert.setVisibility(View.GONE);
        }
        
        final String body = cursor.getString(cursor.getColumnIndex("body"));
        long timestampRaw = cursor.getLong(cursor.getColumnIndex("timestamp"));
        final String contact = cursor.getString(cursor.getColumnIndex("recipient"));
        final String name = nameCache.get(contact);
        String photoUri = photoUriCache.get(contact);
        // On a miss, this bind still calls displayImage with a null URI, which shows the default
        // contact drawable until the task reloads the photo.
        if (photoUri == null) {
            new PhotoUriQueryTask(mContext, position, contact, wrapper).execute();
        }
        
        // Until the lookup returns, the raw recipient is shown; every bind before the first result
        // arrives starts another task.
        if (name == null) {
            new ContactNameQueryTask(mContext, position, contact, wrapper).execute();
            nameTv.setText(contact);
        } else {
            nameTv.setText(name);
        }
        
        // The default contact drawable is used while loading, on failure and for an empty URI;
        // results are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .showImageOnFail(R.drawable.ic_defaultcontact)
        .showImageForEmptyUri(R.drawable.ic_defaultcontact)
        .showStubImage(R.drawable.ic_defaultcontact)
        .build();

        ImageLoader.getInstance().displayImage(photoUri, photo, options);

        // timestampRaw is taken as milliseconds since the epoch, as the Date constructor expects.
        Date timestamp = new Date(timestampRaw);
        dateTv.setText(CTMDateUtils.formatDate(timestamp));

        latestMessageTv.setText(body);
        
        // Read on every bind, defaulting to true when the key is absent; hiding only changes
        // visibility, and the image load above still runs.
        boolean showPhotoPreference = PreferencesUtil.getInstance(context)
                .getBoolean("key_show_contact_photo", true);
        
        if(showPhotoPreference){
            photo.setVisibility(View.VISIBLE);
        }else {
            photo.setVisibility(View.GONE);
        }
        
        // The new listener replaces the previous binding's one before setChecked below, so a
        // recycled box reports the current recipient, and setChecked reaches it whenever the state
        // actually changes.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    deselectedConversations.remove(contact);
                    listener.onItemSelected(contact);
                }else {
                    deselectedConversations.add(contact);
                    listener.onItemUnselected(contact);
                }
            }
        });
        
        // && binds tighter than ||, so allSelected checks every row the user has not unchecked,
        // whatever the set holds.
        if(selectedConversations != null && selectedConversations.contains(contact) || allSelected && !deselectedConversations.contains(contact)){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Clears only names and does not notify, so visible rows keep their text until they are
     * rebound and query again.
     */
    public void resetCache() {
        if (nameCache == null)
            nameCache = new HashMap<String, String>();
        else
            nameCache.clear();
    }

    /**
     * Inflates without a parent; the Wrapper is created lazily on the first bindView of this view.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = inflater.inflate(R.layout.item_thread_checkmark, null);
        return newView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    // views of a list row
    private class Wrapper {
        /**
         * Stays -1 until the first bindView, so no lookup result can match a view that was never
         * bound.
         */
        public int position = -1;
        private View root;
        TextView nameTv;
        TextView dateTv;
        TextView latestMessageTv;
        TextView unreadCountTv;
        ImageView photo;
        CheckBox selectedChkBx;
        ImageView alertIv;
        private LinearLayout itemLayout;

        /**
         * Resolves each child view once from the inflated row.
         */
        private Wrapper(View v) {
            root = v;
            itemLayout = (LinearLayout) root.findViewById(R.id.thread_item_layout);
            nameTv = (TextView) v.findViewById(R.id.tv_thead_name);
            dateTv = (TextView) v.findViewById(R.id.tv_date);
            latestMessageTv = (TextView) v.findViewById(R.id.tv_latest_message);
            unreadCountTv = (TextView) v.findViewById(R.id.tv_unread);
            photo = (ImageView) v.findViewById(R.id.iv_contact_photo);
            selectedChkBx = (CheckBox) v.findViewById(R.id.chkbx_select);
            alertIv = (ImageView) v.findViewById(R.id.iv_error);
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

        public LinearLayout getItemLayout() {
            return itemLayout;
        }

        public TextView getName() {
            return nameTv;
        }

        public ImageView getPhoto() {
            return photo;
        }
        
        public CheckBox getCheckBox() {
            return selectedChkBx;
        }
        
        public ImageView getAlert() {
            return alertIv;
        }
    }

    /**
     * Looks up a recipient's display name off the UI thread, then caches it and sets it on the row
     * if the weakly held holder still shows the requested position.
     */
    private class ContactNameQueryTask extends AsyncTask<Void, Void, String> {

        private WeakReference<Wrapper> mReference;
        private int mPosition;
        private Context mContext;
        private String mContact;

        public ContactNameQueryTask(Context context, int position, String contact, Wrapper wrapper) {
            mContext = context;
            mPosition = position;
            mContact = contact;
            mReference = new WeakReference<Wrapper>(wrapper);
        }

        protected String doInBackground(Void... params) {
            return Contact.getDisplayName(mContext, mContact);
        }

        /**
         * Runs on the UI thread and caches the result even when the row has moved on, so later
         * binds use it without a new lookup.
         */
        protected void onPostExecute(String result) {
            nameCache.put(mContact, result);
            if (mReference != null) {
                Wrapper wrapper = mReference.get();
                if (wrapper != null && wrapper.position == mPosition) wrapper.getName().setText(result);
            }
        }
    }

    /**
     * Looks up a recipient's photo URI off the UI thread, then caches it and loads the image into
     * the row if the weakly held holder still shows the requested position.
     */
    private class PhotoUriQueryTask extends AsyncTask<Void, Void, String> {

        private WeakReference<Wrapper> mReference;
        private int mPosition;
        private Context mContext;
        private String mContact;

        public PhotoUriQueryTask(Context context, int position, String contact, Wrapper wrapper) {
            mContext = context;
            mPosition = position;
            mContact = contact;
            mReference = new WeakReference<Wrapper>(wrapper);
        }

        protected String doInBackground(Void... params) {
            return Contact.getPhotoUri(mContext, mContact);
        }

        /**
         * Caches first, then reloads the image with the same options bindView uses, but only when
         * the holder still matches mPosition.
         */
        protected void onPostExecute(String result) {
            photoUriCache.put(mContact, result);
            if (mReference != null) {
                Wrapper wrapper = mReference.get();
                
                if (wrapper != null && wrapper.position == mPosition) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .showImageOnFail(R.drawable.ic_defaultcontact)
                    .showImageForEmptyUri(R.drawable.ic_defaultcontact)
                    .showStubImage(R.drawable.ic_defaultcontact)
                    .build();

                    ImageLoader.getInstance().displayImage(result, wrapper.getPhoto(), options);
                }
            }
        }
    }
    

    /**
     * Callbacks carry the recipient string of the row whose box changed.
     */
    public interface DeleteConversationsAdapterListener {
        public void onItemSelected(String contact);
        public void onItemUnselected(String contact);
    }

    /**
     * Later changes the caller makes to the set show on the next notify. allSelected is not reset
     * here, so after setAllSelected every row the user has not unchecked stays checked until
     * setNoneSelected.
     */
    public void setSelected(HashSet<String> selectedConversations) {
        this.selectedConversations = selectedConversations;
        notifyDataSetChanged();
    }

    /**
     * Empties both sets so only the flag decides, and every visible row rebinds checked. If the
     * user then unchecks recipient A, A goes into deselectedConversations and binds unchecked
     * afterwards.
     */
    public void setAllSelected() {
        allSelected = true;
        noneSelected = false;
        deselectedConversations.clear();
        
        if(selectedConversations != null){
            selectedConversations.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * With the flag false and both sets empty, every row binds unchecked until setSelected
     * supplies ids or the user checks a box.
     */
    public void setNoneSelected() {
        noneSelected = true;
        allSelected = false;
        deselectedConversations.clear();
        
        if(selectedConversations != null){
            selectedConversations.clear();
        }
        
        notifyDataSetChanged();
    }

}
