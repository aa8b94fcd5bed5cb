/*
 * Shows messages as checkable chat bubbles for choosing messages to delete, and reports each check
 * change by msg_id to the listener. bindView shows either the sent bubble, with status text and a
 * resend button taken from the status column, or the received bubble. It then sets the box from
 * the caller's selected set, the allSelected flag and the ids unchecked after select-all.
 * setSelected, setAllSelected and setNoneSelected change that state and notify the list so visible
 * rows rebind.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDateUtils;

import java.util.Date;
import java.util.HashSet;

public class DeleteMessagesAdapter extends CursorAdapter {

    private static final String TAG = ".adapter.MessageAdapter";
    private LayoutInflater inflater;
    
    /**
     * Receives the msg_id on every checkbox change, including ones caused by setChecked during
     * binding.
     */
    private DeleteMessagesAdapterListener listener;
    /**
     * Caller's set, held by reference; setAllSelected and setNoneSelected empty it in place.
     */
    private HashSet<String> selectedMessages;
    private boolean allSelected;
    private boolean noneSelected;
    /**
     * Ids unchecked after select-all; a recheck removes the id again.
     */
    private final HashSet<String> deselectedMessages = new HashSet<String>();

    public DeleteMessagesAdapter(Context context, Cursor cursor, DeleteMessagesAdapterListener listener) {
        super(context, cursor);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * Looks up the child views on every bind because no holder is kept. Each row contains both
     * bubbles, and visibility picks one.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        LinearLayout receivedBubble = (LinearLayout) view.findViewById(R.id.bubble_received);
        TextView receivedMsg = (TextView) view.findViewById(R.id.msg_received);
        TextView receivedDate = (TextView) view.findViewById(R.id.date_received);
        RelativeLayout sentBubble = (RelativeLayout) view.findViewById(R.id.bubble_sent);
        TextView sentMsg = (TextView) view.findViewById(R.id.msg_sent);
        TextView sentDate = (TextView) view.findViewById(R.id.date_sent);
        ImageButton resendBtn = (ImageButton) view.findViewById(R.id.btn_resend);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkbx_select);
        TextView msgStatus = (TextView) view.findViewById(R.id.msg_status);

        // A null cursor leaves the recycled view showing its previous row.
        if (cursor != null) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            long date = cursor.getLong(cursor.getColumnIndex("timestamp"));
            // The stored timestamp is taken as milliseconds since the epoch.
            Date timestamp = new Date(date);
            final String msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));

            // type 0: sent message
            if (type == 0) {
                // Hiding the other bubble keeps a recycled row from showing both.
                receivedBubble.setVisibility(View.GONE);
                sentBubble.setVisibility(View.VISIBLE);

                int status = cursor.getInt(cursor.getColumnIndex("status"));
                cursor.getString(cursor.getColumnIndex("recipient"));

                sentMsg.setText(body);
                sentDate.setText(CTMDateUtils.formatDate(timestamp));

                // 0 pending, 1 sent, 2 delivered, 3 failed
                switch (status) {
                    case 0:
                        resendBtn.setVisibility(View.INVISIBLE);
                        msgStatus.setText("Sending...");
                        break;
                    case 1:
                    case 2:
                        resendBtn.setVisibility(View.INVISIBLE);
                        msgStatus.setText("Sent");
                        break;
                    // Only a failed send shows the resend button. A status outside 0 to 3 matches
                    // no case, so the text and button keep whatever the row's last binding set.
                    case 3:
                        resendBtn.setVisibility(View.VISIBLE);
                        msgStatus.setText("Failed");
                        break;
                }

            } else {
                sentBubble.setVisibility(View.GONE);
                receivedBubble.setVisibility(View.VISIBLE);

                receivedMsg.setText(body);
                receivedDate.setText(CTMDateUtils.formatDate(timestamp));
            }
            
            // Replacing the listener before setChecked below makes changes report this row's
            // msg_id rather than the id of the row the view showed before.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        deselectedMessages.remove(msg_id);
                        listener.onItemSelected(msg_id);
                    }else{
                        deselectedMessages.add(msg_id);
                        listener.onItemUnselected(msg_id);
                    }
                }
            });
            
            // && binds tighter than ||, so allSelected checks every row the user has not unchecked,
            // whatever the set holds.
            if(selectedMessages != null && selectedMessages.contains(msg_id) || allSelected && !deselectedMessages.contains(msg_id)){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Inflates without a parent; bindView fills all of the row's content.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = inflater.inflate(R.layout.message_list_item_checkmark, null);
        return newView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Both callbacks carry the msg_id of the row whose box changed.
     */
    public interface DeleteMessagesAdapterListener{
        public void onItemSelected(String msgId);
        public void onItemUnselected(String msgId);
    }

    /**
     * Later changes the caller makes to the set show on the next notify. allSelected is not reset
     * here, so rows the user has not unchecked stay checked until setNoneSelected.
     */
    public void setSelected(HashSet<String> selectedMessages) {
        this.selectedMessages = selectedMessages;
        notifyDataSetChanged();
    }

    /**
     * Empties both sets so only the flag decides; every visible row rebinds checked except ids the
     * user unchecks later.
     */
    public void setAllSelected() {
        allSelected = true;
        noneSelected = false;
        deselectedMessages.clear();
        
        if(selectedMessages != null){
            selectedMessages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * With the flag false and both sets empty, every row binds unchecked until setSelected or a
     * user check.
     */
    public void setNoneSelected() {
        noneSelected = true;
        allSelected = false;
        deselectedMessages.clear();
        
        if(selectedMessages != null){
            selectedMessages.clear();
        }
        
        notifyDataSetChanged();
    }
}
