/*
 * Pages through image files given by path, decoding each one into an ImageView when its page is
 * created, and opens the issue's animation link when a page is tapped. The tag on each page
 * records its position, or -1 when decoding failed, and getItemPosition uses that tag to tell the
 * pager which pages to drop.
 */
package com.eldarex.uicomponents.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldarex.model.DownloadInfo;
import com.eldarex.screens.LinkActivity;

import java.util.ArrayList;

public class ShelfPagerAdapter extends PagerAdapter {
	Activity activity;
	ArrayList<String> imagePaths;
	ImageView currentView;
	public DownloadInfo issue;

	public ShelfPagerAdapter(Activity activity, ArrayList<String> imagePaths, DownloadInfo issue) {
		this.activity = activity;
		this.imagePaths = imagePaths;
		this.issue = issue;
	}

	@Override
	public int getCount() {
		return this.imagePaths.size();
	}

	@Override
	public int getItemPosition(Object object) {
		Integer position = (Integer) ((ImageView) object).getTag();
		// POSITION_NONE makes the pager remove a page whose image failed to decode when the data
		// set changes, so that page is created and decoded again.
		return (position == -1) ? PagerAdapter.POSITION_NONE : position.intValue();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		currentView = new ImageView(this.activity);
		currentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		currentView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Bitmap bitmap = BitmapFactory.decodeFile(this.imagePaths.get(position));

		if (bitmap != null) {
			currentView.setImageBitmap(bitmap);
			currentView.setTag(Integer.valueOf(position));
		} else {
			currentView.setTag(Integer.valueOf(-1));
		}

		container.addView(currentView);

		currentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens for an empty URL. Type "1" opens the URL inside LinkActivity
				// through the url extra; any other type hands it to the system with ACTION_VIEW,
				// and a failure there, such as no app to handle it, is only printed.
				if (!issue.getAnimationUrl().equals("")) {
					if (issue.getAnimationUrlType().equals("1")) {
						Intent intent = new Intent(activity, LinkActivity.class);
						intent.putExtra("url", issue.getAnimationUrl());
						activity.startActivity(intent);
					} else {
						Intent intent;
						try {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(issue.getAnimationUrl()));
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		});

		return currentView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
