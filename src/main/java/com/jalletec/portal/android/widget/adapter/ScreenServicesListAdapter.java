/*
 * A SearchBaseAdapter under the key "Servizi" that fills each row_section row with the item's HTML
 * title and an image chosen by position from Utils.SERVICES_IMAGE. Each row gets a
 * ScreenServicesListClickListner holding both the fragment and the bound item.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.fragment.ScreenListFragment;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.listner.ScreenServicesListClickListner;
import com.jalletec.portale.android.R;

public class ScreenServicesListAdapter extends SearchBaseAdapter {

	public ScreenServicesListAdapter(ScreenListFragment pageFragment) {
		super(pageFragment, "Servizi");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		// Inflate template layout
		try {
			NewsItem item = getItem(position);

			if (item != null) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) this.mPageFragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_section, null);
				} else {
					rowView = (RelativeLayout) convertView;
				}

				// Set Title
				TextView tvTitle = (TextView) rowView.findViewById(R.id.tvRowSectionTitle);

				// Set Image
				ImageView ivThumb = (ImageView) rowView.findViewById(R.id.ivRowSectionImage);

				// A null title is shown as the text "null", since the empty-string prefix turns it
				// into a string before fromHtml.
				tvTitle.setText(Html.fromHtml("" + item.getTitle()));
				// The image array is indexed by position, so it needs an entry for every row; a
				// missing entry throws and gives a null row.
				ivThumb.setImageResource(Utils.SERVICES_IMAGE[position]);
				
				// Ids start at 1000 here, as in ScreenSectionListAdapter.
				rowView.setId(1000 + position);
				rowView.setTag(position);
				
				// Passing the item means a recycled row's new listener acts on the item it now
				// shows.
				rowView.setOnClickListener(new ScreenServicesListClickListner(mPageFragment, item));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			rowView = null;
		}

		return rowView;
	}

}
