// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): the publisher service the offer wall talks to.
package com.cybeto.sdk.publisher;

import android.content.Context;
import android.net.Uri;

import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

public interface Publisher {
	void setContext(Context context);

	void setApiKey(String apiKey);

	void setAdvertisingId(String advertisingId);

	void setAdvertisingOptOut(boolean optOut);

	void setTestVendorId(String vendorId);

	void setOnEnableChangeListener(OnEnableChangeListener listener);

	void start(TaskFeedback<Boolean> feedback);

	void stop();

	void pause();

	void resume();

	boolean isEnabled();

	AppOffersModel getAppOffersModel();

	void startAppOffer(AppOffer appOffer, TaskFeedback<Void> feedback);

	void claimReward(Uri claimData, TaskFeedback<RewardCollection> feedback);

	void clearDeviceState(String apiKey, String vendorId, TaskFeedback<String> feedback);

	void onGameWallImpression();

	void onGameWallCloseImpression();

	void onGameWallButtonImpression();

	void onAppOffersImpression(String offers);
}
