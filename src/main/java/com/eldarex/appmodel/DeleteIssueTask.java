/*
 * Deletes one issue in the background behind a progress spinner. The background step moves the
 * issue's files to trash, sets its stored download status to "DOWNLOAD" and counts the issues
 * left. On completion it refreshes the list when issues remain, or leaves the trash screen when
 * none do, then logs a "Deleted" analytics event inside a session opened in onPreExecute.
 */
package com.eldarex.appmodel;

import android.content.Context;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.screens.TrashActivity;
import com.cyleren.ffy.R;

import java.util.HashMap;

public class DeleteIssueTask extends AsyncTask<String, Void, Void>{

	FileManager storage;
	IssueRepository database;
	Context context;
	LoadingHelper loader;
	DownloadInfo issue;
	PreferenceStore prefs;
	String issueName;
	String fromDate,issueId;
	int remainingCount=0;
	public static String flurryApiKey;
	HashMap<String, String> flurryParams;

	
	/**
	 * Looks up the current issue id from preferences here, so fromDate and issueName describe that
	 * issue even if execute is given a different id.
	 */
	public DeleteIssueTask(Context context) {
		this.context=context;
		storage= new FileManager();
		database= new IssueRepository(context);
		loader= new LoadingHelper();
		issue=new DownloadInfo();
		prefs =new PreferenceStore(context);
		issue=database.getIssueById(prefs.getIssue());
		fromDate=issue.getFromDate();
		issueName=issue.getIssueName();
		flurryApiKey=context.getResources().getString(R.string.flurry_api);
		flurryParams=new HashMap<String, String>();
	}

	@Override
	protected Void doInBackground(String... issueId) {
		
		// A null or empty id skips all work and leaves remainingCount at 0, so completion leaves the
		// screen.
		if(issueId[0]!=null&&!issueId[0].equals("")){
			this.issueId=issueId[0];
			// The status reset happens only when moveToTrash reports success; the remaining count
			// is taken either way.
			if(storage.moveToTrash(issueId[0], context)){
				DownloadInfo downloadItem = new DownloadInfo();
    	    	downloadItem.setDownloadStatus("DOWNLOAD");
    	    	downloadItem.setIssueId(issueId[0]);
    	    	database.saveDownloadStatus(downloadItem);
			}
			remainingCount=storage.loadIssues(context).size();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onDeleteComplete(result);
	}
	
	

	@Override
	protected void onCancelled() {
		loader.dismissDialog();
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		loader.showDialog(context);
		FlurryAgent.onStartSession(context, flurryApiKey);
		super.onPreExecute();
	}
	
	protected void onDeleteComplete(Void result) {
		loader.dismissDialog();
		// With no issues left the context is cast to TrashActivity, so this task must be created
		// from that screen.
		if (remainingCount != 0)
			storage.refreshIssues(context);
		else
			((TrashActivity) context).onBackPressed();
		String issueDate = storage.extractDatePart(fromDate, 3);
		issueDate = this.issueName + issueDate;
		flurryParams.put("IssueName", "FactsForYou");
		flurryParams.put("IssueDate", issueDate);
		FlurryAgent.logEvent("Deleted", flurryParams);
		FlurryAgent.onEndSession(context);
		super.onPostExecute(result);
	}

}
