/*
 * A full-screen offers wall laid over an Activity's content view, built on the inherited publisher
 * logic. The constructor picks icon sizes by screen density, inflates the wall, checks claim data
 * and starts the inherited advertising id and publisher retrieval. show registers for model
 * changes, wires the close button and item clicks, fills both offer views, adds the wall to the
 * window and reports an impression. hide reverses this. Model events re-check availability, hiding
 * the wall when nothing is available and refreshing it otherwise. pause, resume and destroy
 * forward to the publisher.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelEvent;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameWall extends GameWallLogic implements AppOffersModelListener {

    static final String TAG = GameWall.class.getSimpleName();

    /**
     * Set only after addContentView succeeds in show and cleared in hide. It gates back-press
     * handling, updateView and the impression sent on resume.
     */
    private boolean mShown;
    private GameWallView mGameWallView;

    public GameWall(Activity activity, OnAvailableChangeListener availableChangeListener, GameWallLogic.RewardInterface rewardInterface, String apiKey, String vendorId, boolean showReward) {
        super(activity, availableChangeListener, rewardInterface, apiKey, vendorId, showReward);

        // Only densities above DENSITY_HIGH (240 dpi) get LARGE icons; other screens keep the
        // inherited sizes.
        if (activity.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
            // large icons for screens that are better than high res
            mIconUrlSize = AppOffer.IconUrlSize.LARGE;
            mRewardIconSize = Reward.IconUrlSize.LARGE;
        }

        mGameWallView = (GameWallView) activity.getLayoutInflater().inflate(R.layout.gamewall, null);
        // Returning true marks each touch delivered to the wall's root view as consumed.
        mGameWallView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(TAG, "onTouch");

                return true;
            }
        });

        checkForClaimData();

        super.startRetrieveAdvertisingIdAndPublisher();
    }
    
    private void checkForOffers() {
        AppOffersModel appOffersModel = mPublisher.getAppOffersModel();
        // Offers that are not connected or are pending install go to the list view, and connected
        // offers go to the grid.
        List<AppOffer> orderedNotConnectedOffers = appOffersModel.getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.NOT_CONNECTED_AND_PENDING_INSTALL);
        List<AppOffer> orderedConnectedOffers = appOffersModel.getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.CONNECTED_ONLY);
        mGameWallView.getGamesListView().updateView(orderedNotConnectedOffers);
        
        // When there are no connected offers, the list view is asked to load more games.
        if(orderedConnectedOffers == null || orderedConnectedOffers.isEmpty()) {
            mGameWallView.getGamesListView().loadMoreGames();    
        }
        
        mGameWallView.getGamesGridView().updateView(orderedConnectedOffers);
        
        // An impression is reported only for a non-empty list of offers that are not connected,
        // using their ids and priorities.
        if(orderedNotConnectedOffers != null && !orderedNotConnectedOffers.isEmpty()) {
            mPublisher.onAppOffersImpression(prepareOffersImpressionMessage(orderedNotConnectedOffers));    
        }
    }

    // Test data
    public static List<AppOffer> generateTestData(final int size, final boolean setPending) {
        // Each offer's values come from its index. For example, index 3 gives the name "App
        // localised name 333", the short name "Short 333", the id "appOffer.id.3" and priority 3.
        // Index 0 gets no digits appended.
        List<AppOffer> testData = new ArrayList<AppOffer>();

        for(int i = 0; i < size; i++) {
            final int index = i;
            testData.add(new AppOffer() {
                @Override
                public String getLocalizedShortName() {
                    StringBuffer result = new StringBuffer("Short ");
                    for (int i = 0; i < index; i++) {
                        result.append(index);
                    }
                    return result.toString();
                }

                @Override
                public String getLocalizedName() {
                    StringBuffer result = new StringBuffer("App localised name ");
                    for (int i = 0; i < index; i++) {
                        result.append(index);
                    }

                    return result.toString();

                }

                @Override
                public String getLocalizedDescription() {
                    return "Description " + index;
                }

                @Override
                public String getId() {
                    return "appOffer.id." + index;
                }

                @Override
                public URL getIconUrl(AppOffer.IconUrlSize iconUrlSize) {

                    try {
                        // Only LARGE and SMALL map to an icon; any other size returns null.
                        switch (iconUrlSize) {
                            case LARGE:
                                return new URL("http://cdn.example/assets/demo/icon240.png");
                            case SMALL:
                                return new URL("http://cdn.example/assets/demo/icon120.png");
                            default:
                                return null;
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public AppOffer.State getState() {
                    // setPending sets the same state for all generated offers.
                    return (!setPending ? AppOffer.State.NOT_CONNECTED : AppOffer.State.NOT_CONNECTED_PENDING_INSTALL);
                }

                @Override
                public int getPriority() {
                    return index;
                }

                @Override
                public boolean isShowGameWallTitle() {
                    return true;
                }

                @Override
                public JSONObject toJson() {
                    return null;
                }
            });
        }

        return testData;
    }

    private void hide() {
        try {
            // Unregistering is skipped when there is no publisher or model, but the view is still
            // removed.
            if(mPublisher != null && mPublisher.getAppOffersModel() != null) {
                mPublisher.getAppOffersModel().removeAppOffersModelListener(this);
            }
            ViewGroup parent = (ViewGroup) mActivity.findViewById(android.R.id.content);

            // The wall is removed only if a child of the content frame has its id. mShown is
            // cleared even when none matches.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).getId() == mGameWallView.getId()) {
                    parent.removeView(mGameWallView);
                }
            }
            mShown = false;

            if(mPublisher != null)
                mPublisher.onGameWallCloseImpression();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }
    /**
     * The toggle suppresses the leading comma. For example, ids a and b with priorities 1 and 2
     * give "a,1,b,2", and an empty list gives "".
     */
    private String prepareOffersImpressionMessage(List<AppOffer> offers) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean toggle = true;
        
        for(AppOffer offer: offers) {
            stringBuilder.append((toggle ? "" : ",") + offer.getId() + "," + offer.getPriority());
            toggle = false;
        }
        
        return stringBuilder.toString();
    }

    public void destroy() {
        // Only stops the publisher; it does not hide a shown wall.
        mPublisher.stop();
    }

    @Override
    void hideProgressBar() {
        // we don't need to implement it in gamewall view 
    }

    @Override
    public void onAppOffersChange(AppOffersModelEvent event) {
        // Offers are available only if the publisher exists, is enabled and its model holds any
        // offer. The listener is told on every event, even when the value has not changed.
        boolean available = mPublisher != null && mPublisher.isEnabled() && mPublisher.getAppOffersModel().hasAnyAppOffers();
        if (getAvailableChangeListener() != null) {
            getAvailableChangeListener().onAvailableChange(available);
        }

        // When nothing is available, the wall is hidden if shown and no refresh happens.
        if (!available) {
            if (mShown) {
                hide();
            }

            return;
        }

        // These checks only log; the refresh below runs whatever the event contains.
        if (!event.getAddedAppOffers().isEmpty()) {
            Logger.debug(TAG, "App offers change: added");
        }

        if (!event.getRemovedAppOffers().isEmpty()) {
            Logger.debug(TAG, "App offers change: removed");
        }

        if (!event.getChangedAppOffers().isEmpty()) {
            Logger.debug(TAG, "App offers change: changed");
        }

        checkForOffers();
    }

    public boolean onBackPressed() {
        // Returns true only when the wall was showing and has been hidden, so the back press was
        // used here.
        boolean result = mShown;
        if (mShown) {
            hide();
        }

        return result;
    }

    public void onNewIntent(Intent intent) {
        // The new intent is stored on the activity before claim data is checked again.
        mActivity.setIntent(intent);

        checkForClaimData();
    }

    public void pause() {
        mPublisher.pause();
    }

    public void resume() {
        mPublisher.resume();

        // After resuming, a claim is attempted, and an impression is reported again only if the
        // wall is showing.
        tryClaim();

        if(mShown) {
            mPublisher.onGameWallImpression();
        }
    }

    public void show() {
        mGameWallView.findViewById(R.id.gamewallHeaderButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppOffer appOffer = (AppOffer) parent.getItemAtPosition(position);

                startAppOffer(appOffer);
            }
        };

        // Registered before the first fill so later model changes refresh the wall; hide
        // unregisters it.
        mPublisher.getAppOffersModel().addAppOffersModelListener(this);

        mGameWallView.init(onItemClickListener);
        // Every show starts scrolled to the top.
        mGameWallView.getGamesScrollView().fullScroll(View.FOCUS_UP);

        checkForOffers();

        try
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.getWindow().addContentView(mGameWallView, params);
            // mShown and the impression follow only a successful addContentView; if it throws, the
            // error is logged and the wall stays marked as hidden.
            mShown = true;

            mPublisher.onGameWallImpression();
        }
        catch (Exception e)
        {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    void showProgressBar() {
        // we don't need to implement it in gamewall view 
    }

    public void updateView() {
        // Refreshes only while the wall is showing.
        if(mShown) {
            checkForOffers();
        }
    }

}
