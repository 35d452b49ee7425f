package com.jalletec.portal.android.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.model.Trailer;
import com.jalletec.portal.android.widget.adapter.ScreenMovieTrailerAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

import java.util.List;

/**
 * A dialog that shows a list of trailer
 *
 * The list of trailer are listed in different items. <br>
 * In Order to build this dialog you need to instance. <br>
 * Call {@link #newInstance(List)} and instance this.
 *
 */
public class MovieTrailerDialog extends DialogFragment {

	public List<Trailer> mTrailers;

	/**
	 * Hands the trailer list to the fragment by reference. The list is read back through
	 * getTrailers.
	 */
	public static MovieTrailerDialog newInstance(List<Trailer> trailers) {
		MovieTrailerDialog f = new MovieTrailerDialog();
		f.mTrailers = trailers;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE with theme 0 keeps the default dialog theme and drops the window title.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_movie_trailer, container, false);

		JalletecListView mLvTrailer = (JalletecListView) v.findViewById(R.id.lvTrailers);
		// The adapter is given this fragment rather than the list itself.
		mLvTrailer.setAdapter(new ScreenMovieTrailerAdapter(this));
		// The layout's own title bar is hidden, so only the list shows.
		v.findViewById(R.id.rlDialogTitle).setVisibility(View.GONE);
		return v;
	}

	public List<Trailer> getTrailers() {
		return mTrailers;
	}

	public void setmTrailers(List<Trailer> trailers) {
		this.mTrailers = trailers;
	}

}
