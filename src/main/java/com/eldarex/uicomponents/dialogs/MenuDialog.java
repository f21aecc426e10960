/*
 * AlertDialog whose rows come from MenuAdapter. A tap passes the row index to onItemSelected,
 * which acts through the host activity: it starts another screen, opens the store page, shows an
 * alert or presses back.
 */
package com.eldarex.uicomponents.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.screens.TrashActivity;
import com.eldarex.uicomponents.adapter.MenuAdapter;
import com.cyleren.ffy.R;

/**
 * Settings menu of the shelf, one row per MenuAdapter entry: Trash Content, Rate app, About Us
 * and Exit.
 */
public class MenuDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setAdapter(new MenuAdapter(getActivity()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onItemSelected(which);
							}
						}).create();
	}

	void onItemSelected(int position) {
		FragmentActivity activity = getActivity();
		// Positions must match MenuAdapter's row order; any index outside 0 to 3 does nothing.
		switch (position) {
		case 0:
			// The trash screen returns to a new shelf with this year, so the shelf closes.
			Intent intent = new Intent(activity, TrashActivity.class);
			// The activity is cast to StatusListener, so this menu works only from an activity
			// that implements it.
			intent.putExtra("year", ((StatusListener) activity).getSelectedYear());
			activity.startActivity(intent);
			activity.finish();
			break;
		case 1:
			// The market scheme opens this app's store page; if no app handles it, startActivity
			// throws ActivityNotFoundException.
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
			break;
		case 2:
			new FragmentNavigator().showAlert(activity,
					activity.getString(R.string.about_title),
					activity.getString(R.string.about_text));
			break;
		case 3:
			// Exit is the activity's own back behaviour, so whatever back does there happens here.
			activity.onBackPressed();
			break;
		}
	}
}
