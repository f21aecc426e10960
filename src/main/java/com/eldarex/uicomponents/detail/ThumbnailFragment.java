/*
 * Shows a horizontal strip of page thumbnails for the saved issue, with previous and next buttons,
 * and drives PdfReaderFragment's pager from them. A tapped thumbnail jumps to its index, and the
 * buttons step from PdfPagerAdapter.currentPosition. The reader is looked up under pdfKey on every
 * click, so these taps do nothing while it is absent. In the other direction, PdfReaderFragment
 * refreshes thumbAdapter on page changes. The strip view is static, and DrawableCache.drawables is
 * replaced for each created view and cleared on detach.
 */
package com.eldarex.uicomponents.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.AppConstants.SettingKeys;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.cache.DrawableCache;
import com.eldarex.data.trash.ContentLoader;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.pdfreader.PdfPagerAdapter;
import com.eldarex.uicomponents.thumbreader.HorizontalListView;
import com.eldarex.uicomponents.thumbreader.ThumbAdapter;
import com.cyleren.ffy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ThumbnailFragment extends Fragment implements View.OnClickListener {
	public ImageView previousIcon;
	public ImageView nextIcon;
	public RelativeLayout previousButton;
	public RelativeLayout nextButton;
	public IssueRepository database;
	public DownloadInfo issue;
	RelativeLayout thumbBar;
	Context context;
	Activity activity;
	List<String> thumbPaths;
	ContentLoader pageLoader;
	public ThumbAdapter thumbAdapter ;
	private View rootView;
	FragmentNavigator utils;
	PreferenceStore session;
	/**
	 * Static, so it is shared across instances. onAttach sets a placeholder list view, which
	 * onCreateView replaces with the inflated one.
	 */
	public static HorizontalListView thumbList;
	public static boolean thumbsShown=false;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context =activity;
		thumbPaths = new ArrayList<String>();
		issue = new DownloadInfo();
		utils = new FragmentNavigator();
		pageLoader = new ContentLoader();
		session = new PreferenceStore(this.context);
		database = new IssueRepository(context);
		thumbList = new HorizontalListView(this.activity, null);
		
	}

	@Override
	public void onClick(View view) {

		// Looked up before the switch. Without a reader, neither button moves a page, though next
		// can still show the dialog.
		PdfReaderFragment fragment = (PdfReaderFragment) utils
				.findFragment((FragmentActivity) activity, SettingKeys.pdfKey);

		switch (view.getId()) {
		case R.id.rl_previous:
			if (fragment != null) {

				// At page 0 this asks for -1. ViewPager clamps the index into range, so the pager
				// stays on the first page.
				fragment.pager.setCurrentItem(
						PdfPagerAdapter.currentPosition - 1, false);

			}
			break;
		case R.id.rl_next:
			// Only for an issue with a non-empty id: if the saved issue's flag is false while
			// offline, the login dialog opens. The page still advances afterwards.
			if (issue != null && !issue.getIssueId().equals("")) {
				if(!session.getFlag(session.getIssue())&& AppConstants.isOffline)
					utils.showDialogFragment((FragmentActivity)context, SettingKeys.loginKey);
			}

			if (fragment != null) {
				fragment.pager.setCurrentItem(
						PdfPagerAdapter.currentPosition + 1, false);

			}
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		thumbPaths = pageLoader.loadPdfPaths(session.getIssue(),context);
		// With a null path list nothing is inflated, and the method returns rootView as is, which
		// is null on first creation and after onDestroyView.
		if (thumbPaths != null) {

			rootView = inflater.inflate(R.layout.fragment_thumb_reader, container,
					false);
			thumbList = (HorizontalListView) rootView
					.findViewById(R.id.hlv_reader_thumb);
			previousIcon = (ImageView) rootView.findViewById(R.id.previous);
			nextIcon = (ImageView) rootView.findViewById(R.id.next);
			previousButton = (RelativeLayout) rootView
					.findViewById(R.id.rl_previous);
			nextButton = (RelativeLayout) rootView.findViewById(R.id.rl_next);
			thumbBar = (RelativeLayout)rootView.findViewById(R.id.rel_thumb);
			thumbBar.setOnClickListener(this);
			// The icons are not clickable, so taps reach the enclosing RelativeLayouts that hold
			// the listeners.
			previousIcon.setClickable(false);
			nextIcon.setClickable(false);
			previousButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			// Raises this child above its siblings in drawing order.
			rootView.findViewById(R.id.fragment_thumb).bringToFront();
			issue = this.database.getIssueById(session.getIssue());
			// A fresh map for each created view. onDetach clears whatever map is current.
			DrawableCache.drawables = new ConcurrentHashMap<String, Drawable>();
			thumbAdapter = new ThumbAdapter(this.activity, thumbPaths);
			thumbList.attachAdapter(thumbAdapter);
			thumbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					PdfReaderFragment fragment = (PdfReaderFragment) utils
							.findFragment((FragmentActivity) activity, SettingKeys.pdfKey);

					if (fragment != null) {
						// Jumps straight to the tapped index without a scroll animation.
						fragment.pager.setCurrentItem(position, false);						
				}			
				}
			});

		}
		
		return rootView;
	}

	 @Override
	public void onDestroyView() {
		// The static thumbList is nulled here too, so any code reading it after this sees null
		// until the next onCreateView.
		if(rootView!=null)
			rootView=null;
		if(thumbList!=null)
			thumbList=null;
		if(thumbAdapter!=null)
			thumbAdapter=null;
		if(thumbPaths!=null)
			thumbPaths.clear();
		super.onDestroyView();
		System.gc();
	}

	@Override
	public void onDetach() {
		
		super.onDetach();
		
		// The static cache is cleared only when the fragment detaches, not when only its view is
		// destroyed.
		if (DrawableCache.drawables != null)
			DrawableCache.drawables.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

}
