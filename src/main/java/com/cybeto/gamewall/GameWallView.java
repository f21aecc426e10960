/*
 * Root view that, once inflated from XML, finds its offers list, connected grid and scroll view by
 * id and hands them out to callers. The three fields are set only in onFinishInflate, so init and
 * the getters work only after inflation. Before that, init throws on the null fields and the
 * getters return null.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Root of R.layout.gamewall: the not-connected offers list and the connected grid in one scroll
 * view.
 */
public class GameWallView extends LinearLayout {

	private OffersView gamesListView;
	private ConnectedView gamesGridView;
	private ScrollView gamesScrollView;

	public GameWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The casts assume the layout holds an OffersView and a ConnectedView under these ids; any
		// other view type there throws ClassCastException during inflation.
		gamesListView = (OffersView) findViewById(R.id.gamewallGamesList);
		gamesGridView = (ConnectedView) findViewById(R.id.gamewallGamesGrid);
		gamesScrollView = (ScrollView) findViewById(R.id.gamewallScrollView);
	}

	/**
	 * Both parts start an offer on a tap; must run before they are filled.
	 */
	public void init(AdapterView.OnItemClickListener onItemClickListener) {
		// Both parts get the same listener, so a tap in either the list or the grid reaches one
		// handler.
		gamesListView.init(onItemClickListener);
		gamesGridView.init(onItemClickListener);
	}

	public OffersView getGamesListView() {
		return gamesListView;
	}

	public ConnectedView getGamesGridView() {
		return gamesGridView;
	}

	public ScrollView getGamesScrollView() {
		return gamesScrollView;
	}
}
