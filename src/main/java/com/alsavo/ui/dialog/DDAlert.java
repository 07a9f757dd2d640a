/*
 * Wraps a platform AlertDialog or ProgressDialog. The title, message and buttons are set first,
 * then show or showProgressDialog builds the dialog. dismiss closes whichever one was shown last.
 */
package com.alsavo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A message with buttons, or a progress message; a button closes it before its listener runs.
 */
public class DDAlert {
	private final Context mContext;
	/**
	 * Buttons are laid out side by side here and given to the dialog as its custom view.
	 */
	private final LinearLayout mButtons;
	private String mTitle;
	private String mMessage;
	/**
	 * Set by show or showProgressDialog. It stays null until one of them runs.
	 */
	private Dialog mDialog;

	public DDAlert(Context context) {
		mContext = context;
		mButtons = new LinearLayout(context);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void addButton(String text, final View.OnClickListener listener) {
		Button button = new Button(mContext);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The listener may be null, in which case the button only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// Width 0 with weight 1 gives every button an equal share of the row.
		mButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void show() {
		// The title and message are read here, so they must be set before this call. Each call
		// builds a new dialog.
		mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle).setMessage(mMessage).setView(mButtons).create();
		mDialog.show();
	}

	public void showProgressDialog(boolean cancelable, DialogInterface.OnCancelListener listener) {
		// The progress is indeterminate. cancelable decides whether back or outside touches cancel
		// it and call listener.
		mDialog = ProgressDialog.show(mContext, mTitle, mMessage, true, cancelable, listener);
	}

	public void dismiss() {
		// Does nothing before either show method has run or once the dialog is closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
