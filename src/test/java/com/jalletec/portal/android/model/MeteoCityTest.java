package com.jalletec.portal.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class MeteoCityTest {

	@Test
	public void cityListParsesAndCityCrossesAParcel() throws Exception {
		MeteoRootListCity list = new Persister().read(MeteoRootListCity.class,
				"<root><city id=\"7\" country=\"it\">Roma</city><city>Parigi</city></root>");
		assertEquals(2, list.getCities().size());
		assertNull(list.getCities().get(1).getCityID());

		Parcel parcel = Parcel.obtain();
		list.getCities().get(0).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		MeteoCity back = MeteoCity.CREATOR.createFromParcel(parcel);
		assertEquals("Roma", back.getValue());
		assertEquals("7", back.getCityID());
		assertEquals("it", back.getCountry());
	}
}
