/*
 * Drives a grid of issue covers whose rows are read from the shared static ItemRegistry.items
 * list, which the constructor fills when it is given a non-empty list. For each cell, getView
 * binds the title, the download footer, the cover bitmap, the frame size and a click handler, and
 * records the bound cover ImageView in visibleCovers. When BitmapCache finishes loading a cover it
 * calls back with a position, and the listener looks that key up in visibleCovers to redraw the
 * cover still on screen. Position 0 is tracked under non-positive keys so that several views
 * showing it at once can all be refreshed.
 */
package com.eldarex.uicomponents.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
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
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FontCache;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.cache.ItemRegistry;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.detail.LatestIssueFragment;
import com.cyleren.ffy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShelfGridAdapter extends BaseAdapter {
	public LatestIssueFragment detailFragment;
	private Context context;

	ArrayList<DownloadInfo> issues;
	private LayoutInflater layoutInflater;
	int itemCount = 0;
	PreferenceStore tracker;
	FragmentNavigator fragmentFactory;
	FileManager deviceHelper;
	BitmapCache coverLoader;
	private Activity activity;
	int frameWidth, frameHeight, framePadding, badgeHeight, badgeWidth, textMargin, footerMargin;
	/**
	 * Maps a grid position to the cover ImageView last bound to it. Position 0 uses keys 0, -1, -2
	 * and so on, one per view, and every other position uses its own index.
	 */
	HashMap<Integer, ImageView> visibleCovers;

	public ShelfGridAdapter() {
	}

	@SuppressLint("UseSparseArrays")
	public ShelfGridAdapter(final Activity context, final ArrayList<DownloadInfo> issues) {
		this.context = context;
		this.activity = context;

		// The listener reads visibleCovers and deviceHelper when a load finishes, not when it is
		// built, so both are assigned later in this constructor, before getView can request any
		// cover.
		coverLoader = new BitmapCache("200", "262", BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cover),
				new BitmapCache.BitmapLoadListener() {

					@Override
					public void onBitmapLoaded(final int position) {
						// position 0 is shown under non-positive keys, so all of them are refreshed
						if (position == 0) {
							for (Integer pos : visibleCovers.keySet()) {
								if (pos <= 0) {
									final ImageView cover = visibleCovers.get(pos);
									// Here position is 0, so every matching view is given item 0's
									// cover, since all non-positive keys show that same item.
									final String coverPath = deviceHelper.getCoversDir(ShelfGridAdapter.this.context)
											+ ItemRegistry.items.get(position).getIssueId() + ".jpg";
									cover.setImageBitmap(coverLoader.loadBitmap(ItemRegistry.items.get(position).getIssueId(), coverPath, ""
											+ position));
									cover.invalidate();
								}

							}
						} else {
							// A position with no entry has no view showing it any more, so the
							// finished bitmap is not applied anywhere.
							if (visibleCovers.containsKey(position)) {
								final ImageView cover = visibleCovers.get(position);
								final String coverPath = deviceHelper.getCoversDir(ShelfGridAdapter.this.context)
										+ ItemRegistry.items.get(position).getIssueId() + ".jpg";
								cover.setImageBitmap(coverLoader.loadBitmap(ItemRegistry.items.get(position).getIssueId(), coverPath, "" + position));
								cover.invalidate();
							}
						}
					}
				});
		visibleCovers = new HashMap<Integer, ImageView>();

		// A null or empty list leaves ItemRegistry.items untouched, so items stored earlier stay
		// in use and getCount may still return their size.
		if (issues != null && issues.size() != 0) {
			this.issues = issues;
			ItemRegistry.items = issues;
			itemCount = issues.size();
		} else {
			this.issues = new ArrayList<DownloadInfo>();
			itemCount = 0;
		}

		layoutInflater = activity.getLayoutInflater();
		tracker = new PreferenceStore(activity);
		fragmentFactory = new FragmentNavigator();
		deviceHelper = new FileManager();
	}

	/**
	 * Empties the cover cache; any later getView asks coverLoader again for each cover.
	 */
	public void recycleCovers() {
		coverLoader.clearCache();
	}

	@Override
	public int getCount() {
		// The static registry wins over the local list. issues is only consulted when the registry
		// is null or empty, and 0 is returned when both are.
		if (ItemRegistry.items != null && ItemRegistry.items.size() != 0) {
			return ItemRegistry.items.size();
		} else {
			if (issues != null && issues.size() != 0) {
				return issues.size();
			}
			return 0;
		}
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
		ShelfHolder holder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shelf_grid_item, null);

			holder = new ShelfHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_header);
			holder.frame = (RelativeLayout) convertView.findViewById(R.id.Rl_imageframe);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_page);
			holder.footer = (ImageView) convertView.findViewById(R.id.b_footer);
			holder.title.setTypeface(FontCache.getTypeface(activity, "font/RobotoCondensedLight.ttf"));
			// several views may show position 0 at once, so each gets its own free non-positive key
			if (position == 0) {
				// Example: with keys 0 and -1 already taken, negpos steps 0, -1, -2 and the new
				// view is stored under -2.
				int negpos = 0;
				while (visibleCovers.containsKey(negpos)) {
					negpos--;
				}
				holder.position = negpos;
			} else {
				holder.position = position;
			}
			convertView.setTag(holder);

		} else {
			holder = (ShelfHolder) convertView.getTag();
		}

		// The view's old key is released first so a recycled cell stops receiving refreshes for
		// the item it showed before. The key is then recomputed because the same view may now show
		// a different position.
		visibleCovers.remove(holder.position);
		if (position == 0) {
			int negpos = 0;
			while (visibleCovers.containsKey(negpos)) {
				negpos--;
			}
			holder.position = negpos;
		} else {
			holder.position = position;
		}
		visibleCovers.put(holder.position, holder.cover);

		// Title and footer are only updated when the issue name is non-empty. The footer shows the
		// read icon for a COMPLETE download and the down icon for any other status.
		if (!ItemRegistry.items.get(position).getIssueName().equals("")) {
			final String currentitems = ItemRegistry.items.get(position).getIssueName();
			holder.title.setText(currentitems);
			if (ItemRegistry.items.get(position).getDownloadStatus().equals("COMPLETE")) {
				holder.footer.setImageResource((R.drawable.read));
			} else {
				holder.footer.setImageResource((R.drawable.down));
			}

		}

		// The cover is read from the covers directory plus the issue id and .jpg. Example: issue
		// id 42 at position 3 gives coversDir + "42.jpg" and the position string "3".
		final String coverPath = deviceHelper.getCoversDir(context) + ItemRegistry.items.get(position).getIssueId() + ".jpg";
		holder.cover.setImageBitmap(coverLoader.loadBitmap(ItemRegistry.items.get(position).getIssueId(), coverPath, "" + position));

		// Cells grow only when deviceHelper reports a screen wider than 640 and taller than 720.
		// There the frame size comes from AppConstants.screenSize and the frame gets a 6 dp margin
		// on each side; smaller screens get a fixed 140 by 150 dp frame with no margins.
		if (deviceHelper.getScreenWidth(activity) > 640 && deviceHelper.getScreenHeight(activity) > 720) {
			if (AppConstants.screenSize == "XLARGE") {
				// applyDimension turns dp into pixels using the display density, and the cast
				// truncates. For example, 240 dp at density 1.5 becomes 360 px, and 260 dp becomes
				// 390 px.
				frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, activity.getResources().getDisplayMetrics());
				frameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, activity.getResources().getDisplayMetrics());
				badgeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
				badgeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
				textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, activity.getResources().getDisplayMetrics());
				footerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, activity.getResources().getDisplayMetrics());
				holder.title.setTextSize(16.0f);
			} else {
				if (AppConstants.screenSize == "LARGE") {
					frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());
					frameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, activity.getResources().getDisplayMetrics());
					badgeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
					badgeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
					textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, activity.getResources().getDisplayMetrics());
					footerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, activity.getResources().getDisplayMetrics());
					holder.title.setTextSize(15.0f);
				} else {
					frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, activity.getResources().getDisplayMetrics());
					frameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, activity.getResources().getDisplayMetrics());
					badgeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
					badgeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
					textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
					footerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
					holder.title.setTextSize(14.0f);
				}
			}

			framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
			params.leftMargin = framePadding;
			params.rightMargin = framePadding;
			params.topMargin = framePadding;
			params.bottomMargin = framePadding;
			holder.frame.setLayoutParams(params);

		} else {
			frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, activity.getResources().getDisplayMetrics());
			frameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, activity.getResources().getDisplayMetrics());
			textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
			footerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
			holder.title.setTextSize(13.0f);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
			holder.frame.setLayoutParams(params);
		}
		// A new listener is set on every bind so it captures this call's position, replacing the
		// one left from the cell's previous item.
		holder.cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The detail fragment is looked up on each click. When it is absent, the issue id
				// is still saved, and only a COMPLETE issue with a present fragment triggers that
				// fragment's download button.
				detailFragment = (LatestIssueFragment) fragmentFactory.findFragment((FragmentActivity) context,
						AppConstants.SettingKeys.currentKey);
				if (detailFragment != null)
					detailFragment.setIssue(ItemRegistry.items.get(position));
				tracker.saveIssue(ItemRegistry.items.get(position).getIssueId());
				if (ItemRegistry.items.get(position).getDownloadStatus().equals("COMPLETE")) {
					if (detailFragment != null) {
						detailFragment.downloadButton.performClick();
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one cell's child views plus its current visibleCovers key, and is stored as the
	 * view's tag.
	 */
	private static class ShelfHolder {
		public TextView title;
		public RelativeLayout frame;
		public ImageView cover;
		public ImageView footer;
		public Integer position;
	}
}
