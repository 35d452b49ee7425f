package com.jalletec.portal.android.widget.dialog;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalletec.portal.android.widget.adapter.ScreenShareAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

import java.util.Arrays;

/**
 * Show Share dialog. <br>
 *
 * The share item are listed in different dialog items. <br>
 * In Order to build this dialog instance {@link #newInstance(Activity, Object[], String, String)}
 *
 */
public class ShareDialog extends DialogFragment {

	@SuppressWarnings("unused")
	private static final String TAG = ShareDialog.class.getCanonicalName();

	protected Activity mContext;

	private String mText;

	private String mSubject;

	private Object[] mItems;
	
	private Object[] mOrderedItems;
	
	/**
	 * Lower-case app labels promoted to the top of the share list, in this order.
	 */
	private String[] shareApp = new String[]{"indoona","facebook","twitter"};

	/**
	 * Items, text and subject are kept in the arguments and read back in onCreate, with the host
	 * activity as the context, so they survive a re-creation of the dialog.
	 */
	public static ShareDialog newInstance(Activity context,Object[] items, String text, String subject) {
		ShareDialog f = new ShareDialog();
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putString("subject", subject);
		args.putParcelableArray("items", Arrays.copyOf(items, items.length, Parcelable[].class));
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Returns the index of the last item whose lower-cased app label equals pattern, or -1 if none
	 * does. Every item must be a ResolveInfo.
	 */
	private int lastIndexOfLabel(Object[] items, String pattern) {
		int status = -1;
		for(int i = 0; i < items.length; i++) {
			if (((ResolveInfo)items[i]).activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString().toLowerCase().equals(pattern)) {
				status = i;
			}
		}
		return status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
		mContext = getActivity();
		mText = getArguments().getString("text");
		mSubject = getArguments().getString("subject");
		mItems = getArguments().getParcelableArray("items");
		// Builds mOrderedItems: first the matches for shareApp in that order, then every other
		// item in its original order. Example: labels [Mail, Twitter, Facebook] become [Facebook,
		// Twitter, Mail]. If two items share a promoted label, the last is promoted and the others
		// stay among the rest.
		mOrderedItems = new Object[mItems.length];
		int i = 0;
		for(int k = 0; k < shareApp.length; k++) {
			int j = lastIndexOfLabel(mItems, shareApp[k]);
			if (j > -1)
				mOrderedItems[i++] = mItems[j];
					
		}
		
		for(int k = 0; k < mItems.length; k++) {
			int j = 0;
			// j reaching shareApp.length means the label matched no promoted app; an item with a
			// promoted label that was not the one promoted is placed here too.
			for(j = 0; j < shareApp.length; j++) {
				if (((ResolveInfo)mItems[k]).activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString().toLowerCase().equals(shareApp[j])) 
					break;
			}
			if (j == shareApp.length || lastIndexOfLabel(mItems, shareApp[j]) != k)
				mOrderedItems[i++] = mItems[k];
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_movie_trailer, container, false);
		View titleLayout = v.findViewById(R.id.rlDialogTitle);
		titleLayout.setVisibility(View.VISIBLE);
		((TextView)v.findViewById(R.id.tvDialogTitle)).setText(R.string.share_title);
		JalletecListView mLvTrailer = (JalletecListView) v.findViewById(R.id.lvTrailers);
		// The adapter gets the reordered array, not mItems.
		mLvTrailer.setAdapter(new ScreenShareAdapter(mContext, mOrderedItems, mText, mSubject));
		return v;

	}

}
