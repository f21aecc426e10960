/*
 * Shows a grid of every issue for the year the host activity has selected, using IssueRepository
 * with no month filter and ShelfGridAdapter for the cells. onAttach creates the repository and
 * reads the host as a StatusListener, and onCreateView relies on both. onDestroyView recycles the
 * adapter's covers and drops the view references.
 */
package com.eldarex.uicomponents.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.adapter.ShelfGridAdapter;
import com.cyleren.ffy.R;

import java.util.ArrayList;

public class CompleteIssueFragment extends Fragment {

	public GridView issuesGrid;
	public ArrayList<DownloadInfo> issues = new ArrayList<DownloadInfo>();
	public ShelfGridAdapter adapter;
	Context context;
	FileManager storageInfo;
	IssueRepository issueDatabase;
	Activity activity;
	private View rootView;
	StatusListener host;
	LinearLayout container;
	
	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		this.activity = activity;
		super.onAttach(activity);
		storageInfo = new FileManager();
		issueDatabase = new IssueRepository(this.context);
		// The host activity must implement StatusListener, or this cast throws ClassCastException
		// during attach.
		host = (StatusListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_complete_issue, container, false);
		issuesGrid = (GridView) rootView.findViewById(R.id.gv_issues);
		this.container = (LinearLayout) rootView.findViewById(R.id.ll_complete_issue);
		String year = host.getSelectedYear();
		// A null month asks the repository for the whole year. The returned list is kept in issues
		// and also handed to the adapter.
		issues = issueDatabase.getIssuesByYearAndMonth(year,null);
		adapter = new ShelfGridAdapter(activity, issues);
		issuesGrid.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Covers are recycled before the adapter is dropped. A later onDestroyView finds the
		// adapter null and skips this step.
		if(adapter != null)
		{
			adapter.recycleCovers();
			adapter = null;
		}
		rootView=null;
		context=null;
		System.gc();
		
	}
}
