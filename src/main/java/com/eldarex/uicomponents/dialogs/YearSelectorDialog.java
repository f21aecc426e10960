/*
 * Shows the stored years as a plain list dialog. A tap passes the chosen year to the host activity
 * and has it rebuild its shelf, so the host activity has to implement StatusListener.
 */
package com.eldarex.uicomponents.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.cache.IssueRepository;

import java.util.List;

/**
 * Lists the stored years, newest first. A pick becomes the shelf's year and the shelf is rebuilt.
 */
public class YearSelectorDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Years are read once, when the dialog is built. The tapped index maps back into this same
		// list, because the array shown is made from it in the same order.
		final List<String> years = new IssueRepository(getActivity()).getAllYears();
		// This cast throws ClassCastException if the host activity is not a StatusListener.
		final StatusListener shelf = (StatusListener) getActivity();
		return new AlertDialog.Builder(getActivity())
				.setItems(years.toArray(new String[years.size()]),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The year is set before the rebuild so that refreshShelf sees the
								// new choice.
								shelf.setSelectedYear(years.get(which));
								shelf.refreshShelf();
							}
						}).create();
	}
}
