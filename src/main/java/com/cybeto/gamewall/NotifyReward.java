/*
 * Builds a vertical panel of message rows in code and, when shown, lays it over the top centre of
 * the activity's content. After SHOW_MILLIS it removes the panel and runs a callback. Rows are
 * added with addMsg before show. RewardQueue calls show with a callback that shows the next
 * notification, so panels appear one at a time.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A reward notification: one row per message, each with its icon, shown at the top of the
 * activity for a few seconds.
 */
public class NotifyReward {

	/**
	 * Time on screen in milliseconds, counted from the moment show posts the removal.
	 */
	static final long SHOW_MILLIS = 3000;

	/**
	 * Whether a queue that is not showing anything keeps this notification until it starts.
	 */
	public boolean queueOnStoppedQueue;

	private final Activity mActivity;
	private final LinearLayout mView;

	public NotifyReward(Activity activity) {
		mActivity = activity;
		// One panel per instance: every addMsg row goes into it, and show attaches this same view,
		// so an instance must not be shown again while it is still attached, because a view can
		// have only one parent.
		mView = new LinearLayout(activity);
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setBackgroundColor(activity.getResources().getColor(R.color.bee7_notify_background));
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.bee7_notify_padding);
		mView.setPadding(padding, padding, padding, padding);
	}

	/**
	 * A null bitmap leaves the row without an icon.
	 */
	public void addMsg(String msg, Bitmap bitmap) {
		LinearLayout row = new LinearLayout(mActivity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		if (bitmap != null) {
			ImageView icon = new ImageView(mActivity);
			icon.setImageBitmap(bitmap);
			row.addView(icon);
		}
		TextView text = new TextView(mActivity);
		text.setText(msg);
		text.setTextColor(mActivity.getResources().getColor(R.color.bee7_notify_text));
		// COMPLEX_UNIT_PX because getDimension already returns pixels for this screen; a scaled
		// unit here would scale the size a second time.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.bee7_notify_text_size));
		row.addView(text);
		mView.addView(row);
	}

	/**
	 * Must run on the UI thread; onHidden runs once the notification is gone again.
	 */
	void show(final Runnable onHidden) {
		mActivity.getWindow().addContentView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		// The removal is posted to the main looper, so it runs on the UI thread. It first takes
		// the panel out of the content frame addContentView put it in, then runs onHidden, so the
		// next panel never overlaps this one.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) mView.getParent()).removeView(mView);
				onHidden.run();
			}
		}, SHOW_MILLIS);
	}
}
