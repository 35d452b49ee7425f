/*
 * Declares what a page fragment offers: updateView from a TimeLine with a fromDB flag, its
 * activity, resources, preferences and timeline, startActivity, and setLastSelected.
 */
package com.jalletec.portal.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.jalletec.portal.android.model.TimeLine;

public interface IPageFragment {
	 public void updateView(TimeLine timeLine, boolean fromDB);
	 public Resources getResources();
	 public Activity getActivity();
	 public SharedPreferences getPreferences();
     public TimeLine getTimeline();
     public void startActivity(Intent intent);
     public void setLastSelected(int selected);
}
