/*
 * Wraps four private SharedPreferences files: one for a time string and registration status, one
 * for the current issue id, one for a memory class and one for named boolean flags. Each getter
 * returns a fixed default when nothing is saved. Each save writes synchronously with commit() and
 * returns true whatever commit reports.
 */
package com.eldarex.appmodel;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	SharedPreferences timePrefs;
	SharedPreferences memoryPrefs;
	SharedPreferences flagPrefs;
	SharedPreferences appPrefs;
	Context context;
	SharedPreferences.Editor timeEditor;
	SharedPreferences.Editor memoryEditor;
	SharedPreferences.Editor flagEditor;
	SharedPreferences.Editor appEditor;

	public PreferenceStore(Context context) {
		this.context=context;
		timePrefs = context.getSharedPreferences("pref_time",
				Context.MODE_PRIVATE);
		appPrefs = context.getSharedPreferences(AppConstants.StorageKeys.variablesPrefName,
				Context.MODE_PRIVATE);
		memoryPrefs = context.getSharedPreferences(AppConstants.StorageKeys.memoryKey,
				Context.MODE_PRIVATE);
		flagPrefs = context.getSharedPreferences(AppConstants.StorageKeys.loginVerificationKey,
				Context.MODE_PRIVATE);
	}

	public int getMemoryClass(){
		return memoryPrefs.getInt(AppConstants.StorageKeys.memoryValueKey, 0);
	}

	/**
	 * Returns the string "0" until saveTime has stored a value.
	 */
	public String getTime() {
		return timePrefs.getString("time", "0");
	}

	public boolean saveMemoryClass(int value){
		memoryEditor = memoryPrefs.edit();
		memoryEditor.putInt(AppConstants.StorageKeys.memoryValueKey, value);
		memoryEditor.commit();
		return true;
	}
	
	public boolean saveTime(String timeValue) {
		timeEditor = timePrefs.edit();
		timeEditor.putString("time", timeValue);
		timeEditor.commit();
		return true;

	}
	
	/**
	 * The flag argument is the preference key, so any number of named flags share one file and
	 * read back false until set.
	 */
	public boolean saveFlag(boolean isSet, String flag){
		flagEditor=flagPrefs.edit();
		flagEditor.putBoolean(flag, isSet);
		flagEditor.commit();
		return true;
	}

	/**
	 * Returns "NONE" when no id is saved or after clearIssue, and DeleteIssueTask passes this
	 * value to getIssueById.
	 */
	public String getIssue(){
		return appPrefs.getString(AppConstants.StorageKeys.currentIssueIdKey, "NONE");
	}

	public boolean saveIssue(String issueString){
		appEditor=appPrefs.edit();
		appEditor.putString(AppConstants.StorageKeys.currentIssueIdKey, issueString);
		appEditor.commit();
		return true;
	}
	
	public boolean clearIssue(){
		appEditor=appPrefs.edit();
		appEditor.remove(AppConstants.StorageKeys.currentIssueIdKey);
		appEditor.commit();
		return true;
	}
	
	public boolean getFlag(String flag){
		return flagPrefs.getBoolean(flag, false);
	}
	
	/**
	 * Read from the time preferences file, not the flag file.
	 */
	public boolean isRegistered() {
		return timePrefs.getBoolean(AppConstants.StorageKeys.c2dmRegistrationStatusKey, false);
	}

}
