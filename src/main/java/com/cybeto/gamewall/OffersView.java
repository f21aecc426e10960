/*
 * Grid of app offers that starts collapsed to a configured number of items, with a "more games"
 * text that expands it to all offers. Child views are found on inflation; init must then attach
 * the click listener and create the adapter before updateView fills it. The adapter's getCount
 * does the collapsing, and loadMoreGames flips the flag and lays the grid out again.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

import java.util.List;

public class OffersView extends LinearLayout {

	private static final String TAG = OffersView.class.getName();

	private GridView gamesList;
	private ArrayAdapter<AppOffer> adapter;
	private TextView moreGames;
	private boolean showAllItems = false;
	/**
	 * Collapsed item limit; replaced from resources on each updateView.
	 */
	private int numOfMaxShownItems = 3;

	public OffersView(Context context) {
		super(context);
	}

	public OffersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OffersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(AdapterView.OnItemClickListener clickListener) {
		gamesList.setOnItemClickListener(clickListener);
		moreGames.setVisibility(View.VISIBLE);
		// Each init collapses the list again; the flag otherwise persists across updateView calls.
		showAllItems = false;
		moreGames.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadMoreGames();
			}
		});
		adapter = new ArrayAdapter<AppOffer>(getContext(), 0) {
			@Override
			public int getCount() {
				// With a limit of 3, five offers report 3 while collapsed and 5 after expanding;
				// two offers report 2 either way.
				return (!showAllItems && super.getCount() >= numOfMaxShownItems) ? numOfMaxShownItems : super.getCount();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OffersItemView itemView = null;
				// Rows are recycled; the inflated layout's root must be an OffersItemView for the
				// cast to work.
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.gamewall_list_item, null);
					itemView = (OffersItemView) convertView;
					itemView.init();
				} else {
					itemView = (OffersItemView) convertView;
				}
				itemView.updateView(adapter.getItem(position));
				return itemView;
			}
		};
		gamesList.setAdapter(adapter);
	}

	/**
	 * Hides the link for good until init runs again; requestLayout makes the grid measure its new,
	 * taller content.
	 */
	public void loadMoreGames() {
		moreGames.setVisibility(View.GONE);
		showAllItems = true;
		adapter.notifyDataSetChanged();
		gamesList.requestLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		gamesList = (GridView) findViewById(R.id.gamewallGamesListView);
		moreGames = (TextView) findViewById(R.id.gamewallGamesListLoadMoreText);
		
		try {
			String fontFile = getContext().getResources().getString(R.string.bee7_font_file);
			if (com.cybeto.sdk.common.util.Utils.hasText(fontFile)) {
				Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
				moreGames.setTypeface(font);
			}
		} catch (Exception e) {
			Logger.debug(TAG, e, "Failed to load font");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with a practically unbounded height so the grid shows all its rows
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
	}

	public void updateView(List<AppOffer> offers) {
		// Notifications are off while the list is rebuilt, so clear, insert and add trigger a
		// single refresh at the end instead of one each.
		adapter.setNotifyOnChange(false);
		adapter.clear();

		// Both resources must hold integer strings, or parseInt throws NumberFormatException.
		int numColumns = Integer.parseInt(getResources().getString(R.string.bee7_gamewall_list_columns));
		int maxItems = Integer.parseInt(getResources().getString(R.string.bee7_gamewall_list_items));
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gamesList.setNumColumns(numColumns);
			numOfMaxShownItems = maxItems;
		} else {
			gamesList.setNumColumns(numColumns);
			numOfMaxShownItems = maxItems;
		}
		for (AppOffer offer : offers) {
			// Pending installs go to the front, so their order reverses: A pending, B, C pending
			// becomes C, A, B.
			if (offer.getState() == AppOffer.State.NOT_CONNECTED_PENDING_INSTALL) {
				adapter.insert(offer, 0);
			} else {
				adapter.add(offer);
			}
		}
		// With a limit of 3, four offers while collapsed keep the link visible; once expanded it
		// stays hidden.
		adapter.notifyDataSetChanged();

		// Disable "more games" if there is nothing to show; offer it again while collapsed
		if (offers.size() <= numOfMaxShownItems) {
			moreGames.setVisibility(View.GONE);
		} else if (!showAllItems) {
			moreGames.setVisibility(View.VISIBLE);
		}
	}
}
