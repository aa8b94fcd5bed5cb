package com.pelvetra.gero.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvetra.gero.R;

/**
 * Static dialog helpers. Only the last showAlert and showProgressDialog dialogs are tracked; the
 * others cannot be dismissed from here. Calls must run on the main thread.
 */
public final class DialogUtils {

	public static AlertDialog alertDialog;

	static ProgressDialog progressDialog;

	/**
	 * Does nothing when no alert is tracked.
	 */
	public static void dismissAlertDialog() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
	}

	/**
	 * A new alert replaces the previous tracked one, so at most one is showing.
	 */
	public static void showAlert(Context context, String message) {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton(
						context.getString(R.string.dialog_lbl_button_ok),
						new OkDismissListener()).create();
		alertDialog.show();
	}

	/**
	 * Untitled and untracked; dismissAlertDialog does not close it.
	 */
	public static void showAlertWithListener(Context context, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(
						context.getString(R.string.dialog_lbl_button_ok),
						listener)
				.create().show();
	}

	/**
	 * Clears the reference even when the dialog is not showing.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Any earlier progress dialog is dismissed first, so only one exists.
	 */
	public static void showProgressDialog(Context context, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context,
					context.getString(R.string.app_name), message);
		}
	}

	/**
	 * Cancel only dismisses; positiveListener is not called.
	 */
	public static void showConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener positiveListener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(
						context.getString(R.string.dialog_lbl_button_ok),
						positiveListener)
				.setNegativeButton(
						context.getString(R.string.dialog_lbl_button_cancel),
						new CancelDismissListener()).create().show();
	}

	public static void showAlertWithTitle(Context context, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton(
						context.getString(R.string.dialog_lbl_button_ok),
						listener).create().show();
	}
}
