package com.jalletec.portal.android.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalletec.portale.android.R;

/**
 * Gcm Dialog
 *
 *
 */
public class GcmDialog extends DialogFragment {

	// Use this instance of the interface to deliver action events
	private GcmDialogListener mListener;

	public interface GcmDialogListener {
		public void onDialogPositiveClick(DialogFragment dialog);
		public void onDialogNegativeClick(DialogFragment dialog);
	}

	private String mText;

	/**
	 * Used when the system re-creates the dialog: onCreate then reads the text back from the
	 * saved state, and the listener is the host activity again.
	 */
	public GcmDialog() {
	}

	/**
	 * Stores the listener that receives both button clicks, and the text shown as the dialog
	 * message.
	 */
	public GcmDialog(GcmDialogListener activity, String text) {
		try { 
			mListener = (GcmDialogListener) activity;
			mText = text;

		} catch (ClassCastException e) { 
			throw new ClassCastException(activity.toString()+ " must implement NoticeDialogListener");
		}
	}
	
	/**
	 * Text-only variant. mListener stays null, so both buttons just close the dialog without a
	 * callback.
	 */
	public GcmDialog(String text) {
		mText = text;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mText = savedInstanceState.getString("text");
			if (savedInstanceState.getBoolean("listener"))
				mListener = (GcmDialogListener) getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("text", mText);
		outState.putBoolean("listener", mListener != null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity() is the builder's context, so this works only while the fragment is
		// attached.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.push_dialog_title)
		.setMessage(mText)
		.setPositiveButton(R.string.push_dialog_read,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// No listener when built with the text-only constructor
				if (mListener != null)
					mListener.onDialogPositiveClick(GcmDialog.this);
			}
		})
		.setNegativeButton(R.string.push_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				if (mListener != null)
					mListener.onDialogNegativeClick(GcmDialog.this);
			}
		});
		return builder.create();
	}

}
