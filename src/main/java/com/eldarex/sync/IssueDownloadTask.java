/*
 * Fetches one issue's content in the background and opens the reader once it is stored. The
 * constructor encrypts the request fields with the key from FileManager.cleanedKey. doInBackground
 * posts them, and parseResponse decrypts the "result" field: on success it writes the decrypted
 * JSON as the issue's text file, otherwise it publishes an error message that onProgressUpdate
 * shows as an alert. onPostExecute hides the loading dialog and opens ReaderActivity only if that
 * file exists and ContentLoader finds PDF paths for the issue. The Context must be a
 * FragmentActivity, and a ShelfActivity for openReader.
 */
package com.eldarex.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.LoadingHelper;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.cache.IssueRepository;
import com.eldarex.crypto.AesCipher;
import com.eldarex.data.trash.ContentLoader;
import com.eldarex.network.request.IssueDetailRequest;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.cyleren.ffy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueDownloadTask extends AsyncTask<String, String, Void> {
	

	public Context context;
	public AesCipher crypto;
	public String secretKey="";

	JSONObject json;
	String responseBody = "", clientId = "", issueId="", appVersion= "", 
			signature="",serviceName="", methodName="", issueFolder="", 
			reserved="";
	String year="";
	
	FragmentNavigator dialogs;
	FileManager fileManager;
	ContentLoader contentLoader;
	IssueRepository repository;
	PreferenceStore preferences;
	public LoadingHelper loader;
	

	public IssueDownloadTask(Context context, String issueID, String year) {
		this.context = context;
		
		fileManager = new FileManager();
		contentLoader = new ContentLoader();
		dialogs = new FragmentNavigator();
		loader = new LoadingHelper();
		
		secretKey = fileManager.cleanedKey();
		clientId = "YOUR_CLIENT_ID";
		issueId = issueID;
		appVersion = "2.3.1";
		serviceName = "cyleren";
		methodName = "getJsonData";
		// The signature is joined from the plain values before encryptParams replaces each field
		// with its encrypted form.
		signature = clientId + issueId + appVersion;
		// issueFolder keeps the plain id, because issueId is encrypted next; the folder and file
		// names use this copy.
		issueFolder = issueID;
		
		encryptParams();

		repository = new IssueRepository( context);
		preferences = new PreferenceStore(context);
		
		this.year = year;
	}
	

	/**
	 * Any exception stops the sequence, so fields after the failing one keep their earlier values.
	 */
	private void encryptParams() {
		crypto = new AesCipher();
		try {
			clientId = crypto.encrypt(clientId, secretKey);
			issueId = crypto.encrypt(issueId, secretKey);
			appVersion = crypto.encrypt(appVersion, secretKey);
			signature = crypto.encrypt(signature, secretKey);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Void doInBackground(String... params) {
		IssueDetailRequest webservice = new IssueDetailRequest("http://cms.publisher.example/ws/magazine_ws.php", clientId, issueId, appVersion, signature, serviceName, methodName);

		// A response of the literal "exception" marks a failed request; parseResponse and
		// onPostExecute both skip their work for it.
		responseBody = webservice.post(null, null);
		
		parseResponse();

		return null;
	}

	

	@Override
	protected void onPreExecute() {
		loader.showDialog(context);
		super.onPreExecute();
	}
	

	@Override
	protected void onProgressUpdate(String... values) {
		showError(values);
		super.onProgressUpdate(values);
	}

	/**
	 * The file check means a reader opens only when the issue text is on disk. That includes a
	 * file left by an earlier download, because writeIssueFile never overwrites.
	 */
	protected void onPostExecute(Void result) {
		String issueFile = fileManager.getIssuesDir(context) + issueFolder
				+ "/" + issueFolder + ".txt";
		loader.dismissDialog();
		if (!responseBody.equals("exception")
				&& fileManager.isValidPath(issueFile)) {
			if (contentLoader.loadPdfPaths(issueFolder, context).size() != 0)
				openReader();
			else
				dialogs.showAlert((FragmentActivity) context, context
						.getResources().getString(R.string.alert_warning),
						context.getResources().getString(
								R.string.alert_no_file_content));
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/*--------------------------------------------------------------
	 * Parsing the response and saving the issue data
	 --------------------------------------------------------------*/

	private void parseResponse() {
		String downloadResult = "";
		crypto = new AesCipher();
		if (!responseBody.equals("exception") && responseBody != null) {
			try {
				json = new JSONObject(responseBody);
				downloadResult = json.getString("result");
				byte[] downloadBytes = secretKey.getBytes();

				downloadResult = crypto.decrypt(downloadResult, secretKey,
						downloadBytes);

				JSONArray jsonArray = new JSONArray(downloadResult);
				JSONObject json = jsonArray.getJSONObject(0);

				if (json.getString("message").equals("success"))
					fileManager.writeIssueFile(issueFolder, downloadResult, context);
				else if (json.getString("resCode").equals("ER002")
						&& json.getString("message") != null) {
					publishProgress(json.getString("message"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while parsing, decrypting or writing shows the generic
				// download-failed alert.
				publishProgress(context.getResources().getString(
						R.string.alert_download_failed));
			}
		}
	}

	/**
	 * ShelfActivity is closed after the reader starts, and an IllegalStateException here is
	 * ignored.
	 */
	private void openReader() {
		try {
	        Intent intent=new Intent(context,ReaderActivity.class);
	        intent.putExtra("ReaderType","PDF");
	        intent.putExtra("DownloadType",true);
	        intent.putExtra("year", year);
			context.startActivity(intent);
			((ShelfActivity) context).finish();
		} catch (IllegalStateException ise) {
		}
	}
	/**
	 * Only the first published value is shown.
	 */
	private void showError(String[] values) {
		dialogs.showAlert((FragmentActivity) context, context.getResources()
				.getString(R.string.alert_warning), values[0]);

	}

}
