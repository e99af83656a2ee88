/*
 * Builds, fills and shows the app's progress dialog in one call. Title, message and the
 * indeterminate flag are all set before show(), so the dialog appears already filled, and the
 * caller keeps the returned instance to dismiss it later.
 */
package com.selraRen.ambandroid.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog; its own show hands back a CustomProgressDialog.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.show();
		return dialog;
	}
}
