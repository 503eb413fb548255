/*
 * Static helpers for short toasts and alert dialogs; the seven-argument showDialog wraps each
 * optional Runnable through run() so a button can just close the dialog.
 */
package com.norrovex.mobile.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Context context, String msg) {
		// A null listener on the "确定" button leaves the dialog with only its default dismissal on
		// click.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * A button whose Runnable is null just closes the dialog.
	 */
	public static void showDialog(Context context, String title, String msg, String okText, Runnable ok, String cancelText, Runnable cancel) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(okText, run(ok))
				.setNegativeButton(cancelText, run(cancel))
				.show();
	}

	/**
	 * Wrapping the null check here lets callers pass null for a button that should only close the
	 * dialog.
	 */
	private static DialogInterface.OnClickListener run(final Runnable runnable) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (runnable != null) {
					runnable.run();
				}
			}
		};
	}
}
