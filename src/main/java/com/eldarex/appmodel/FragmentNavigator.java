/*
 * Works the activity's support FragmentManager: it looks fragments up by tag, removes, attaches
 * and detaches them, places one of five content fragments in its container by key, shows one of
 * three dialog fragments by key, and pops a plain OK alert. Each key doubles as the fragment's
 * tag, so later lookups, removals and replacements find it by that same key. The transaction and
 * fragment fields are scratch slots that hold only the latest call's values.
 */
package com.eldarex.appmodel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.eldarex.uicomponents.dialogs.LoginDialog;
import com.eldarex.uicomponents.dialogs.MenuDialog;
import com.eldarex.uicomponents.dialogs.YearSelectorDialog;
import com.eldarex.uicomponents.detail.CompleteIssueFragment;
import com.eldarex.uicomponents.detail.LatestIssueFragment;
import com.eldarex.uicomponents.detail.PdfReaderFragment;
import com.eldarex.uicomponents.detail.ThumbnailFragment;
import com.eldarex.uicomponents.detail.WebViewFragment;
import com.cyleren.ffy.R;

public class FragmentNavigator {

	Fragment currentFragment;
	FragmentTransaction transaction;
	FragmentManager fragmentManager;
	Fragment fragment;
	DialogFragment dialogFragment;
	public AlertDialog alertDialog;

	/**
	 * A removal is committed only when a fragment with that tag exists; otherwise the begun
	 * transaction is never committed.
	 */
	public void removeFragment(FragmentActivity activity, String currentKey) {
		currentFragment = activity.getSupportFragmentManager().findFragmentByTag(currentKey);
		transaction = activity.getSupportFragmentManager().beginTransaction();

		if (currentFragment != null) {
			transaction.remove(currentFragment);
			transaction.commit();
		}

	}

	/**
	 * A missing tag still commits an empty transaction; detachFragment behaves the same way.
	 */
	public void attachFragment(String fragmentKey, FragmentActivity activity) {
		transaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentManager = activity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		Fragment fragment = findFragment(activity, fragmentKey);
		if (fragment != null)
			transaction.attach(fragment);
		transaction.commit();
	}

	public void detachFragment(String fragmentKey, FragmentActivity activity) {
		transaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentManager = activity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		Fragment fragment = findFragment(activity, fragmentKey);
		if (fragment != null)
			transaction.detach(fragment);
		transaction.commit();
	}
	
	/**
	 * Returns the fragment tagged with the key, or null, and also leaves it in currentFragment.
	 */
	public Fragment findFragment(FragmentActivity activity, String currentKey) {
		currentFragment = null;
		currentFragment = activity.getSupportFragmentManager().findFragmentByTag(currentKey);
		if (currentFragment == null)
			return null;
		return currentFragment;
	}

	/**
	 * Any fragment already under the key is removed first, in its own committed transaction, so
	 * the new one doesn't sit beside an old copy with the same tag. gridKey goes to issues_grid,
	 * currentKey to issues_latest, and pdfKey, thumbKey and webviewKey all go to rl_shelf_full.
	 * Any other key commits an empty transaction after the removal.
	 */
	public void replaceFragment(FragmentActivity activity, String fragmentKey) {
		removeFragment(activity, fragmentKey);
		fragment = null;
		transaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentManager = activity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		if (fragmentKey.equals(AppConstants.SettingKeys.gridKey)) {
			fragment = new CompleteIssueFragment();
			transaction.add(R.id.issues_grid, fragment, fragmentKey);
		} else if (fragmentKey.equals(AppConstants.SettingKeys.currentKey)) {
			fragment = new LatestIssueFragment();
			transaction.add(R.id.issues_latest, fragment, fragmentKey);
		} else if (fragmentKey.equals(AppConstants.SettingKeys.pdfKey)) {
			fragment = new PdfReaderFragment();
			transaction.add(R.id.rl_shelf_full, fragment, fragmentKey);
		} else if (fragmentKey.equals(AppConstants.SettingKeys.thumbKey)) {
			fragment = new ThumbnailFragment();
			transaction.add(R.id.rl_shelf_full, fragment, fragmentKey);
		} else if (fragmentKey.equals(AppConstants.SettingKeys.webviewKey)) {
			fragment = new WebViewFragment();
			transaction.add(R.id.rl_shelf_full, fragment, fragmentKey);
		}

		transaction.commit();
	}

	/**
	 * The key also serves as the dialog's tag. An unrecognised key removes any fragment
	 * with that tag but shows nothing.
	 */
	public void showDialogFragment(FragmentActivity activity, String dialogKey) {
		removeFragment(activity, dialogKey);
		dialogFragment = null;
		transaction = activity.getSupportFragmentManager().beginTransaction();

		if (dialogKey.equals(AppConstants.SettingKeys.settingsPrefName)) {
			dialogFragment = new MenuDialog();
		} else if (dialogKey.equals(AppConstants.SettingKeys.yearSelectionKey)) {
			dialogFragment = new YearSelectorDialog();
		} else if (dialogKey.equals(AppConstants.SettingKeys.loginKey)) {
			dialogFragment = new LoginDialog();
		}

		// DialogFragment.show adds the dialog through this transaction and commits it.
		if (dialogFragment != null)
			dialogFragment.show(transaction, dialogKey);
	}

	public void showAlert(FragmentActivity activity, String title,
			String message) {

		// The dialog is kept in the public alertDialog field, and the OK button dismisses whatever
		// that field holds at click time.
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

}
