/*
 * Lists the recipients given as a comma-separated string in the "key_recipient" argument, one
 * adapter row per entry. A tap on a row sends that row's contact number to the host activity, and
 * the adapter's add-contact callback is passed on to the host as well. A content observer on the
 * contacts URI refreshes the rows whenever that provider data changes. The observer is registered
 * in onActivityCreated and unregistered in onDestroy.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.RecipientAdapter;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;

import java.util.ArrayList;
import java.util.Arrays;

public class ViewRecipientsFragment extends ListFragment implements RecipientAdapter.RecipientAdapterListener {
    private static final String TAG = ".fragment.ConversationsFragment";

    private ViewRecipientsFragmentListener listener;

    private RecipientAdapter mAdapter;

    private ContactsContentObserver mContentObserver;

    ListView mLv;

    /**
     * Entries are split on commas without trimming, so "a, b" yields "a" and " b".
     */
    private String mRecipients[];

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_view_recipients, container, false);

        return layoutView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLv = getListView();

        String recipientString = getArguments().getString("key_recipient");

        if (recipientString != null) {
            mRecipients = recipientString.split(",");
        } else {
            // A missing argument gives an empty list instead of a null array.
            mRecipients = new String[0];
        }

        mAdapter = new RecipientAdapter(getActivity(), R.layout.item_recipient,
                new ArrayList<String>(Arrays.asList(mRecipients)));
        mAdapter.setListener(this);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    final long id) {
                // Rows whose view carries no Contact tag under R.id.contact_key are ignored, as
                // are all taps when no listener is attached.
                Contact contact = (Contact) view.getTag(R.id.contact_key);

                if (contact != null && listener != null) {
                    listener.onContactSelected(contact.getNumber());
                }
            }
        });

        // Removing the earlier observer first ensures that a repeated onActivityCreated leaves
        // only one observer registered.
        if (mContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        }
        mContentObserver = new ContactsContentObserver();
        getActivity()
                .getContentResolver()
                .registerContentObserver(CTMContentProvider.contactsUri, true,
                        mContentObserver);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ViewRecipientsFragmentListener, or attaching throws
        // ClassCastException.
        listener = (ViewRecipientsFragmentListener) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    public interface ViewRecipientsFragmentListener {

        void onContactSelected(String string);

        void onContactAdd(String string);

    }

    public class ContactsContentObserver extends ContentObserver {

        public ContactsContentObserver() {
            // Because no Handler is given, onChange may run on a background thread, which is why
            // the adapter refresh is posted to the UI thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only the rows are redrawn so they can bind fresh contact data; the recipient
                    // list itself stays the same.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAddToContact(String number) {
        if (listener != null) {
            listener.onContactAdd(number);
        }
    }

}
