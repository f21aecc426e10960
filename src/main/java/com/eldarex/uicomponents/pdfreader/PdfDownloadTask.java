/*
 * Works through the issue's page paths in the background: each page missing from the issue folder
 * is fetched over HTTP and written there. Every page stored this way triggers a progress call,
 * which refreshes the reader's pager and thumbnail adapters on the main thread. The result is true
 * only if no page failed and the task was not cancelled. Only then does onPostExecute save a
 * COMPLETE download record for the issue and log one analytics event. The issue id comes in as the
 * first execute argument and is kept for onPostExecute.
 */
package com.eldarex.uicomponents.pdfreader;

import android.os.AsyncTask;

import com.eldarex.appmodel.AppConstants.SettingKeys;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.StreamUtil;
import com.eldarex.cache.IssueRepository;
import com.eldarex.data.trash.ContentLoader;
import com.eldarex.model.DownloadInfo;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.uicomponents.detail.PdfReaderFragment;
import com.eldarex.uicomponents.detail.ThumbnailFragment;
import com.flurry.android.FlurryAgent;
import com.cyleren.ffy.R;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the page files of an issue that are not stored yet, refreshing the pager and the strip
 * as pages arrive. Once every page is stored the issue is marked downloaded and the download is
 * logged.
 */
public class PdfDownloadTask extends AsyncTask<String, Integer, Boolean> {

	ReaderActivity activity;
	String issueName;
	String datePart;
	String issueId;
	FileManager storage = new FileManager();
	FragmentNavigator navigator = new FragmentNavigator();

	public PdfDownloadTask(ReaderActivity activity, String issueName, String datePart) {
		this.activity = activity;
		this.issueName = issueName;
		this.datePart = datePart;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Set on the background thread. AsyncTask runs onPostExecute after this method returns,
		// which is where it is read again.
		issueId = params[0];
		List<String> pages = new ContentLoader().loadPdfPaths(issueId, activity);
		// With no page list nothing can be checked, so the issue is not marked downloaded.
		if (pages == null)
			return false;
		String issueFolder = storage.getIssuesDir(activity) + issueId + "/";
		boolean complete = true;
		for (int i = 0; i < pages.size() && !isCancelled(); i++) {
			String file = issueFolder + storage.getFileName(pages.get(i));
			// Stored pages are skipped, so running the task again fetches only what is still
			// missing.
			if (storage.isValidPath(file))
				continue;
			try {
				InputStream in = new URL("http://cms.example" + pages.get(i)).openStream();
				byte[] bytes = new StreamUtil().readStreamBytes(in);
				in.close();
				storage.writeBytes(file, bytes);
				// The index is only a signal. onProgressUpdate ignores it and refreshes both
				// adapters whole, which redraws any page whose file has just appeared.
				publishProgress(i);
			} catch (Exception e) {
				e.printStackTrace();
				// One failed page does not stop the loop: the other pages are still tried, but the
				// issue is not counted as complete.
				complete = false;
			}
		}
		// A cancelled task returns false; AsyncTask then calls onCancelled rather than
		// onPostExecute.
		return complete && !isCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... pages) {
		// Either fragment may be absent or may not have its adapter yet, so each is refreshed only
		// when present.
		PdfReaderFragment reader = (PdfReaderFragment) navigator.findFragment(activity,
				SettingKeys.pdfKey);
		if (reader != null && reader.pageAdapter != null)
			reader.pageAdapter.notifyDataSetChanged();
		ThumbnailFragment strip = (ThumbnailFragment) navigator.findFragment(activity,
				SettingKeys.thumbKey);
		if (strip != null && strip.thumbAdapter != null)
			strip.thumbAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Boolean complete) {
		if (!complete)
			return;
		DownloadInfo downloaded = new DownloadInfo();
		downloaded.setIssueId(issueId);
		downloaded.setDownloadStatus("COMPLETE");
		new IssueRepository(activity).saveDownloadStatus(downloaded);
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("IssueName", activity.getString(R.string.app_name));
		flurryParams.put("IssueDate", issueName + datePart);
		// The analytics session is opened and closed around this single event.
		FlurryAgent.onStartSession(activity, activity.getString(R.string.flurry_api));
		FlurryAgent.logEvent("Downloaded", flurryParams);
		FlurryAgent.onEndSession(activity);
	}
}
