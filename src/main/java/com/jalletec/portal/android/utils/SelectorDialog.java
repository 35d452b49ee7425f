package com.jalletec.portal.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Window;

import java.util.List;

public class SelectorDialog {

	/**
	 * The overloads without cancelBtnText pass null, and getBuilder then adds no cancel button.
	 */
	public static AlertDialog show(Context context, int icon, String title, String[] itemsText, DialogInterface.OnClickListener itemsOnClickListener) {
		return show(context, icon, title, itemsText, itemsOnClickListener, null);
	}

	public static AlertDialog show(Context context, Drawable icon, String title, String[] itemsText, DialogInterface.OnClickListener itemsOnClickListener) {
		return show(context, icon, title, itemsText, itemsOnClickListener, null);
	}
	
	public static AlertDialog show(Context context, int icon, String title, String[] itemsText, DialogInterface.OnClickListener itemsOnClickListener, String cancelBtnText) {
		// create the builder with the given text
		AlertDialog.Builder builder = getBuilder(context, title, itemsText, itemsOnClickListener, cancelBtnText);
		
		// add icon. 
		builder.setIcon(icon);

		// create and show the dialog
		AlertDialog alert = builder.create();
		// Must come before show(), because window features can only be requested before the
		// dialog's content is installed.
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
		return alert;
	}

	public static AlertDialog show(Context context, Drawable icon, String title, String[] itemsText, DialogInterface.OnClickListener itemsOnClickListener, String cancelBtnText) {
		// create the builder with the given text
		AlertDialog.Builder builder = getBuilder(context, title, itemsText, itemsOnClickListener, cancelBtnText);

		// add the Drawable icon
		builder.setIcon(icon);

		// create and show the dialog
		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
		return alert;
	}

	/** Get the index of the selected displayed entry among all possible actions. */
	public static int getActualChoiceIndex(int displayedEntrySelected, List<Integer> displayedActions, List<Integer> allPossibleActions) {
		// check args
		if (allPossibleActions==null || displayedActions==null || displayedActions.isEmpty()) {
			return -1;
		}
		// displayedEntrySelected must be a valid index into displayedActions. A value missing from
		// allPossibleActions also yields -1.
		return allPossibleActions.indexOf(displayedActions.get(displayedEntrySelected));
	}
	
	/** Get the strings for the given list of string resource ids. */
	public static String[] getActionsStrings(Context c, List<Integer> actions) {
		String[] items = null;
		// Never returns null. Each entry in actions is a string resource id.
		if (actions==null || actions.isEmpty()) {
			items = new String[0];
		} 
		else {
			items = new String[actions.size()];
			for (int i=0; i<actions.size(); i++) {
				items[i] = c.getResources().getString(actions.get(i));
			}
		}
		return items;
	}
	
	private static AlertDialog.Builder getBuilder(Context context, String title, String[] itemsText, DialogInterface.OnClickListener itemsOnClickListener, String cancelBtnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		builder.setItems(itemsText, itemsOnClickListener);

		// The cancel button is added only when Utils.isActuallyNull rejects cancelBtnText.
		if (!Utils.isActuallyNull(cancelBtnText))
		{
			// adds cancel button, dismissing the dialog
			builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		return builder;
	}

	/** OnClickListener which just dismisses (closes) the dialog.
	 * Set it as a listener for cancel buttons. */
	public static DialogInterface.OnClickListener dismissDialog() {
		// A new listener is created on each call.
		return new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}};
	}
}
