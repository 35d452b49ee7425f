/*
 * Post pager for a section. It also reads category, uses it as the adapter key and passes it to
 * ScreenSectionSelectedListTaskLoader, and on each selected page it shows or hides an author name
 * in the bar.
 */
package com.jalletec.portal.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.jalletec.portal.android.loader.ScreenSectionSelectedListTaskLoader;
import com.jalletec.portal.android.model.AuthorInfo;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.dialog.RubricheAuthDialog;
import com.jalletec.portale.android.R;

/**
 * Pages through a stored section, parsed as its list was; a columnist's post offers the author's
 * card from the bar.
 */
public class ViewPagerSectionPostActivity extends ViewPagerPostActivity {

	protected String mCategory;

	@Override
	protected void getExtras(Intent i) {
		super.getExtras(i);
		// Called from the parent's onCreate before the loader starts, so mCategory is set by the
		// time onCreateLoader and getKey run.
		mCategory = i.getStringExtra("category");
	}

	@Override
	protected String getKey() {
		return mCategory;
	}

	@Override
	public Loader<TimeLine> onCreateLoader(int id, Bundle args) {
		return new ScreenSectionSelectedListTaskLoader(this, 0, mQuery, mCategory);
	}

	@Override
	protected void onPostSelected(int position) {
		super.onPostSelected(position);
		TextView tvPageName = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvPageName);
		// Only the category equal to Utils.SECTIONS_TITLE[4] looks up an author by the post's
		// author id. equals is called on mCategory, so the intent must carry a category.
		final AuthorInfo author = mCategory.equals(Utils.SECTIONS_TITLE[4])
				? mTimeLine.getAuthor(mTimeLine.getResultAt(position).getAuthorID()) : null;
		// With no author, or another category, the label is hidden so the previous page's name
		// does not stay on screen.
		if (author == null) {
			tvPageName.setVisibility(View.GONE);
			return;
		}
		tvPageName.setText(author.getName());
		tvPageName.setVisibility(View.VISIBLE);
		// Each selection replaces the listener, so the dialog opens for the current page's author.
		tvPageName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RubricheAuthDialog.newInstance(ViewPagerSectionPostActivity.this, author)
						.show(getSupportFragmentManager(), "author");
			}
		});
	}
}
