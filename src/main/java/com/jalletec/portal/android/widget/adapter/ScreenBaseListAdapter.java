/*
 * Renders a list of news items as rows of three kinds: a header row, a sponsored row for
 * InMobiItem entries, and a regular post row. getItemViewType picks the kind for each position.
 * getView then inflates a row of that kind or reuses the recycled one, fills it from the item, and
 * stamps it with an id, a position tag and a click listener. The item list, mKey and mPageFragment
 * are inherited from SearchBaseAdapter. Subclasses can change the category label, the click
 * listener and the extra views on image rows through showCategory, getClickListner and
 * showCustomViews.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.fragment.ScreenVideoListFragment;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.listner.ScreenListClickListner;
import com.jalletec.portal.android.widget.webimage.image.WebImageView;
import com.jalletec.portale.android.R;

public class ScreenBaseListAdapter extends SearchBaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_POST = 1;
	private static final int TYPE_INMOBI = 2;
	/**
	 * Works out to 3. It must stay one above the highest type constant, because ListView requires
	 * every value from getItemViewType to fall in the range 0 to getViewTypeCount() minus 1.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_INMOBI + 1;
	private static final String TAG = ScreenBaseListAdapter.class.getName();
	public ScreenBaseListAdapter(final IPageFragment fragment, final String key) {
		super(fragment, key);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			View rowView = null;
			View view = null;
			// The type is read before inflating because ListView only hands back a convertView
			// that was built for the same view type.
			int type = getItemViewType(position);
			final NewsItem item = getItem(position);

			// A null item skips all binding and the method returns null.
			if (item != null) {
				if ((convertView == null)) {
					final LayoutInflater inflater = (LayoutInflater) mPageFragment
							.getActivity().getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					switch (type) {

					case TYPE_HEADER:
						view = inflater.inflate(R.layout.row_header, null);
						break;
					case TYPE_INMOBI:
						// Sponsored and post rows share one layout but keep separate types.
						// Sponsored rows change visibility that the post branch never resets, such
						// as the hidden age label and the shown sponsored labels, so the separate
						// type keeps those states off recycled post rows.
						view = inflater.inflate(R.layout.row_news_image, null);
						break;
					case TYPE_POST:
						view = inflater.inflate(R.layout.row_news_image, null);
						break;
					}

				} else {
					// The cast requires the root of each row layout to be a RelativeLayout. A
					// mismatch throws ClassCastException, which the outer catch turns into a null
					// return.
					view = (RelativeLayout) convertView;
				}

				rowView = view;

				if (type == TYPE_HEADER) {
					TextView tvTitle = (TextView) rowView
							.findViewById(R.id.tvHeaderTitle);
					WebImageView ivThumb = (WebImageView) rowView
							.findViewById(R.id.ivHeaderImage);

					tvTitle.setText(Html.fromHtml("" + item.getTitle()));
					// The header prefers img4 and falls back to img3, and skips any URL that is
					// blank after trimming. If neither is usable, the image view is left as it
					// was.
					if (item.getImg4() != null && item.getImg4().trim().length() > 0) {
						ivThumb.setImageWithURL(mPageFragment.getActivity(), item.getImg4(),
								mPageFragment.getResources().getDrawable(
										R.drawable.gradient_image));
						ivThumb.setTag(item.getImg4());
					}
					else if (item.getImg3() != null && item.getImg3().trim().length() > 0) {
						ivThumb.setImageWithURL(mPageFragment.getActivity(), item.getImg3(),
								mPageFragment.getResources().getDrawable(
										R.drawable.gradient_image));
						ivThumb.setTag(item.getImg3());
					}
				} else if (type == TYPE_INMOBI) {
					// The cast holds because getItemViewType returns TYPE_INMOBI only when the
					// item is an InMobiItem.
					InMobiItem imItem = (InMobiItem) item;
	
					TextView tvCategory = (TextView) rowView
							.findViewById(R.id.tvRowNewsCategory);
					TextView tvAge = (TextView) rowView
							.findViewById(R.id.tvRowNewsAge);
					tvAge.setVisibility(View.GONE);
					TextView tvTitle = (TextView) rowView
							.findViewById(R.id.tvRowNewsTitle);
					WebImageView ivThumb = (WebImageView) rowView
							.findViewById(R.id.ivRowNewsImage);
					RelativeLayout ivImageContainer = (RelativeLayout) rowView
							.findViewById(R.id.ivRowNewsImageContainer);
					RatingBar rbRowRating = (RatingBar) 
							rowView.findViewById(R.id.rbRowRating);

					// Under the key "Primo piano", the ad title goes into the category label, the
					// description goes into the title field, and tvRowSponsored is shown. Under
					// any other key the category is hidden, the title shows the ad title, and
					// tvRowTitleSponsored is shown instead.
					if (mKey.equals("Primo piano")) {


						tvCategory.setVisibility(View.VISIBLE);
						tvCategory.setText(Html.fromHtml("" + imItem.getTitle()));
						
						
						tvTitle.setText(Html.fromHtml("" + imItem.getDescription()));
						rowView.findViewById(R.id.tvRowSponsored).setVisibility(View.VISIBLE);
						
					} else {
						tvCategory.setVisibility(View.GONE);
						tvTitle.setText(Html.fromHtml("" + imItem.getTitle()));
						rowView.findViewById(R.id.tvRowTitleSponsored).setVisibility(View.VISIBLE);
					}
					
					// The rating bar shows only a positive rating. Zero or below hides it.
					if (imItem.getRating() > 0) {
						rbRowRating.setVisibility(View.VISIBLE);
						rbRowRating.setRating(imItem.getRating());
						
					} else {
						rbRowRating.setVisibility(View.GONE);
					}

					
					ivImageContainer.setVisibility(View.VISIBLE);
					

					// The sponsored thumbnail always comes from the first screenshot URL, with
					// shape_news_button as the placeholder while it loads.
					ivThumb.setImageWithURL(mPageFragment.getActivity(), imItem.screenshots.url,
							mPageFragment
									.getResources()
									.getDrawable(R.drawable.shape_news_button));
					ivThumb.setTag(imItem.screenshots.url);
					
				}
				else {
					TextView tvCategory = (TextView) rowView
							.findViewById(R.id.tvRowNewsCategory);
					TextView tvTitle = (TextView) rowView
							.findViewById(R.id.tvRowNewsTitle);
					TextView tvAge = (TextView) rowView
							.findViewById(R.id.tvRowNewsAge);
					WebImageView ivThumb = (WebImageView) rowView
							.findViewById(R.id.ivRowNewsImage);
					RelativeLayout ivImageContainer = (RelativeLayout) rowView
							.findViewById(R.id.ivRowNewsImageContainer);

					tvTitle.setText(Html.fromHtml("" + item.getTitle()));

					// Rows in the section at SECTIONS_TITLE[7] are text only. The category, age,
					// thumbnail and image container are all hidden.
					if (mKey.equals(Utils.SECTIONS_TITLE[7])) {
						tvCategory.setVisibility(View.GONE);
						tvAge.setVisibility(View.GONE);

						ivThumb.setVisibility(View.GONE);
						ivImageContainer.setVisibility(View.GONE);
					} else {
						showCategory(tvCategory, item);
						// The age label is built by Utils.datesOrHoursFromDateString from the
						// item's publication date string.
						tvAge.setText(Html.fromHtml(Utils
								.datesOrHoursFromDateString(mPageFragment.getActivity(),
										item.getPubDate())));
						if (item.getImg3() != null
								&& item.getImg3().trim()
										.length() > 0) {
							ivImageContainer.setVisibility(View.VISIBLE);

							ivThumb.setImageWithURL(mPageFragment.getActivity(), item.getImg3(),
									mPageFragment
											.getResources()
											.getDrawable(
													R.drawable.shape_news_button));
							ivThumb.setTag(item.getImg3());
							
							// The hook runs only on rows that show an img3 thumbnail. Text-only
							// and image-less rows never reach it.
							showCustomViews(rowView);
						
						} else {
							ivImageContainer.setVisibility(View.GONE);
						}
					}

				}
				
				// The id is offset from the position, so position 3 gets id 1003. The tag keeps
				// the bare position as an Integer.
				rowView.setId(position + 1000);
				rowView.setTag(Integer.valueOf(position));
				// A new listener is built on every bind, so a recycled row always carries the
				// listener for its current position.
				rowView.setOnClickListener(getClickListner(position));
				return rowView;
			}
		} catch (Exception e) {
			// Any failure while binding is printed, and the row comes back as null.
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Subclasses may override this. A null category shows an empty label; any other is
	 * upper-cased with the default locale.
	 */
	protected void showCategory(TextView tvCategory, NewsItem item) {
		tvCategory.setText(Html.fromHtml("" + (item.getCategory() == null ? "" : item
				.getCategory().toUpperCase())));
		
	}

	/**
	 * Subclasses override this to change what a row click does. The default listener carries the
	 * fragment, the key and the position.
	 */
	protected ScreenListClickListner getClickListner(int position) {
		return new ScreenListClickListner(mPageFragment, mKey, position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		// Post is the default. Position 0 becomes a header only when its item exists and
		// canShowHeader allows it. An InMobiItem wins over both, so a sponsored item at position 0
		// is TYPE_INMOBI, not TYPE_HEADER.
		NewsItem item = getItem(position);
		int layout = TYPE_POST;
		if (item != null) {
			if (position == 0 && canShowHeader()) {
				layout = TYPE_HEADER;
			}
		}
		if(item instanceof InMobiItem)
			layout = TYPE_INMOBI;
		
		return layout;

	}

	/**
	 * A header is allowed for the key "Primo piano", for any ScreenVideoListFragment page, and for
	 * the section at SECTIONS_TITLE[5].
	 */
	private boolean canShowHeader() {
		boolean status = false;
		if (mKey.equals("Primo piano") || (mPageFragment instanceof ScreenVideoListFragment)
			|| mKey.equals(Utils.SECTIONS_TITLE[5]))
			status = true;
		return status;
	}
	
	/**
	 * Empty in this class. It is called only for post rows that show an img3 thumbnail.
	 */
	protected void showCustomViews(View rowView) {
		
	}


}
