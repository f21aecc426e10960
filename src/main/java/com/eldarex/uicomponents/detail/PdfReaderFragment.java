/*
 * Pages through the PDF files of the issue whose id is saved in PreferenceStore, using a
 * NonSwipeableViewPager backed by PdfPagerAdapter. When attached, it also sets
 * AppConstants.retryCount from the device's total memory. Page selection and scroll-state changes
 * look up ThumbnailFragment under thumbKey and refresh its adapter, keeping that strip in step
 * with the pager. Page objects and bitmaps live in static maps on PdfPagerAdapter, which
 * onDestroyView releases and empties.
 */
package com.eldarex.uicomponents.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.AppConstants.SettingKeys;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.data.trash.ContentLoader;
import com.eldarex.uicomponents.pdfreader.NonSwipeableViewPager;
import com.eldarex.uicomponents.pdfreader.PdfPagerAdapter;
import com.cyleren.ffy.R;

import java.util.ArrayList;
import java.util.List;

public class  PdfReaderFragment extends Fragment {

	Context context;
	public NonSwipeableViewPager pager;			
	public PdfPagerAdapter pageAdapter;
	public View rootView;
	int currentPage = 0;
	FragmentNavigator utils;
	PreferenceStore session;
	ContentLoader pageLoader;
	List<String> pages;
	FileManager storageInfo;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
	
	@SuppressLint("UseSparseArrays")
	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
		pages = new ArrayList<String>();
		this.pageLoader = new ContentLoader();
		session = new PreferenceStore(context);
		utils = new FragmentNavigator();
		storageInfo = new FileManager();
		// Choose the value from the total memory size in MB
		if(storageInfo.getMemoryTotal()!=-1){
			int value = (int)(storageInfo.getMemoryTotal()/(1024*1024));
			if(value<=400)
				AppConstants.retryCount=15;
			else if(400 < value &&  value <= 500)
				AppConstants.retryCount=25;
			else if(500 < value &&  value <= 600)
				AppConstants.retryCount=30;
			 else if(600 < value )
				 AppConstants.retryCount=45;
		}
		else
			AppConstants.retryCount=0;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			pages = pageLoader.loadPdfPaths(session.getIssue(),context);
			rootView = inflater.inflate(R.layout.fragment_pdf, container, false);
			pager = (NonSwipeableViewPager) rootView.findViewById(R.id.viewpager);
			pageAdapter = new PdfPagerAdapter(context, pages);
			// The thumbnail fragment is looked up again on every event, so a missing fragment or a
			// missing adapter is simply skipped.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				ThumbnailFragment fragment = (ThumbnailFragment) utils
						.findFragment((FragmentActivity) context, SettingKeys.thumbKey);
				if (fragment != null) {

					if (fragment.thumbAdapter != null) {
						fragment.thumbAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
								
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				ThumbnailFragment fragment = (ThumbnailFragment) utils
						.findFragment((FragmentActivity) context, SettingKeys.thumbKey);
				if (fragment != null) {

					if (fragment.thumbAdapter != null) {
						fragment.thumbAdapter.notifyDataSetChanged();
					}
				}
			
			}
		});

			// Keeps one page on each side of the current page alive in the pager.
			pager.setOffscreenPageLimit(1);
			pager.setAdapter(pageAdapter);
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Drops the pager reference, then asks for a garbage collection; System.gc is only a hint
		// to the runtime.
		pager= null;
		System.gc();
		super.onDestroy();
	}

	
	
	@Override
	public void onDestroyView() {	
	
		// Keys are copied to an array, then every stored page object is released. Both static maps
		// are then cleared, so the next view starts with empty caches.
		Object[] keys = PdfPagerAdapter.pageMagazines.keySet().toArray();

		for (Object i : keys) {

			PdfPagerAdapter.pageMagazines.get(i).release();

		}

		PdfPagerAdapter.pageMagazines.clear();
		PdfPagerAdapter.pageBitmaps.clear();
		
		rootView=null;
		super.onDestroyView();
	}


	@Override
	public void onDetach() {
		
		super.onDetach();		
	}

	@Override
	public void onResume() {
		super.onResume();	
		
	}
	
	
}
