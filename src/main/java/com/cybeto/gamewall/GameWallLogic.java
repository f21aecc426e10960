/*
 * Drives a game wall: it fetches the device advertising ID off the main thread, configures and
 * starts a publisher, and reacts to the publisher's enable changes by claiming rewards, flushing a
 * deferred button impression and reporting availability. Claimed rewards pass through showReward,
 * which queues on-screen notifications in a RewardQueue and decides which rewards reach the app's
 * RewardInterface. The activity, API key and vendor ID are static, so every instance shares the
 * values last set. Subclasses supply the progress-bar display, and checkForClaimData must have run
 * before a claim for the launch URI to be included.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.ProgressBar;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public abstract class GameWallLogic {

	static final String TAG = GameWallLogic.class.getSimpleName();
	public static AppOffer.IconUrlSize mIconUrlSize = AppOffer.IconUrlSize.SMALL;
	public static Reward.IconUrlSize mRewardIconSize = Reward.IconUrlSize.SMALL;

	protected static Activity mActivity;
	private static String BEE7_API_KEY;
	private static String BEE7_VENDOR_ID;
	/**
	 * Receives each claimed reward that showReward accepts, that is, each one with a positive
	 * virtual-currency amount.
	 */
	public interface RewardInterface {
		void giveReward(Reward reward);
	}

	protected Publisher mPublisher;

	private OnAvailableChangeListener availableChangeListener;

	protected final RewardInterface mRewardInterface;
	protected RewardQueue mRewardQueue;
	/**
	 * When false, rewards are still handed to RewardInterface but no notification is queued.
	 */
	protected boolean mShowReward;
	/**
	 * Set when a button impression arrives before the publisher is enabled; the next enable change
	 * consumes it.
	 */
	private boolean mPendingGWBtnImpression = false;
	/**
	 * Launch URI waiting to be claimed; tryClaim clears it after issuing the request, so a stored
	 * URI is passed to claimReward only once.
	 */
	private Uri mClaimData;

	/**
	 * Only a case-insensitive "large" in the icon-size resource selects LARGE; any other value
	 * yields SMALL.
	 */
	public static AppOffer.IconUrlSize getAppOfferIconUrlSize(Resources resources) {
		String iconSize = resources.getString(R.string.bee7_gamewallIconSize);
		AppOffer.IconUrlSize size = AppOffer.IconUrlSize.SMALL;
		if (iconSize.equalsIgnoreCase("large")) {
			size = AppOffer.IconUrlSize.LARGE;
		}
		return size;
	}

	/**
	 * Same rule as getAppOfferIconUrlSize, mapped to the reward icon enum.
	 */
	public static Reward.IconUrlSize getRewardIconUrlSize(Resources resources) {
		String iconSize = resources.getString(R.string.bee7_gamewallIconSize);
		Reward.IconUrlSize size = Reward.IconUrlSize.SMALL;
		if (iconSize.equalsIgnoreCase("large")) {
			size = Reward.IconUrlSize.LARGE;
		}
		return size;
	}

	/**
	 * Static fields are overwritten here, so a later instance replaces the activity, key and
	 * vendor ID seen by earlier ones. Nothing starts until startRetrieveAdvertisingIdAndPublisher
	 * is called.
	 */
	public GameWallLogic(Activity activity, OnAvailableChangeListener availableChangeListener, RewardInterface rewardInterface, String apiKey, String vendorId, boolean showReward) {
		mActivity = activity;
		mRewardInterface = rewardInterface;

		mRewardQueue = new RewardQueue();
		mPublisher = new DefaultPublisher();
		BEE7_API_KEY = apiKey;
		BEE7_VENDOR_ID = vendorId;
		mShowReward = showReward;
		this.availableChangeListener = availableChangeListener;
		mPublisher.setOnEnableChangeListener(new OnEnableChangeListener() {
			@Override
			public void onEnableChange(boolean enable) {
				// Each enable change retries claiming; tryClaim does nothing while the publisher
				// is disabled.
				tryClaim();
				// The flag is cleared on any change, so a deferred impression is dropped if the
				// change is to disabled.
				if (mPendingGWBtnImpression) {
					mPendingGWBtnImpression = false;
					if (enable) {
						mPublisher.onGameWallButtonImpression();
					}
				}
				if (GameWallLogic.this.availableChangeListener != null) {
					// Reported available only when enabled and the offers model holds at least one
					// offer.
					GameWallLogic.this.availableChangeListener.onAvailableChange(enable && mPublisher.getAppOffersModel().hasAnyAppOffers());
				}
			}
		});
	}

	/**
	 * Blocking call into Google Play services, so it runs from a background task; each listed
	 * failure is logged and yields null instead of throwing.
	 */
	private AdvertisingIdClient.Info retrieveAdvertisingId() {
		Info adInfo = null;
		Logger.debug(TAG, "retrieveAdvertisingIdAndStartPublisher()");
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services (e.g., the old version of the service
			// doesn't support getting AdvertisingId).
			Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services too old");
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services unavailable");
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			// Encountered a recoverable error connecting to Google Play services.
			Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services temporarily unavailable");
			e.printStackTrace();
		}

		return adInfo;
	}

	private void showNoConnectionDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setMessage(mActivity.getResources().getString(R.string.bee7_no_internet_connection)).setCancelable(false)
				.setNeutralButton(mActivity.getResources().getString(R.string.bee7_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		dialogBuilder.create().show();
	}

	/**
	 * Returns false for a zero or negative amount, otherwise true even when mShowReward suppresses
	 * the notification. The amount gets a sign and grouping, so 1500 becomes "+1,500" in an
	 * English locale, and the icon is taken from the asset cache at the configured size and source
	 * density.
	 */
	private boolean showReward(Reward reward) {
		boolean show = true;
		if (reward.getVirtualCurrencyAmount() > 0) {
			if (mShowReward) {
				NotifyReward notification = new NotifyReward(mActivity);
				String addToMsg = String.format("%+,d", reward.getVirtualCurrencyAmount());
				byte[] rawCache = AssetsManager.getInstance().getCachedBitmap(mActivity, reward.getIconUrl(getRewardIconUrlSize(mActivity.getResources())));
				UnscaledBitmapLoader.ScreenDPI density = UnscaledBitmapLoader.ScreenDPI.parseDensity(mActivity.getResources().getString(R.string.bee7_gamewallSourceIconDPI));
				Bitmap bitmap = AssetsManager.getInstance().makeBitmap(rawCache, mActivity, density.getDensity());
				notification.addMsg(addToMsg, bitmap);
				notification.queueOnStoppedQueue = true;
				mRewardQueue.addMessage(notification);
			}
		} else {
			Logger.debug(TAG, "Reward with low VC amount: {0}", reward.toString());
			show = false;
		}
		return show;
	}

	/**
	 * All settings are applied before start is called. On success, availability arrives through
	 * the enable-change listener; error and cancel report unavailable here directly.
	 */
	private void startPublisher(Info adInfo) {
		Logger.debug(TAG, "startPublisher(advertisingId=" + adInfo.getId() + ")");
		mPublisher.setContext(mActivity);
		mPublisher.setApiKey(BEE7_API_KEY);
		mPublisher.setAdvertisingId(adInfo.getId());
		mPublisher.setAdvertisingOptOut(adInfo.isLimitAdTrackingEnabled());
		mPublisher.setTestVendorId(BEE7_VENDOR_ID);
		mPublisher.start(new TaskFeedback<Boolean>() {
			@Override
			public void onStart() {
				Logger.debug(TAG, "Starting...");
			}

			@Override
			public void onResults(Boolean result) {}

			@Override
			public void onFinish(Boolean result) {
				hideProgressBar();
				Logger.debug(TAG, "Started - enabled=" + result);
			}

			@Override
			public void onError(Exception e) {
				hideProgressBar();
				if (availableChangeListener != null) {
					availableChangeListener.onAvailableChange(false);
				}
				Logger.debug(TAG, "Error starting: {0}", e.toString());
			}

			@Override
			public void onCancel() {
				hideProgressBar();
				if (availableChangeListener != null) {
					availableChangeListener.onAvailableChange(false);
				}
				Logger.debug(TAG, "Canceled starting");
			}
		});
	}

	/**
	 * Keeps the launch URI for claiming only if its host is "publisher" and it was never seen
	 * before. Seen URIs are stored as keys in private preferences with a synchronous commit, so
	 * relaunching with the same URI does not claim twice.
	 */
	void checkForClaimData() {
		Intent intent = mActivity.getIntent();
		Uri data = intent.getData();
		if (data != null) {
			SharedPreferences prefs = mActivity.getSharedPreferences("Bee7mClaimData", Context.MODE_PRIVATE);
			if (prefs != null) {
				// Verify this is new data and not already processed
				if (!prefs.contains(data.toString()) && "publisher".equals(data.getHost())) {
					mClaimData = data;
					// Remember this claim forever
					prefs.edit().putBoolean(data.toString(), true).commit();
				}
			}
		}
	}

	/**
	 * After the publisher clears its device state, wipes this app's data and restarts into clazz;
	 * on error only a log entry is written and nothing is cleared.
	 */
	public void clearDeviceState(final Context context, final Class clazz, String apiKey, String vendorId) {
		mPublisher.clearDeviceState(apiKey, vendorId, new TaskFeedback<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onResults(String result) {

			}

			@Override
			public void onFinish(String result) {
				com.cybeto.sdk.common.util.Utils.clearApplicationData(context);
				com.cybeto.sdk.common.util.Utils.restartApp(context, clazz);
			}

			@Override
			public void onError(Exception e) {
				Logger.debug(TAG, "Error in clearDeviceState: {0}", e.toString());
			}

			@Override
			public void onCancel() {

			}
		});
	}

	protected OnAvailableChangeListener getAvailableChangeListener() {
		return availableChangeListener;
	}

	abstract void hideProgressBar();

	/**
	 * Sends the impression now if the publisher is enabled, otherwise defers it to the next enable
	 * change.
	 */
	public void onGameWallButtonImpression() {
		if (mPublisher == null || !mPublisher.isEnabled()) {
			mPendingGWBtnImpression = true;
		} else {
			mPublisher.onGameWallButtonImpression();
		}
	}

	public void setAvailableChangeListener(OnAvailableChangeListener availableChangeListener) {
		this.availableChangeListener = availableChangeListener;
	}

	/**
	 * Static, so it affects all instances and is used the next time startPublisher runs.
	 */
	public void setTestVendorId(String vendorId) {
		BEE7_VENDOR_ID = vendorId;
	}

	abstract void showProgressBar();

	/**
	 * The connectivity check is skipped for offers already in CONNECTED state; otherwise an
	 * offline device gets a dialog and nothing starts. A non-cancelable spinner dialog is shown
	 * from onStart and dismissed on finish, error or cancel.
	 */
	public void startAppOffer(final AppOffer appOffer) {
		if (appOffer.getState() != AppOffer.State.CONNECTED &&
				!com.cybeto.sdk.common.util.Utils.isOnline(mActivity)) {
			showNoConnectionDialog();
		} else {
			Logger.debug(TAG, "startAppOffer(appOffer={0})", appOffer);
			final Dialog progress = new Dialog(mActivity);
			ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setContentView(progressBar);
			progress.setCancelable(false);
			mPublisher.startAppOffer(appOffer, new TaskFeedback<Void>() {

				@Override
				public void onStart() {
					Logger.debug(TAG, "Opening app offer: " + appOffer.getId());
					// Show and dismiss failures are swallowed so they cannot escape the publisher
					// callback.
					try {
						progress.show();
					} catch (Exception e) {
					}
				}

				@Override
				public void onResults(Void result) {

				}

				@Override
				public void onFinish(Void result) {
					Logger.debug(TAG, "Opened app offer: " + appOffer.getId());
					try {
						progress.dismiss();
					} catch (Exception e) {

					}
				}

				@Override
				public void onError(Exception e) {
					Logger.error(TAG, "Error opening app offer: {0} \n {1}", appOffer.getId(), e.getMessage());
					e.printStackTrace();
					try {
						progress.dismiss();
					} catch (Exception ex) {

					}
				}

				@Override
				public void onCancel() {
					Logger.debug(TAG, "Canceled opening app offer: " + appOffer.getId());
					try {
						progress.dismiss();
					} catch (Exception e) {

					}
				}
			});
		}
	}

	/**
	 * Shows the progress bar on the UI thread and fetches the advertising ID in the background.
	 * Then it either starts the publisher, whose callbacks hide the bar, or, when no ID could be
	 * read, hides the bar and reports the wall unavailable.
	 */
	void startRetrieveAdvertisingIdAndPublisher() {
		AsyncTask<Void, Void, AdvertisingIdClient.Info> task = new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
			@Override
			protected Info doInBackground(Void... params) {
				return retrieveAdvertisingId();
			}

			@Override
			protected void onPostExecute(Info adInfo) {
				if (adInfo == null) {
					hideProgressBar();
					if (availableChangeListener != null) {
						availableChangeListener.onAvailableChange(false);
					}
				} else {
					Logger.debug(TAG, "Retrieved advertising ID: " + adInfo.getId());
					startPublisher(adInfo);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressBar();
			}
		};
		task.execute();
	}

	/**
	 * Claims only while the publisher is enabled, passing any stored launch URI, which may be
	 * null. Accepted rewards are queued and given, then the reward queue is started on the
	 * activity.
	 */
	public void tryClaim() {
		Logger.debug(TAG, "tryClaim");
		if (mPublisher.isEnabled()) {
			mPublisher.claimReward(mClaimData, new TaskFeedback<RewardCollection>() {

				@Override
				public void onStart() {
					showProgressBar();
					Logger.debug(TAG, "Claiming reward...");
				}

				@Override
				public void onResults(RewardCollection rewards) {
					hideProgressBar();
					// showReward runs first for each reward and also queues its notification.
					for (Reward reward : rewards) {
						if (showReward(reward)) {
							if (mRewardInterface != null) {
								mRewardInterface.giveReward(reward);
							}
						}
					}
					mRewardQueue.startProcessing(mActivity);
				}

				@Override
				public void onFinish(RewardCollection result) {
					Logger.debug(TAG, "Number of rewards: " + result.size());
					mRewardQueue.startProcessing(mActivity);
				}

				@Override
				public void onError(Exception e) {
					hideProgressBar();
					Logger.debug(TAG, "Error claiming: {0}", e.toString());
				}

				@Override
				public void onCancel() {
					hideProgressBar();
					Logger.debug(TAG, "Canceled claiming");
				}
			});
			// Cleared right after the request is issued, not after it completes.
			mClaimData = null;
		}
	}
}
