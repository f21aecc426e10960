/*
 * Shows one issue's cover, name and download state on the shelf, with a button that either
 * downloads that issue or opens it in ReaderActivity. The issue shown is the one whose id is saved
 * in PreferenceStore. When none is saved, it is the latest issue of the host's selected year, and
 * that id is then saved. The saved id is what the download click, and the reader's page and
 * thumbnail fragments, read back. setIssue lets other code swap the shown issue once the view
 * exists. The host must be both a ShelfActivity and a StatusListener.
 */
package com.eldarex.uicomponents.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FontCache;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.sync.IssueDownloadTask;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.cyleren.ffy.R;

import java.util.ArrayList;
import java.util.List;

public class LatestIssueFragment extends Fragment implements View.OnClickListener {

	public TextView dateText;
	public ImageView coverImage;
	public Button downloadButton;
	public String issuePath;
	FileManager storageInfo;
	public IssueRepository database;
	Context context;
	ShelfActivity shelf;
	DownloadInfo issue;
	public PreferenceStore session;
	List<String> names;
	private View rootView;
	RelativeLayout mainFrame;
	LinearLayout topTile, imageFrame;
	FrameLayout frameLayout; 
	public FragmentNavigator utils;
	StatusListener host;

	public DownloadInfo getIssue() {
		return issue;
	}

	/**
	 * Needs onCreateView to have run, since it writes to coverImage, dateText and downloadButton.
	 * A null issue is ignored, leaving the screen unchanged.
	 */
	public void setIssue(DownloadInfo issue) {
		
		if (issue != null) {
			this.issue = issue;

			// Falls back to the bundled cover image when no cover drawable exists for this id.
			Drawable drawable = storageInfo.getCoverDrawable(this.issue.getIssueId(), context);

			if (drawable != null) {
				coverImage.setImageDrawable(drawable);
			} else {
				coverImage.setImageResource(R.drawable.cover);
			}

			// Save this as the most recent issue viewed
			session.saveIssue(this.issue.getIssueId());

			// An empty issue name leaves dateText unchanged. It must not be null here.
			if (!issue.getIssueName().equals(""))
				dateText.setText(issue.getIssueName());

			// Only the status "COMPLETE" shows the downloaded state. Any other status shows
			// download-now.
			if (this.issue.getDownloadStatus().equals("COMPLETE"))
				downloadButton.setBackgroundResource(R.drawable.downloaded);
			else
				downloadButton.setBackgroundResource(R.drawable.download_now);
			// Made visible here because onCreateView hides the button when it had no issue to
			// show.
			downloadButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		// Both casts throw ClassCastException unless the host is a ShelfActivity that also
		// implements StatusListener.
		shelf = (ShelfActivity) activity;
		database = new IssueRepository(context);
		// A blank placeholder, so getIssue returns a non-null value even before setIssue is
		// called.
		issue = new DownloadInfo();
		storageInfo = new FileManager();
		session = new PreferenceStore(context);
		utils = new FragmentNavigator();
		names = new ArrayList<String>();
		host = (StatusListener) activity;

		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.latest_imageview:

			// Tapping the cover behaves like the download button, while that is shown.
			if (downloadButton.getVisibility() == View.VISIBLE)
				downloadButton.performClick();
			break;

		case R.id.bnDownload:
			String year = host.getSelectedYear();
			// The path comes from the saved issue id: id T gives <issues dir>T/T.txt. If
			// isValidPath rejects it, the issue is downloaded; otherwise the reader opens.
			issuePath = this.storageInfo.getIssuesDir(context)
					+ session.getIssue() + "/"
					+ session.getIssue() + ".txt";

			if (!storageInfo.isValidPath(issuePath)) {
				// The download runs on the thread-pool executor rather than the serial default, so
				// other AsyncTasks do not hold it up. With no network, only the alert is shown.
				if (storageInfo.isNetworkAvailable(shelf))
					new IssueDownloadTask(context, session.getIssue(), year)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
				utils.showAlert((FragmentActivity) context, context
						.getResources().getString(R.string.alert_internet),
						context.getResources().getString(
								R.string.alert_no_connection));

			} else {

				// The selected year is passed along, and the shelf activity is finished after the
				// reader starts.
				Intent intent = new Intent(context, ReaderActivity.class);
				intent.putExtra("ReaderType", "PDF");
				intent.putExtra("DownloadType", true);
				intent.putExtra("year", year);
				context.startActivity(intent);
				((ShelfActivity) context).finish();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_latest_issue, container,
				false);
		downloadButton = (Button) rootView.findViewById(R.id.bnDownload);
		dateText = (TextView) rootView.findViewById(R.id.tv_issuedate);
		mainFrame = (RelativeLayout) rootView.findViewById(R.id.rl_main_frame);
		imageFrame =(LinearLayout) rootView.findViewById(R.id.ll_imageframe);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.fl_latest_mainlayout);
		topTile = (LinearLayout) rootView.findViewById(R.id.ll_latest_toptile);
		coverImage = (ImageView) rootView.findViewById(R.id.latest_imageview);
		coverImage.setOnClickListener(this);
		dateText.setTypeface(FontCache.getTypeface(context,
				"font/RobotoCondensedLight.ttf"));
		DownloadInfo issueInfo;
		// Show the most recent issue viewed if one was saved
		if (!session.getIssue().equals("NONE"))
				issueInfo = this.database.getIssueById(session.getIssue());
		else
			issueInfo = this.database.getLatestIssueForYear(host.getSelectedYear());

		// A "NOT AVAILABLE" issue id is treated the same as no issue.
		if (issueInfo != null && !issueInfo.getIssueId().equals("NOT AVAILABLE")) {

			// Saving here means a fallback issue (the latest of the year) becomes the remembered
			// id that the download click and the reader fragments read.
			session.saveIssue(issueInfo.getIssueId());
			// Unlike setIssue, there is no fallback image on this path: a null drawable leaves the
			// ImageView empty.
			coverImage.setImageDrawable(storageInfo.getCoverDrawable(issueInfo.getIssueId(), context));
			if (!issueInfo.getIssueName().equals(""))
				this.dateText.setText(issueInfo.getIssueName());

			if (issueInfo.getDownloadStatus().equals("COMPLETE")) {
				this.downloadButton
						.setBackgroundResource(R.drawable.downloaded);
			} else {
				this.downloadButton
						.setBackgroundResource(R.drawable.download_now);
			}
		} else // No issue to show: default cover and hidden download button
		{
			coverImage.setImageResource(R.drawable.cover);
			downloadButton.setVisibility(View.INVISIBLE);
		}

		
		storageInfo = new FileManager();
		downloadButton.setOnClickListener(this);
		return rootView;
	}

	

	
	@Override
	public void onDestroyView() {
		// Clears the image and click listener before dropping the reference, cutting the view's
		// links back to this fragment.
		if(coverImage!=null){
			coverImage.setImageDrawable(null);
			coverImage.setOnClickListener(null);
			coverImage=null;
		}
		
		if(this.dateText!=null){
			this.dateText.setTypeface(null);
			this.dateText=null;
		}
		// A background drawable keeps a callback to its view, and clearing it lets the detached
		// views be collected. Both layouts need a background set, or getBackground returns null.
		frameLayout.getBackground().setCallback(null);
		topTile.getBackground().setCallback(null);
		frameLayout=null;

		rootView=null;
		
		super.onDestroyView();
	}
}
