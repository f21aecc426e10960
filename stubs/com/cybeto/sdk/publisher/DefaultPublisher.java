// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): a plain local publisher. It starts enabled;
// its offers (getAppOffersModel().setAppOffers) and earned rewards (addReward) come only from its
// caller; starting an offer opens the app or its store page; every task reports through its
// TaskFeedback at once; impressions are logged.
package com.cybeto.sdk.publisher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

public class DefaultPublisher implements Publisher {
	private static final String TAG = "DefaultPublisher";

	private final AppOffersModel appOffersModel = new AppOffersModel();
	private final RewardCollection earnedRewards = new RewardCollection();
	private Context context;
	private String advertisingId;
	private boolean enabled = true;
	private OnEnableChangeListener onEnableChangeListener;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setApiKey(String apiKey) {
		Logger.debug(TAG, "apiKey={0}", apiKey);
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public void setAdvertisingOptOut(boolean optOut) {
		Logger.debug(TAG, "advertisingOptOut={0}", optOut);
	}

	public void setTestVendorId(String vendorId) {
		Logger.debug(TAG, "testVendorId={0}", vendorId);
	}

	public void setOnEnableChangeListener(OnEnableChangeListener listener) {
		onEnableChangeListener = listener;
	}

	/** The enabled state is reported to the listener once started. */
	public void start(TaskFeedback<Boolean> feedback) {
		feedback.onStart();
		feedback.onResults(enabled);
		feedback.onFinish(enabled);
		if (onEnableChangeListener != null) {
			onEnableChangeListener.onEnableChange(enabled);
		}
	}

	/** The service side: turns the publisher on or off and tells the listener of a change. */
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (onEnableChangeListener != null) {
				onEnableChangeListener.onEnableChange(enabled);
			}
		}
	}

	/** The service side: a reward earned on this device, handed over by the next claim. */
	public void addReward(Reward reward) {
		earnedRewards.add(reward);
	}

	public void stop() {
		Logger.debug(TAG, "stop");
	}

	public void pause() {
		Logger.debug(TAG, "pause");
	}

	public void resume() {
		Logger.debug(TAG, "resume");
	}

	public boolean isEnabled() {
		return enabled;
	}

	public AppOffersModel getAppOffersModel() {
		return appOffersModel;
	}

	/** Opens the offer's app when it is installed, else its store page. */
	public void startAppOffer(AppOffer appOffer, TaskFeedback<Void> feedback) {
		feedback.onStart();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(appOffer.getId());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appOffer.getId()));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			feedback.onFinish(null);
		} catch (ActivityNotFoundException e) {
			feedback.onError(e);
		}
	}

	/** Hands over every reward earned since the last claim, each once. */
	public void claimReward(Uri claimData, TaskFeedback<RewardCollection> feedback) {
		Logger.debug(TAG, "claimReward(claimData={0})", claimData);
		feedback.onStart();
		RewardCollection rewards = new RewardCollection();
		rewards.addAll(earnedRewards);
		earnedRewards.clear();
		feedback.onResults(rewards);
		feedback.onFinish(rewards);
	}

	/** Forgets the rewards this device earned; the result is the device's advertising ID. */
	public void clearDeviceState(String apiKey, String vendorId, TaskFeedback<String> feedback) {
		feedback.onStart();
		earnedRewards.clear();
		feedback.onFinish(advertisingId);
	}

	public void onGameWallImpression() {
		Logger.debug(TAG, "game wall impression");
	}

	public void onGameWallCloseImpression() {
		Logger.debug(TAG, "game wall close impression");
	}

	public void onGameWallButtonImpression() {
		Logger.debug(TAG, "game wall button impression");
	}

	public void onAppOffersImpression(String offers) {
		Logger.debug(TAG, "app offers impression: {0}", offers);
	}
}
