/*
 * Dialog with username and password fields. The login button runs a LoginTask with the entered
 * text and the issue's from date, and the task reports back through this StatusListener. The host
 * activity must implement VideoSource, because onCreateView casts it.
 */
package com.eldarex.uicomponents.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.eldarex.appmodel.AppConstants.SettingKeys;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.data.LoginTask;
import com.eldarex.host.VideoSource;
import com.cyleren.ffy.R;

/**
 * Asks for the subscription account of the issue being read. A successful check stores the login
 * flag for the issue; the sign-up link opens the issue's sign-up page in the web fragment.
 */
public class LoginDialog extends DialogFragment implements StatusListener {

	EditText usernameText;
	EditText passwordText;
	PreferenceStore session;
	VideoSource host;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before the dialog's content is set, which is why it comes first.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.dialog_login, container, false);
		session = new PreferenceStore(getActivity());
		host = (VideoSource) getActivity();
		usernameText = (EditText) rootView.findViewById(R.id.et_login_username);
		passwordText = (EditText) rootView.findViewById(R.id.et_login_password);
		rootView.findViewById(R.id.b_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are read when the button is tapped, so the latest text is sent.
				new LoginTask(getActivity(), LoginDialog.this,
						usernameText.getText().toString(),
						passwordText.getText().toString(),
						host.getDownloadInfo().getFromDate()).execute();
			}
		});
		rootView.findViewById(R.id.tv_login_signup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sign-up address is stored on the host before the fragment is replaced, so
				// the web fragment shown next can read it.
				host.setVideoUri(Uri.parse(host.getDownloadInfo().getSignUpUrl()));
				new FragmentNavigator().replaceFragment(getActivity(), SettingKeys.webviewKey);
				dismiss();
			}
		});
		return rootView;
	}

	@Override
	public void onLoginSucceeded() {
		session.saveFlag(true, session.getIssue());
		dismiss();
	}

	/**
	 * The shelf-related callbacks do nothing here, and getSelectedYear answers with an empty
	 * string.
	 */
	@Override
	public void setSelectedYear(String year) {
	}

	@Override
	public void refreshShelf() {
	}

	@Override
	public String getSelectedYear() {
		return "";
	}
}
