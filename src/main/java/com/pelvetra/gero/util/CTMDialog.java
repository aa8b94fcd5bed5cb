/*
 * Static helpers that build and show AlertDialogs titled with the app name, plus one shared
 * ProgressDialog. Three static fields keep dialogs between calls. alertDialog is set only by
 * showAlertDialog and cleared by the two dismiss methods. progressDialog holds at most one
 * progress dialog. confirmDialog keeps the last confirm dialog until clearConfirmDialog runs.
 * Dialogs from the other show methods are not stored, so nothing here can dismiss them later.
 */
package com.pelvetra.gero.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Log;

import com.pelvetra.gero.R;

/**
 * Utility for quick dialog instantiation
 */
public class CTMDialog {

	/**
	 * Holds the last dialog from showAlertDialog; a second call dismisses and replaces it, so at
	 * most one such alert is tracked.
	 */
	static AlertDialog alertDialog;
	static ProgressDialog progressDialog;
	
	/**
	 * Set by showConfirmDialog; a newer confirm dialog overwrites it without closing the older
	 * one.
	 */
	private static AlertDialog confirmDialog;
	
	/**
	 * Dismisses a dialog if {@link #alertDialog} is not null
	 */
	public static void dismissDialog() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				Log.d("CTMDialog", "dismiss!!!");
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
	}
	
	/**
	 * Called by showDialogOnDismiss and replaceDialog, which clear the tracked alert for their
	 * context before showing an untracked dialog.
	 */
	public static void dismissDialogIfContext(Context context) {
		if (alertDialog != null) {
			// Identity comparison through any wrappers: only a dialog built on this Context is
			// dismissed, and dialogs of other contexts stay open.
			if (isSameContext(alertDialog.getContext(), context)) {
				Log.d("CTMDialog", "dismiss dialog context matches");
				if (alertDialog.isShowing()) {
					Log.d("CTMDialog", "dismiss dialog isShowing()");
					alertDialog.dismiss();
				}
				alertDialog = null;
			}
		}
	}

	/**
	 * Walks from the dialog's context down through ContextWrapper base contexts until it reaches
	 * the given context or a non-wrapper. For example, a wrapper around activity A matches A on
	 * the second step. A null start returns false.
	 */
	private static boolean isSameContext(Context dialogContext, Context context) {
		Context c = dialogContext;
		while (c != null) {
			if (c == context) {
				return true;
			}
			c = (c instanceof ContextWrapper) ? ((ContextWrapper) c).getBaseContext() : null;
		}
		return false;
	}

	public static void showAlertDialog(Context context, String message) {
		Log.d(CTMDialog.class.getName(), "????");
		// An earlier tracked alert is closed first, whether it is showing or not, and its
		// reference is dropped before the new one is stored.
		if (alertDialog != null) {
			Thread.dumpStack();
			Log.d(CTMDialog.class.getName(), "???? 1");
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_lbl_button_ok), new DialogOkListener());
		alertDialog = builder.create();
		alertDialog.show();
	}

	public static void showDialogWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_lbl_button_ok), listener);
		builder.create().show();
	}

	public static void showDialogWithButtons (Context context, String message, DialogInterface.OnClickListener listener, String positiveButtonLabel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name))
		.setMessage(message)
		.setPositiveButton(positiveButtonLabel, listener)
		.setNegativeButton(context.getString(R.string.dialog_lbl_button_cancel), new DialogNegativeListener());

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * OK only dismisses the dialog, and the caller's dismiss listener then runs. That listener
	 * also runs after a back-button cancel, because cancelling dismisses the dialog; the cancel
	 * listener itself does nothing.
	 */
	public static void showDialogOnDismiss (Context context, String message, DialogInterface.OnDismissListener onDismissListener) {
		dismissDialogIfContext(context);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_lbl_button_ok), new DialogDismissOkListener());
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(onDismissListener);
		dialog.setOnCancelListener(new DialogCancelNoopListener());
		dialog.show();
	}

	public static void showConfirmDialog(Context context, String message, String positiveButtonLabel,
			String negativeButtonLabel,
			DialogInterface.OnClickListener onConfirmListener, DialogInterface.OnClickListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name))
		.setMessage(message)
		.setPositiveButton(positiveButtonLabel, onConfirmListener)
		.setNegativeButton(negativeButtonLabel, onCancelListener);

		confirmDialog = builder.create();
		confirmDialog.show();
	}
	
	public static void dismissProgressDialog() {
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		// Cleared in every case, so the next showProgressDialog starts with no reference.
		progressDialog = null;
	}
	
	/**
	 * Any previous progress dialog is dismissed first, so at most one is tracked;
	 * ProgressDialog.show both creates and shows it.
	 */
	public static void showProgressDialog(Context context, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(context, 
					context.getString(R.string.app_name), 
					message);
		}
	}
	
	public static void showCancelableDialog(Context context, String message, DialogInterface.OnClickListener onOkClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name))
		.setMessage(message)
		.setPositiveButton(context.getString(R.string.dialog_lbl_button_ok), onOkClickListener)
		.setNegativeButton(context.getString(R.string.dialog_lbl_button_cancel), new DialogCancelListener());
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	/**
	 * Closes the confirm dialog only if it is showing, and keeps the reference; clearConfirmDialog
	 * drops it.
	 */
	public static void dismissConfirmDialog() {
		if(confirmDialog != null 
				 && confirmDialog.isShowing()){
			confirmDialog.dismiss();
		}
	}
	
	/**
	 * Unlike showAlertDialog, this method does not store the new dialog, so dismissDialog cannot
	 * close it later.
	 */
	public static void replaceDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		dismissDialogIfContext(context);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_lbl_button_ok), listener);
		builder.create().show();
	}

	public static void clearConfirmDialog() {
		confirmDialog = null;
		
	}

}
