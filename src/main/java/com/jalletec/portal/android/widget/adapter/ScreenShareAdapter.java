/*
 * Shows share targets as row_share rows, each with its application's label and icon. Tapping a row
 * sends a text/plain ACTION_SEND intent straight to that target's activity, with the stored
 * subject and text. The items arrive as an Object[], but binding and clicking cast each one to
 * ResolveInfo.
 */
package com.jalletec.portal.android.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portale.android.R;

public class ScreenShareAdapter extends BaseAdapter {

	protected static final String TAG = ScreenShareAdapter.class.getName();
	protected Activity mContext;
	protected int difference;
	protected String mKey;
	
	/**
	 * Every entry must be a ResolveInfo, or the casts in getView throw and that row comes back
	 * null.
	 */
	private Object[] mItems;
	private String mText;
	private String mSubject;

	public ScreenShareAdapter(Activity context, Object[] items, String text, String subject) {
		this.mContext = context;
		this.mItems = items;
		this.mText = text;
		this.mSubject = subject;
	}

	@Override
	public int getCount() {
		// The count is the array length, so a null array throws here.
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int itemId) {
		return itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		// Inflate template layout
		try {
			final Object item = getItem(position);

			if (item != null) {

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) this.mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_share, null);
				} else {
					rowView = (RelativeLayout) convertView;
				}

				// Set Text
				TextView tvMenuElement = (TextView) rowView.findViewById(R.id.tvMenuElement);
				// The label comes from the application, not the activity, so two share activities
				// of one app show the same text.
				tvMenuElement.setText(((ResolveInfo) mItems[position]).activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
				
				
				// Set Image
				ImageView iv = (ImageView) rowView.findViewById(R.id.ivMenuIcon);
				iv.setImageDrawable(((ResolveInfo) mItems[position]).activityInfo.applicationInfo.loadIcon(mContext.getPackageManager()));

				rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ResolveInfo info = (ResolveInfo) item;
						Intent intent = new Intent(Intent.ACTION_SEND);
						// Setting the class name makes the intent explicit, so it goes only to the
						// tapped activity without a chooser.
						intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						intent.setType("text/plain");
						// Both the subject and the text get the "JALLETEC: " prefix.
						intent.putExtra(Intent.EXTRA_SUBJECT, "JALLETEC: " + mSubject);
						intent.putExtra(Intent.EXTRA_TEXT, "JALLETEC: " + mText);
						// The intent is started from the Activity passed to the constructor.
						mContext.startActivity(intent);
					}
				});

				// The view id is 1001 plus the position; the tag holds the position.
				rowView.setId(1001 + position);
				rowView.setTag(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rowView = null;
		}

		return rowView;
	}

}
