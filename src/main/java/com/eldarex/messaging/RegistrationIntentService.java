/*
 * Runs on IntentService's worker thread and asks InstanceID for a push token using the app's
 * sender id. On success it writes the token and a true status flag together to private
 * preferences.
 */
package com.eldarex.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.eldarex.appmodel.AppConstants;
import com.google.android.gms.iid.InstanceID;
import com.cyleren.ffy.R;

/**
 * Registers the device for push messages and stores the registration id and its status, so the
 * splash starts this service only until a registration is stored.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The status goes to the file PreferenceStore.isRegistered reads.
        SharedPreferences prefs = getSharedPreferences("pref_time", MODE_PRIVATE);
        try {
            String token = InstanceID.getInstance(this).getToken(
                    getString(R.string.gcm_sender_id), "GCM");
            // commit writes synchronously, which is acceptable on this worker thread, and applies
            // both values as one change.
            prefs.edit()
                    .putString(AppConstants.StorageKeys.c2dmRegistrationIdKey, token)
                    .putBoolean(AppConstants.StorageKeys.c2dmRegistrationStatusKey, true)
                    .commit();
        } catch (Exception e) {
            // On failure nothing is written, so the stored id and status stay as they were.
            Log.i("cyleren", "registration failed", e);
        }
    }
}
