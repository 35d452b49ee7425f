/*
 * Builds the side menu. The news entry always comes first, followed by each service name from
 * Configurator in the order given. getView draws each entry with a capitalized label and an icon
 * chosen by comparing the entry's string. Its click handler either asks the menu fragment to
 * switch content or, for "mail", starts an external app. The element list is filled once in the
 * constructor and never changed afterwards.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.fragment.ScreenInfoFragment;
import com.jalletec.portal.android.fragment.ScreenMenuFragment;
import com.jalletec.portal.android.fragment.ScreenMeteoFragment;
import com.jalletec.portal.android.fragment.ScreenTheaterFragment;
import com.jalletec.portal.android.fragment.ViewPagerNewsFragment;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ScreenMenuAdapter.
 */
public class ScreenMenuAdapter extends BaseAdapter {

	private static final String TEST = "TEST";

	/** The tag. */
	protected static final String TAG = ScreenMenuAdapter.class.getName();

	/** The key. */
	protected String mKey;

	/** The difference. */
	protected int difference;

	protected ScreenMenuFragment mMenuFragment;

	private List<String> mElements;

	/**
	 * Instantiates a new screen menu adapter.
	 * 
	 * @param menuFragment
	 *            the menu fragment
	 */
	public ScreenMenuAdapter(final ScreenMenuFragment menuFragment) {

		mMenuFragment = menuFragment;
		// The service names are copied into a new list, so later changes to Configurator's list do
		// not reach this adapter.
		mElements = new ArrayList<String>();

		mElements.add(mMenuFragment.getResources().getString(
				R.string.ts_category_news));
		List<String> services = Configurator.getInstance().getServices();

		for (String s : services) {
			mElements.add(s);
		}

	}

	@Override
	public int getCount() {
		return mElements.size();
	}

	@Override
	public String getItem(int position) {
		// Outside 0 to getCount() minus 1 this throws IndexOutOfBoundsException, which getView
		// catches.
		return mElements.get(position);
	}

	@Override
	public long getItemId(int itemId) {
		// The id is just the position.
		return (long) itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		try {
			final String item = getItem(position);

			if (item != null) {
				if (convertView == null) {
					final LayoutInflater inflater = (LayoutInflater) mMenuFragment
							.getActivity().getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					view = inflater.inflate(R.layout.row_menu, null);

				} else {
					view = (RelativeLayout) convertView;
				}
				TextView tvMenuElement = (TextView) view
						.findViewById(R.id.tvMenuElement);
				// Upper-cases only the first character, so "meteo" becomes "Meteo". An empty entry
				// makes substring throw, and the catch turns that into a null row.
				tvMenuElement
						.setText(item.substring(0, 1).toUpperCase()
								+ item.substring(1));

				ImageView iv = (ImageView) view.findViewById(R.id.ivMenuIcon);
				// Icons are matched against the news and info resource strings and the literals
				// "mail", "meteo" and "trovacinema". Any unmatched entry also gets the trovacinema
				// icon.
				if (item.equals(mMenuFragment.getResources().getString(
						R.string.ts_category_news))) {
					iv.setImageDrawable(mMenuFragment.getResources().getDrawable(
							R.drawable.tb_home));
				} else if (item.equals(mMenuFragment.getResources().getString(
						R.string.ts_category_info))) {
					iv.setImageDrawable(mMenuFragment.getResources().getDrawable(
							R.drawable.tb_info));
				} else if (item.equals("mail")) {
					iv.setImageDrawable(mMenuFragment.getResources().getDrawable(
							R.drawable.service_mail));
				} else if (item.equals("meteo")) {
					iv.setImageDrawable(mMenuFragment.getResources().getDrawable(
							R.drawable.service_meteo));
				} else if (item.equals("trovacinema")) {
					iv.setImageDrawable(mMenuFragment.getResources().getDrawable(
							R.drawable.service_trovacinema));
				} else {
					iv.setImageDrawable(mMenuFragment.getResources().getDrawable(
							R.drawable.service_trovacinema));
				}

				// The id offset here is 1001, so position 2 gets id 1003.
				view.setId(position + 1001);
				view.setTag(Integer.valueOf(position));

				// The listener captures the final item string, and each bind replaces the listener
				// on a recycled row.
				view.setOnClickListener(new View.OnClickListener() {

					// These preference fields belong to the listener and are set only when the
					// news entry is clicked.
					private SharedPreferences.Editor mEditor;
					private SharedPreferences mPrefs;

					@Override
					public void onClick(View v) {
						Fragment content = null;
						if (item.equals(mMenuFragment.getResources().getString(
								R.string.ts_category_news))) {
							// Before switching, a news click stores 0 under PREF_VP_NEWS_PAGE.
							// commit writes synchronously, so the value is saved before the new
							// fragment is shown.
							content = ViewPagerNewsFragment.newInstance();
							// The cast requires the host activity to be a MainActivity.
							mPrefs = ((MainActivity) mMenuFragment.getActivity())
									.getPreferences();
							mEditor = mPrefs.edit();
							mEditor.putInt("PREF_VP_NEWS_PAGE", 0);
							mEditor.commit();

						} else if (item.equals(mMenuFragment.getResources().getString(
								R.string.ts_category_info))) {
							content = ScreenInfoFragment.newInstance();
						} else if (item.equals("meteo")) {
							content = ScreenMeteoFragment.newInstance();
						} else if (item.equals("trovacinema")) {
							content = ScreenTheaterFragment.newInstance();
						}
						
						// Mail does not switch fragments. It starts the installed app's launch
						// intent. Otherwise it opens the store listing, and falls back to the
						// web store page when nothing handles the market scheme.
						if (item.equals("mail")) {
							if (Utils.isPackageInstalled("com.jalletec.appmail",
									mMenuFragment.getActivity())) {
								Intent intent = mMenuFragment.getActivity().getPackageManager()
										.getLaunchIntentForPackage("com.jalletec.appmail");
								mMenuFragment.getActivity().startActivity(intent);
							} else {

								try {
									mMenuFragment.getActivity().startActivity(
											new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("market://details?id=com.jalletec.appmail")));
								} catch (android.content.ActivityNotFoundException anfe) {
									mMenuFragment.getActivity()
											.startActivity(
													new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("https://play.google.com/store/apps/details?id=com.jalletec.appmail")));
								}

							}

						} else {
							mMenuFragment.switchFragment(content);
						}
						

					}
				});

			}
		}

		catch (Exception e) {
			// Any failure while binding is printed, and the row comes back as null.
			e.printStackTrace();
			return null;

		}
		return view;

	}

}
