/*
 * Supplies a fixed four-entry menu list. Each row inflates listview_item and shows only the icon
 * whose index matches the row position, while the row count comes from the label array.
 */
package com.eldarex.uicomponents.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyleren.ffy.R;

public class MenuAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Only its length is read, by getCount, so iconIds must keep the same length and order or
	 * getView will index past the icon array.
	 */
	private String[] labels = { "Trash Content", "Rate app", "About Us", "Exit" };

	private int[] iconIds = { R.drawable.delete_icon, R.drawable.rate_icon, R.drawable.aboutus_icon, R.drawable.close_icon };

	private ImageView iconView;

	private Drawable icon;

	public MenuAdapter(final Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Only a fresh row is inflated; a recycled row keeps its layout and just has its icon
		// swapped.
		if (convertView == null) {
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.listview_item, null);
		}
		
		iconView = (ImageView) convertView.findViewById(R.id.list_item_imageview);
		icon = mContext.getResources().getDrawable(iconIds[position]);
		iconView.setImageDrawable(icon);
		return convertView;
	}
}
