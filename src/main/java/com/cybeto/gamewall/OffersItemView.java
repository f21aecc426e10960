/*
 * Row view for one offer in the game wall grid: child views are bound once after inflation, then
 * updateView labels the button from the offer's state. Only when a different offer object arrives
 * does it reset the text and start an asynchronous icon load. A loaded icon is applied only if the
 * row still shows the same offer, because recycled rows may have moved on.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.AssetsManagerSetBitmapTask;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

public class OffersItemView extends LinearLayout {
	private static final String TAG = OffersItemView.class.getName();
	private TextView title;
	private TextView description;
	private ImageView icon;
	private TextView button;
	private ProgressBar spinner;
	private AppOffer appOffer;

	public OffersItemView(Context context) {
		super(context);
	}

	public OffersItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OffersItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Empty; OffersView calls it once for each newly inflated row.
	 */
	public void init() {}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		icon = (ImageView) findViewById(R.id.gamewallGamesListItemIcon);
		title = (TextView) findViewById(R.id.gamewallGamesListItemTitle);
		description = (TextView) findViewById(R.id.gamewallGamesListItemDescription);
		button = (TextView) findViewById(R.id.gamewallGamesListItemButton);
		spinner = (ProgressBar) findViewById(R.id.gamewallGamesListItemSpinner);
		
		// The font name comes from a string resource and is loaded from assets/fonts; any failure
		// is logged and the default typeface stays.
		try {
			String fontFile = getContext().getResources().getString(R.string.bee7_font_file);
			if (com.cybeto.sdk.common.util.Utils.hasText(fontFile)) {
				Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
				title.setTypeface(font);
				button.setTypeface(font);
			}
		} catch (Exception e) {
			Logger.debug(TAG, e, "Failed to load font");
		}
		
	}

	public void updateView(AppOffer appOffer) {
		// Only the two not-connected states are valid here; any other state throws, so callers
		// must pass only such offers.
		switch (appOffer.getState()) {
		case NOT_CONNECTED:
			button.setText(R.string.bee7_button_install);
			break;
		case NOT_CONNECTED_PENDING_INSTALL:
			button.setText(R.string.bee7_button_open);
			break;
		default:
			throw new IllegalStateException("Unknown state '" + appOffer.getState() + "' in list view!");
		}
		// Compared by reference; the label above is refreshed even for the same object, while
		// title, description and icon reload only on a change.
		if (this.appOffer != appOffer) {
			this.appOffer = appOffer;
			title.setText(appOffer.getLocalizedName());
			description.setText(appOffer.getLocalizedDescription());

			AppOffer.IconUrlSize iconSize = GameWallLogic.getAppOfferIconUrlSize(getResources());
			UnscaledBitmapLoader.ScreenDPI sourceImageDPI = UnscaledBitmapLoader.ScreenDPI.parseDensity(getResources().getString(R.string.bee7_gamewallSourceIconDPI));
			AssetsManagerSetBitmapTask task = new AssetsManagerSetBitmapTask(appOffer.getIconUrl(iconSize), getContext()) {
				@Override
				public void bitmapLoadedPost(Bitmap bitmap) {
					// The row may already show another offer, so a bitmap for the old one is
					// discarded.
					if (getParams() != OffersItemView.this.appOffer) {
						Logger.warn("", "View already changed: old = {0}, new = {1}", getParams(), OffersItemView.this.appOffer);
					} else {
						icon.setImageBitmap(bitmap);
						// With no bitmap the spinner is visible only while the device is online;
						// offline it is hidden.
						if (bitmap == null) {
							if (com.cybeto.sdk.common.util.Utils.isOnline(getContext())) {
								spinner.setVisibility(View.VISIBLE);
							} else {
								spinner.setVisibility(View.GONE);
							}
						} else {
							spinner.setVisibility(View.GONE);
						}
					}
				}
			};
			task.setParams(appOffer);
			task.setSourceImageDPI(sourceImageDPI);
			AssetsManager.getInstance().runIconTask(task);
		}
	}
}
