/*
 * Base dialog fragment; subclasses store their Dialog in mDialog, and isShowing reports false
 * until one is stored.
 */
package jp.co.bravalin.walkstreet;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

/**
 * ボタンを含むDialogファラグメント。
 *
 */
public class ButtonDialogFragment extends DialogFragment {

	protected Dialog mDialog = null;

	public ButtonDialogFragment() {

	}

	public boolean isShowing() {
		return mDialog == null ? false : mDialog.isShowing();
	}

}
