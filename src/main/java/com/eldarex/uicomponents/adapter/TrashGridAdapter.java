/*
 * Drives the trash grid, where each cell shows an issue's name and cover with a delete button. The
 * constructor stores the name and id lists in the static NameLists fields, and getCount, getView
 * and the cover listener all read those shared lists by index. Every bound cover ImageView is kept
 * in visibleCovers under its position, and when BitmapCache reports a finished load, the listener
 * redraws the cover still shown for that position. Tapping delete starts a DeleteIssueTask for the
 * cell's issue id.
 */
package com.eldarex.uicomponents.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.BitmapCache;
import com.eldarex.appmodel.DeleteIssueTask;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FontCache;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.LoadingHelper;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.cache.NameLists;
import com.eldarex.cache.IssueRepository;
import com.eldarex.data.trash.ContentLoader;
import com.eldarex.model.DownloadInfo;
import com.cyleren.ffy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrashGridAdapter extends BaseAdapter {
	private Context context;
	public ContentLoader trashRepository;
	IssueRepository database;

	List<String> pendingTitles, pendingCovers;
	PreferenceStore tracker;
	private LayoutInflater layoutInflater;
	FileManager deviceHelper;
	BitmapCache coverLoader;
	private Activity activity;
	int trashCount = 0;
	public DeleteIssueTask trashTask;
	/**
	 * Maps a grid position to the cover view currently showing it; unlike the shelf grid, each
	 * position has a single key.
	 */
	HashMap<Integer, ImageView> visibleCovers;
	int coverWidth, coverHeight, titleHeight, marginPx;
	LoadingHelper loader;
	FragmentNavigator fragmentLoader;
	DownloadInfo issue;

	public TrashGridAdapter() {
	}

	@SuppressLint("UseSparseArrays")
	public TrashGridAdapter(final Activity context, final ArrayList<String> issueNames, final ArrayList<String> issueIds) {
		this.context = context;
		this.activity = context;
		layoutInflater = context.getLayoutInflater();
		System.out.println("TrashGridViewItemsAdapter.TrashGridViewItemsAdapter()" + issueNames.size());
		// These static lists replace whatever was stored before. issueNames must hold at least as
		// many entries as issueIds, since getCount uses the id list and getView reads both lists
		// by the same index.
		NameLists.issueNames = issueNames;
		NameLists.issueIds = issueIds;
		trashRepository = new ContentLoader();
		pendingTitles = new ArrayList<String>();
		pendingCovers = new ArrayList<String>();
		tracker = new PreferenceStore(context);
		database = new IssueRepository(context);
		trashCount = issueIds.size();
		fragmentLoader = new FragmentNavigator();
		deviceHelper = new FileManager();
		loader = new LoadingHelper();
		issue = new DownloadInfo();
		visibleCovers = new HashMap<Integer, ImageView>();

		// The listener reads visibleCovers, deviceHelper and NameLists.issueIds when a load
		// finishes, so it works against the current static lists rather than the ones passed here.
		coverLoader = new BitmapCache("200", "262", BitmapFactory.decodeResource(context.getResources(), R.drawable.cover),
				new BitmapCache.BitmapLoadListener() {

					@Override
					public void onBitmapLoaded(final int position) {
						if (visibleCovers.containsKey(position)) {
							final ImageView cover = visibleCovers.get(position);
							// A null context makes the path start with the bare id, for example
							// "7.jpg". Any exception while reloading is printed, and the cover is
							// left as it was.
							final String coverPath = (TrashGridAdapter.this.context != null ? deviceHelper
									.getCoversDir(TrashGridAdapter.this.context) : "") + NameLists.issueIds.get(position) + ".jpg";
							try {
								cover.setImageBitmap(coverLoader.loadBitmap(NameLists.issueIds.get(position), coverPath, "" + position));
								cover.invalidate();
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	public void recycleCovers() {
		coverLoader.clearCache();
	}

	@Override
	public int getCount() {
		// Returns zero when no id list has been stored yet.
		return NameLists.issueIds == null ? 0 : NameLists.issueIds.size();
	}

	@Override
	public Object getItem(final int item) {
		return null;
	}

	@Override
	public long getItemId(final int item) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		TrashHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.trash_shelf_grid_item, null);
			holder = new TrashHolder();

			holder.title = (TextView) convertView.findViewById(R.id.tv_trash_header);
			holder.frame = (RelativeLayout) convertView.findViewById(R.id.Rl_trash_imageframe);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_trash_delete);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_trash_cover_page);
			holder.title.setTypeface(FontCache.getTypeface(activity, "font/RobotoCondensedLight.ttf"));
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (TrashHolder) convertView.getTag();
			// A recycled view drops its old key before being stored under the new position, so a
			// late load for the previous item does not redraw this cell.
			visibleCovers.remove(holder.position);
		}

		holder.position = position;
		visibleCovers.put(position, holder.cover);

		// An empty name clears the title, so a recycled cell never keeps the previous item's text.
		if (!NameLists.issueNames.get(position).equals("")) {
			final String currentitems = NameLists.issueNames.get(position);
			holder.title.setText(currentitems);
		} else {
			holder.title.setText("");
		}

		// Screens over 640 by 720 size the frame by AppConstants.screenSize and give it 6 dp
		// margins; others get 140 by 150 dp and 10 sp text. For example, 200 dp at density 2 is
		// 400 px.
		if (deviceHelper.getScreenWidth(activity) > 640 && deviceHelper.getScreenHeight(activity) > 720) {
			if (AppConstants.screenSize == "XLARGE") {
				coverWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, activity.getResources().getDisplayMetrics());
				coverHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, activity.getResources().getDisplayMetrics());
				titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
				holder.title.setTextSize(15.0f);
			} else {
				if (AppConstants.screenSize == "LARGE") {
					coverWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());
					coverHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());
					titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
					holder.title.setTextSize(15.0f);
				} else {
					coverWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, activity.getResources().getDisplayMetrics());
					coverHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, activity.getResources().getDisplayMetrics());
					titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
					holder.title.setTextSize(13.0f);
				}
			}

			marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
			params.leftMargin = marginPx;
			params.rightMargin = marginPx;
			params.topMargin = marginPx;
			params.bottomMargin = marginPx;
			holder.frame.setLayoutParams(params);

		} else {
			coverWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, activity.getResources().getDisplayMetrics());
			coverHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, activity.getResources().getDisplayMetrics());
			holder.title.setTextSize(10.0f);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
			holder.frame.setLayoutParams(params);
		}
		holder.deleteButton.setVisibility(View.VISIBLE);
		// Each bind installs a new listener so the id deleted is the one at this call's position.
		// The task runs on the thread pool executor, so several deletes can proceed in parallel.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				trashTask = new DeleteIssueTask(context);
				trashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NameLists.issueIds.get(position));
			}
		});

		// The cover is requested last, after the view is registered in visibleCovers, so a bitmap
		// finished in the background can still find this cell.
		final String coverPath = deviceHelper.getCoversDir(context) + NameLists.issueIds.get(position) + ".jpg";
		holder.cover.setImageBitmap(coverLoader.loadBitmap(NameLists.issueIds.get(position), coverPath, "" + position));
		return convertView;
	}

	/**
	 * Holds one cell's child views and the position that cell currently shows.
	 */
	private static class TrashHolder {
		public TextView title;
		public RelativeLayout frame;
		public ImageView cover;
		public ImageView deleteButton;
		public Integer position;
	}
}
