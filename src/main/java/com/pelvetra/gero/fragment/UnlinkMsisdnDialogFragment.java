/*
 * Shows a confirmation dialog for unlinking the MSISDN passed in the fragment arguments under
 * "msisdn". Pressing "Unlink" hands the fragment and that number to the host activity, which must
 * implement UnlinkMsisdnListener. "Cancel" or the keyboard Done action only dismisses the dialog.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelvetra.gero.R;

public class UnlinkMsisdnDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    /**
     * Callback interface for this Dialog Fragment
     */
    public interface UnlinkMsisdnListener {

        /**
         * Called when the unlink msisdn option has been selected
         * @param dialog DialogFragment instance 
         * @param msisdn mobile msisdn that was linked to the handset
         */
        public void onUnlinkSelected(DialogFragment dialog, String msisdn);
    }

    private UnlinkMsisdnListener listener;

    private String msisdn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, or attaching throws ClassCastException.
        listener = (UnlinkMsisdnListener)activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflater comes from the themed wrapper, so the layout is inflated with the
        // R.style.dialog theme.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.dialog);
        LayoutInflater inflater = (LayoutInflater)contextWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.fragment_unlink_msisdn, null);
        // Arguments must be set before the dialog is created, because getArguments returns null
        // otherwise and this line would throw.
        msisdn = getArguments().getString("msisdn");

        AlertDialog dialog = new AlertDialog.Builder(contextWrapper)
                .setPositiveButton("Unlink", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // This handler does not dismiss the dialog itself; AlertDialog buttons
                        // close the dialog after their click handler runs.
                        if (listener!=null) {
                            listener.onUnlinkSelected(UnlinkMsisdnDialogFragment.this, msisdn);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dismiss();
                    }
                }).setView(layoutView).create();

        return dialog;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId,
            final KeyEvent event) {
        // Only the Done action is handled; for any other action it returns false, so default
        // handling continues.
        boolean handled = false;
        
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            dismiss();
            handled = true;
        }
        
        return handled;
    }

}
