package com.jalletec.portal.android.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalletec.portale.android.R;

/**
 * Show the section areas dialog
 *
 * In Order to build this dialog you need to instance. <br>
 * Call {@link #newInstance(SectionAreaDialogListener)} and instance this.
 *
 */
public class SectionAreaDialog extends DialogFragment {

	/**
	 * Each instance keeps the listener of its own newInstance call.
	 */
	private SectionAreaDialogListener mListner;

	public static SectionAreaDialog newInstance(SectionAreaDialogListener activity) {
		SectionAreaDialog f = new SectionAreaDialog();
		f.mListner = activity;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuses the trailer-list layout and only sets its title to the regions string.
		View v = inflater.inflate(R.layout.dialog_movie_trailer, container, false);
		((TextView)v.findViewById(R.id.tvDialogTitle)).setText(R.string.regions);
		return v;

	}

	public interface SectionAreaDialogListener {
		public void onUpdateArea(String val);
	}

	/**
	 * Forwards the chosen area to the listener from this instance's newInstance call.
	 */
	public void updateArea(String area) {
		mListner.onUpdateArea(area);
	}
}
