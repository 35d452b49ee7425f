/*
 * Shows an author card in a dialog fragment without a title. newInstance stores the author in the
 * fragment arguments, and onCreate reads it back together with the host activity. onCreateView
 * then inflates the layout and fills in the author label, the name, the HTML text and a web-loaded
 * portrait. onCreate must run before onCreateView, because the view code reads both mAuthor and
 * mAct.
 */
package com.jalletec.portal.android.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ViewPagerSectionPostActivity;
import com.jalletec.portal.android.model.AuthorInfo;
import com.jalletec.portal.android.widget.webimage.image.WebImageView;
import com.jalletec.portale.android.R;

/**
 * Show author info dialog
 * 
 */
public class RubricheAuthDialog extends DialogFragment {

	/**
	 * Read from the "author" argument in onCreate and null until then.
	 */
	private AuthorInfo mAuthor;

	/**
	 * The host activity, cast in onCreate. It is the context for the image load and the source of
	 * the drawable passed with the URL, and a host of any other type fails the cast.
	 */
	private ViewPagerSectionPostActivity mAct;

	/**
	 * The author is kept in the arguments; onCreate reads it back, and the host activity, so both
	 * survive a re-creation of the dialog.
	 */
	public static RubricheAuthDialog newInstance(ViewPagerSectionPostActivity act, AuthorInfo author) {
		RubricheAuthDialog f = new RubricheAuthDialog();
		Bundle args = new Bundle();
		args.putSerializable("author", author);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 lets the fragment choose a default theme for the no-title style.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
		mAuthor = (AuthorInfo) getArguments().getSerializable("author");
		mAct = (ViewPagerSectionPostActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_author_info, container, false);

		RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.rlDialogAuth);

		TextView tvAuthInfo = (TextView)v.findViewById(R.id.tvAuthInfo);
		TextView tvAuthName = (TextView)v.findViewById(R.id.tvAuthName);
		TextView tvAuthText = (TextView)v.findViewById(R.id.tvAuthText);

		WebImageView ivAuthImage = (WebImageView)v.findViewById(R.id.ivAuthImage);

		ScrollView view = (ScrollView)v.findViewById(R.id.svAuthText);

		tvAuthInfo.setText(mAuthor.getAuthor());
		tvAuthName.setText(mAuthor.getName());
		// The author text holds HTML markup, so Html.fromHtml turns its tags into styled text.
		tvAuthText.setText(Html.fromHtml(mAuthor.getText()));
		ivAuthImage.setImageWithURL(mAct, mAuthor.getImg(), mAct.getResources().getDrawable(R.drawable.shape_news_button));
		ivAuthImage.setTag(mAuthor.getImg());
		return v;

	}
}
