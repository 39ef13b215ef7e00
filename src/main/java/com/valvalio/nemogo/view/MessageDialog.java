/*
 * Builds alert and progress dialogs and passes each to show, which first dismisses whatever dialog
 * of that type the EnumMap holds, then stores and shows the new one. hide drops a type's entry and
 * dismisses it. close does this for every type, so afterwards the map is empty.
 */
package com.valvalio.nemogo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.util.EnumMap;

/**
 * JAM's dialogs: at most one of each type shows; a new one replaces the old.
 */
public class MessageDialog {

	public enum Type {ERROR, PROGRESS, CONFIRM}

	private final Context mContext;
	private final EnumMap<Type, Dialog> mDialogs = new EnumMap<Type, Dialog>(Type.class);

	public MessageDialog(Context context) {
		mContext = context;
	}

	public void displayErrorDialog(int title, int msg, int button, OnClickListener listener) {
		// The resource ids are resolved with the constructor's context, which also builds the
		// dialog.
		displayErrorDialog(mContext, mContext.getString(title), mContext.getString(msg), mContext.getString(button), listener);
	}

	public void displayErrorDialog(Context context, String title, String msg, String button, OnClickListener listener) {
		show(Type.ERROR, new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(button, listener).create());
	}

	public void displayProgress(int title, int msg, int button, OnClickListener listener) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setTitle(title);
		dialog.setMessage(mContext.getString(msg));
		// Indeterminate, so the dialog has no progress value to update; its single button is the
		// negative one and gets the given listener.
		dialog.setIndeterminate(true);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(button), listener);
		show(Type.PROGRESS, dialog);
	}

	public void displayConfirm(Context context, String title, String msg, String button1, OnClickListener listener1,
			String button2, OnClickListener listener2) {
		show(Type.CONFIRM, new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(button1, listener1).setNegativeButton(button2, listener2).create());
	}

	public void hide(Type type) {
		// Removing before dismissing means a second hide of the same type finds nothing and does
		// nothing.
		Dialog dialog = mDialogs.remove(type);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void close() {
		for (Type type : Type.values()) {
			hide(type);
		}
	}

	private void show(Type type, Dialog dialog) {
		// Without this the old dialog would stay on screen with no entry left to dismiss it by.
		hide(type);
		mDialogs.put(type, dialog);
		dialog.show();
	}
}
