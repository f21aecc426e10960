/*
 * Holds mutable static state that the whole app reads and writes: status flags, a retry counter, a
 * screen-size label, a cached key string, and two nested groups of preference file names and keys.
 * None of the fields is final, so any class can reassign them and every reader sees the last
 * write.
 */
package com.eldarex.appmodel;

/*
 * Application-wide flags and preference key constants
 */
public class AppConstants {
	
	public static boolean isDebug=false;
	
	public static boolean isDownloading = false;
	public static boolean isSyncing = false;
	public static boolean isReading = false;
	public static boolean isOffline = false;

	public static String STATUS_OK = "OK";
	public static String STATUS_NOT_OK = "Not OK";
	
	public static int retryCount =0;
	
	public static String screenSize = "NONE";

	/**
	 * FileManager.cleanedKey strips characters from this value and stores the result back here, so
	 * its content changes after that call.
	 */
	public static String cachedKey="";
	
	/**
	 * Key names used with the "variables" preference file, kept apart from the "settings" keys
	 * below.
	 */
	public static class StorageKeys {
		
		public static String variablesPrefName="variables";
		public static String currentIssueIdKey="current_issue_id";
		public static String memoryKey="memory";
		public static String memoryValueKey="memoryvalue";
		public static String c2dmRegistrationIdKey="c2dm_registration_id";
		public static String loginVerificationKey="loginverification";
		public static String c2dmRegistrationStatusKey = "c2dm_registration_status";
	}

	public static class SettingKeys {

		public static String settingsPrefName="settings";
		public static String yearSelectionKey="yearsel";
		public static String gridKey="grid";
		public static String currentKey="current";
		public static String pdfKey="pdfkey";
		public static String thumbKey="thumb";
		public static String loginKey="login";
		public static String webviewKey="webview";

	}

}
