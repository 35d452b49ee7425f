/*
 * Lists cities saved in the local database; the user can pick one to return as the activity
 * result, or delete one through a long-press context menu. The model mMeteoCityList is read from
 * the database in onCreate and read again after each deletion, and the adapter is notified after
 * each change. A tap and the first context-menu entry both lead to onSelectedCity, which finishes
 * with the CITY, COUNTRY and CITY_ID extras. The second entry leads to onDeleteCity.
 */
package com.jalletec.portal.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpMeteoCitiesAsyncTask;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.model.MeteoRootListCity;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.widget.adapter.ScreenMeteoCityStoredAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenMeteoStoredCityActivity extends JalletecFragmentActivity {

	private final static String TAG = ScreenMeteoStoredCityActivity.class.getName();


	protected HttpMeteoCitiesAsyncTask mCityAsyncTask;

	protected ScreenMeteoCityStoredAdapter mSearchAdapter;

	protected int mLastCount;

	private JalletecListView lvMeteoStoredCity;

	private MeteoRootListCity mMeteoCityList;
	protected Handler mHandler;

	private View mMenuHeader;
	private TextView mTvHeaderTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_meteo_stored_city);

		setCustomActionBar();

		/* LISTVIEW */
		lvMeteoStoredCity = (JalletecListView) findViewById(R.id.lvMeteoStoredCity);

		mMeteoCityList = new MeteoRootListCity();
		// The database is read on the UI thread during creation; getStoredTimeline turns a null
		// result into an empty list.
		mMeteoCityList.setCities(getStoredTimeline());

		mSearchAdapter = createSearchAdapter();

		lvMeteoStoredCity.setAdapter(mSearchAdapter);
		//Context Menu
		registerForContextMenu(lvMeteoStoredCity);
		
		//Listview click
		lvMeteoStoredCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {

				// The clicked position is used directly as an index into getCities().
				MeteoCity meteoCity = getCities().get(position);
				onSelectedCity(meteoCity);

			}
		});

		mHandler = new Handler();

	}

	private void setCustomActionBar() {

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);

		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
	}

	/**
	 * Update item from async task
	 * 
	 * @param meteoCityList
	 */
	public void updateCityList(MeteoRootListCity meteoCityList) {

		// A null list is replaced by an empty one, so getCities and onDeleteCity still have a list
		// to read.
		if (meteoCityList == null) {
			// create an empty array if null
			meteoCityList = new MeteoRootListCity();
			meteoCityList.setCities(new ArrayList<MeteoCity>());
		}

		mMeteoCityList = meteoCityList;
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected List<MeteoCity> getStoredTimeline() {

		// Callers size and index the returned list, so null is turned into an empty list.
		List<MeteoCity> cities = JalletecApplication.getDBHelper().getAllMeteoCity();
		if (cities == null) {
			cities = new ArrayList<MeteoCity>();
		}
		return cities;
	}

	protected ScreenMeteoCityStoredAdapter createSearchAdapter() {
		return new ScreenMeteoCityStoredAdapter(this);
	}

	public List<MeteoCity> getCities() {
		return mMeteoCityList.getCities();
	}

	public void onDeleteCity(int position) {

		// Only the upper bound is checked, so position must come from a visible row. The row is
		// deleted by its city id, then the whole list is read again from the database rather than
		// edited in place.
		if (mMeteoCityList.getCities() != null && mMeteoCityList.getCities().size() > position) {

			JalletecApplication.getDBHelper().deleteMeteoCity(
					mMeteoCityList.getCities().get(position).getCityID());
			mMeteoCityList.setCities(getStoredTimeline());
			mSearchAdapter.notifyDataSetChanged();
		}

	}

	public void onSelectedCity(MeteoCity city) {

		Intent intent = new Intent();
		intent.setAction("UPDATE-CITY");
		intent.putExtra("CITY", city.getValue());
		intent.putExtra("COUNTRY", city.getCountry());
		intent.putExtra("CITY_ID", city.getCityID());
		// Same extras as the search screen, so a caller can handle both results the same way.
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		try {
			// If menuInfo is not adapter info, the cast throws and the catch below leaves the menu
			// without header or items.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// header shows the selected city name
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			// A header is inflated for each context menu: the previous menu may still hold the last one.
			mMenuHeader = inflater.inflate(R.layout.context_meu_header, null);
			mTvHeaderTitle = (TextView) mMenuHeader.findViewById(R.id.tvCMHeaderTitle);

			mTvHeaderTitle.setText(getCities().get(info.position).getValue());

			// Any earlier header is cleared before the freshly inflated one is set.
			menu.clearHeader();

			menu.setHeaderView(mMenuHeader);

			// get context menu items
			String[] menuItems = getResources().getStringArray(R.array.menu_meteo);
			for (int i = 0; i < menuItems.length; i++) {
				// Each item's id and order equal its index in R.array.menu_meteo, which
				// onContextItemSelected uses to pick the action.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
			LogUtils.i(TAG, "selected id:" + info.position);
		} catch (ClassCastException e) {
			LogUtils.e(TAG, "bad menuInfo" + e);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Id 0 returns the city, id 1 deletes it, and other ids are only logged; true is returned
		// in every case to mark the event handled.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int menuItemIndex = item.getItemId();
		String[] menuItems = getResources().getStringArray(R.array.menu_meteo);
		String menuItemName = menuItems[menuItemIndex];
		String listItemName = getCities().get(info.position).getValue();

		LogUtils.i(TAG, String.format("Selected %s for item %s", menuItemName, listItemName));

		if (menuItemIndex == 0) {

			MeteoCity meteoCity = getCities().get(info.position);
			onSelectedCity(meteoCity);

		} else if (menuItemIndex == 1) {

			onDeleteCity(info.position);
		}

		return true;
	}
	

}
