/*
 * Pulls the issue catalogue from the web service and merges it into the local IssueRepository,
 * then asks the hosting screen to refresh. doInBackground encrypts the request fields, posts them
 * and hands the decrypted "result" to IssueListParser. A stored time of "0" selects a full parse;
 * any other time selects a delta of inserted, updated and deleted issues. The server's updated
 * time is saved only after every database call reports the full count, so a partial write keeps
 * the previous time. The Context must implement StatusListener.
 */
package com.eldarex.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.LoadingHelper;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.cache.IssueRepository;
import com.eldarex.crypto.AesCipher;
import com.eldarex.model.DownloadInfo;
import com.eldarex.network.issue.IssueListParser;
import com.eldarex.network.request.IssueUpdateRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class IssueListTask extends AsyncTask<String, String, Void> {
	public String secretKey="";
	Context context;
	public AesCipher crypto;

	String encodedClientId="", encodedUpdatedTime="", encodedVersion="", encodedAppVersion="",
			encodedSignature="",responseBody = "";

	public LoadingHelper loader;
	public StatusListener listener;

	PreferenceStore shelfPreferences;
	FileManager fileManager;
	IssueRepository issueDatabase;

	public IssueListTask(String updatedTime, Context context) {
		this.context = context;
		// The cast fails at construction time if the Context does not implement StatusListener.
		listener = (StatusListener) context;
		loader = new LoadingHelper();
		shelfPreferences = new PreferenceStore(context);
		fileManager = new FileManager();

		secretKey = fileManager.cleanedKey();
		encodedUpdatedTime = updatedTime;
		// Built from the plain client id, plain time and version before encryptParams encrypts
		// each of them.
		encodedSignature ="YOUR_CLIENT_ID"+ encodedUpdatedTime + "2.3.1";

		issueDatabase = new IssueRepository( this.context);
	}

	private void encryptParams() {
		crypto = new AesCipher();
		try {
			encodedClientId = crypto.encrypt("YOUR_CLIENT_ID", secretKey);
			encodedUpdatedTime = crypto.encrypt(encodedUpdatedTime, secretKey);
			encodedAppVersion = crypto.encrypt( "2.3.1", secretKey);
			encodedSignature = crypto.encrypt(encodedSignature, secretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		encryptParams();

		IssueUpdateRequest webservice = new IssueUpdateRequest("http://cms.publisher.example/ws/magazine_ws.php", encodedClientId,
				encodedUpdatedTime, encodedSignature, "cyleren", "getMagazineIssues", encodedAppVersion);
		try {
			// If the post throws, responseBody keeps its empty initial value. parseIssues then
			// fails on JSON parsing and only logs the error.
			responseBody = webservice.post(null, null);
		} catch (Exception overallExc) {
			if (loader != null)
				loader.dismissDialog();
			overallExc.printStackTrace();
		}
		parseIssues();
		return null;
	}
	
	
	private void parseIssues() {
		String downloadResult = "";
		crypto = new AesCipher();
		if (responseBody != null) {
			if (!responseBody.equals("exception")) {
				try {
					System.out.println("issueDetailsWS.afterGettingResponse()"
							+ responseBody);
					JSONObject json = new JSONObject(responseBody);
					byte[] key = secretKey.getBytes();
					downloadResult = json.getString("result");
					downloadResult = crypto.decrypt(downloadResult, secretKey,
							key);
					System.out.println("issueDetailsWS.afterGettingResponse()"
							+ downloadResult);
					ArrayList<DownloadInfo> issues;
					if (downloadResult != null) {

						IssueListParser magazineIssueParser = new IssueListParser();
						// "0" stands for no saved sync time, and triggers a full replace-style
						// parse instead of a delta.
						if (shelfPreferences.getTime().equals("0")) {
							issues = magazineIssueParser
									.parseIssues(downloadResult);
							if (issues != null) {
								int res = issueDatabase
										.insertOrUpdateIssues(issues);
								// For example, if 10 issues parse but only 9 are stored, the time
								// is not saved. An empty updated time from the parser also skips
								// the save.
								if (res == issues.size()
										&& !magazineIssueParser.getUpdatedTime()
												.equals(""))
									shelfPreferences.saveTime(magazineIssueParser
											.getUpdatedTime());
							}
						} else {
							magazineIssueParser.parseDelta(downloadResult);
							issues = magazineIssueParser.getInserted();
							
							ArrayList<DownloadInfo> updatedIssues = magazineIssueParser.getUpdated();
							ArrayList<DownloadInfo> deletedIssues = magazineIssueParser.getDeleted();
							// each database step runs only if the previous one stored every entry
							if (issues != null && updatedIssues != null && deletedIssues !=null
									&& issueDatabase.insertOrUpdateIssues(issues) == issues.size()
									&& issueDatabase.upsertIssues(updatedIssues) == updatedIssues.size()
									&& issueDatabase.deleteIssues(deletedIssues) == deletedIssues.size()
									&& !magazineIssueParser.getUpdatedTime().equals(""))
								shelfPreferences
										.saveTime(magazineIssueParser
												.getUpdatedTime());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * refreshShelf is called even when the fetch or parse failed, so the shelf redraws from
	 * whatever the repository already holds.
	 */
	protected void onPostExecute(Void result) {
		loader.dismissDialog();
		listener.refreshShelf();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
