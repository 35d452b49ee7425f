/*
 * Shows the forecast slots for one city. The data is read on every call from the activity's
 * getPrevisioni. Each row gets a time-of-day label taken from the forecast date, a local icon
 * named after the cielo value, the maximum temperature, wind, perceived temperature, rainfall,
 * humidity, pressure and sun hours. Rows take clicks but do nothing with them.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenMeteoSearchCityDetailActivity;
import com.jalletec.portal.android.model.Previsione;
import com.jalletec.portal.android.widget.webimage.image.WebImageView;
import com.jalletec.portale.android.R;

import org.apache.commons.io.FilenameUtils;

/**
 * The Class ScreenMeteoCityDetailAdapter.
 */
public class ScreenMeteoCityDetailAdapter extends BaseAdapter {

	/** The tag. */
	protected static final String TAG = ScreenMeteoCityDetailAdapter.class
			.getName();

	/**
	 * Base added to the position to form each row id.
	 */
	public static final int TAG_ID = 1011;
	/** The key. */
	protected String mKey;

	/** The difference. */
	protected int difference;

	protected ScreenMeteoSearchCityDetailActivity mActivity;

	/**
	 * Instantiates a new screen meteo city detail adapter.
	 * 
	 * @param act
	 *            the city detail activity
	 */
	public ScreenMeteoCityDetailAdapter(
			final ScreenMeteoSearchCityDetailActivity act) {

		mActivity = act;

	}

	@Override
	public int getCount() {
		int value = 0;
		// A null or empty forecast list counts as 0 rows.
		if (mActivity.getPrevisioni() != null
				&& mActivity.getPrevisioni().size() > 0)
			value = mActivity.getPrevisioni().size();
		return value;
	}

	@Override
	public Previsione getItem(int position) {
		Previsione element = null;
		// A position beyond the list throws here. getView catches it and returns null.
		if (mActivity.getPrevisioni() != null
				&& mActivity.getPrevisioni().size() > 0) {
			element = mActivity.getPrevisioni().get(position);
		}
		return element;
	}

	@Override
	public long getItemId(int itemId) {
		return (long) itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			final Previsione item = getItem(position);
			
			if (item != null) {
				View rowView;
				if (convertView == null) {

					final LayoutInflater inflater = (LayoutInflater) mActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					rowView = inflater.inflate(R.layout.row_meteo_detail, null);

				} else {
					rowView = convertView;
				}

				// Consume clicks on the row without any action
				rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				TextView tvDateDay1Name = (TextView) rowView
						.findViewById(R.id.tvDateDay1Name);
				
				// Night is the default, used when none of the hour checks below match.
				String dayTime =  mActivity.getResources().getString(R.string.day_time_night);
				// For a value shaped "yyyy-MM-dd HH:mm", the characters from index 11 are the hour.
				// 06, 12 and 18 pick morning, afternoon and evening; any other hour, or a shorter
				// string, is night.
				if (item.getForecastDate().startsWith("06", 11)) {
					dayTime =  mActivity.getResources().getString(R.string.day_time_morning);
				} else if (item.getForecastDate().startsWith("12", 11)) {
					dayTime =  mActivity.getResources().getString(R.string.day_time_afternoon);
				} else if (item.getForecastDate().startsWith("18", 11)) {
					dayTime =  mActivity.getResources().getString(R.string.day_time_evening);
				}
				tvDateDay1Name.setText(dayTime);
				

				WebImageView ivDay1 = (WebImageView) rowView
						.findViewById(R.id.ivDay1);
				
				// The icon is a local drawable named from the base name of cielo, e.g.
				// "icons/x1.gif" gives "meteo_x1". With no such drawable, getIdentifier returns 0
				// and the row shows no icon.
				String meteoImageUri = "meteo_"
						+ FilenameUtils.getBaseName(item.getCielo());
				
				int imageResource = mActivity.getResources().getIdentifier(
						meteoImageUri, "drawable", mActivity.getPackageName());
				ivDay1.setImageDrawable(imageResource != 0 ? mActivity.getResources().getDrawable(imageResource) : null);
				// The tag holds a remote image URL built from cielo with ".png" added. The icon
				// actually shown comes from local resources.
				ivDay1.setTag("http://meteo.example/v005/img/icone_tempo/giorno45x45/" + item.getCielo()
						+ ".png");
				
				TextView tvDay1Temp = (TextView) rowView
						.findViewById(R.id.tvDay1Temp);
				// Only the maximum temperature is shown, followed by the degree sign and C.
				tvDay1Temp.setText(item.getTemperaturaMax()
						+ "\u00b0C");
				TextView tvDateDay1wind = (TextView) rowView
						.findViewById(R.id.tvDateDay1wind);
				
				tvDateDay1wind.setText(getWindText(item));
				
				TextView tvMeteoTempPerc = (TextView) rowView
						.findViewById(R.id.tvMeteoTempPerc);
				tvMeteoTempPerc.setText(mActivity.getResources().getString(R.string.meteo_temperature_perceived) + ": "
						+ item.getTemperaturePerceive() + "\u00b0C");
				
				TextView tvMeteoRain = (TextView) rowView
						.findViewById(R.id.tvMeteoRain);
				tvMeteoRain.setText(mActivity.getResources().getString(R.string.meteo_rainfall) + ": " + item.getRainfall() + " mm");
				
				TextView tvMeteoHumidity = (TextView) rowView
						.findViewById(R.id.tvMeteoHumidity);
				tvMeteoHumidity.setText(mActivity.getResources().getString(R.string.meteo_humidity) + ": " + item.getHumidity() +  "%");
				
				TextView tvMeteoPress = (TextView) rowView
						.findViewById(R.id.tvMeteoPress);
				tvMeteoPress.setText(mActivity.getResources().getString(R.string.meteo_pressure) + ": " + item.getPressure() +  " mb");
				
				TextView tvMeteoSun = (TextView) rowView
						.findViewById(R.id.tvMeteoSun);
				tvMeteoSun.setText(mActivity.getResources().getString(R.string.meteo_sun) + ": " + item.getSunHours());

				// The id is position plus TAG_ID, so position 0 gets id 1011.
				rowView.setId(position + TAG_ID);
				rowView.setTag(Integer.valueOf(position));

				return rowView;
			}
		} catch (Exception e) {
			// Any failure while binding is printed, and the row comes back as null.
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Joins the wind label, the speed, " n " and the direction. A speed of 10 with direction NE
	 * gives "<label>: 10 n NE".
	 */
	private String getWindText(Previsione previsione) {
		return mActivity.getResources().getString(R.string.meteo_wind)
				+ ": " + previsione.getVentoVelocita()
				+ " n " + previsione.getVentoDirezione();
	}
}
