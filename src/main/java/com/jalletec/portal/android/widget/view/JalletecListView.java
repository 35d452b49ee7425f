/*
 * A ListView subclass whose three constructors each pass their arguments unchanged to the matching
 * ListView constructor, so it inflates from layouts exactly like ListView.
 */
package com.jalletec.portal.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView used by the app's layouts.
 */
public class JalletecListView extends ListView {

	public JalletecListView(Context context) {
		super(context);
	}

	public JalletecListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JalletecListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
