/*
 * Shows the shelf of issues for one year, together with a latest-issue card, a year picker, a
 * settings panel and an ad. onCreate reads the "shelf_flag" and "year" extras, falls back to the
 * repository's latest year, and installs the grid and latest-issue fragments. On a splash launch
 * it also prepares the cover and issue folders, stores the memory class and starts an issue-list
 * sync; on other launches it starts cover caching. refreshShelf, reached through StatusListener,
 * redraws the shelf from the repository for the current year. The flags interstitialMode and
 * exiting steer loadAd between banner and interstitial, and decide whether dismissing an overlay
 * finishes the activity.
 */
package com.eldarex.screens;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FontCache;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.LoadingHelper;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.cache.IssueRepository;
import com.eldarex.download.ImageCacheTask;
import com.eldarex.model.DownloadInfo;
import com.eldarex.sync.IssueListTask;
import com.eldarex.uicomponents.detail.LatestIssueFragment;
import com.eldarex.utils.misc.NativeClass;
import com.cyleren.android.ads.api.CylerenAdView;
import com.cyleren.android.ads.common.CylerenAdListener;
import com.cyleren.ffy.R;

import java.io.File;
import java.util.ArrayList;

public class ShelfActivity extends FragmentActivity implements StatusListener {
    private FileManager helper;
    private  CylerenAdView adView;
    private CylerenAdListener adListener;
    private FragmentNavigator navigator;
    private Button         settingsButton;
    private TextView        logoView;


    public  NativeClass nativeClass;
    public  PreferenceStore preferences;
    public  ImageCacheTask imageCacheTask;
    public  LoadingHelper dataLoader;

    Boolean bannerShown = false;
    /**
     * Set only by the back key; while true, a failed ad load finishes the activity, because no
     * overlay will be dismissed to do it.
     */
    Boolean finishAfterAd = false;
    public Button yearButton;
    /**
     * Shared by the year picker, refreshShelf and the image-cache task; refreshShelf and onCreate
     * replace a null or empty value with the repository's latest year.
     */
    String year = "";
    RelativeLayout adContainer;
    RelativeLayout settingsLayout;

    public LatestIssueFragment latestIssueFragment;
    public IssueRepository issueRepository;

    /**
     * True selects the interstitial branch of loadAd; it is set on splash or reader launches and
     * by the back key, and cleared when an overlay is dismissed.
     */
    private boolean interstitialMode = false;

    /**
     * Set by the back key: it forces the interstitial branch in loadAd and makes the next overlay
     * dismissal finish the activity instead of loading a banner.
     */
    private boolean exiting = false;


    /**
     * initialize ads
     */
    private void createAdListener() {

        // A fresh listener is built on each call and attached to whichever ad view loadAd creates
        // next; only the failure and overlay-dismiss callbacks change state.
        adListener = new CylerenAdListener() {

            @Override
            public void adViewDidCacheAd(CylerenAdView adView) {

            }

            @Override
            public void adViewDidLoadAd(CylerenAdView adView) {

            }

            @Override
            public CylerenAdView didFailedToCacheAd(String zoneid) {

                Log.d("cache load", "failed");

                return null;
            }

            @Override
            public CylerenAdView didFailedToLoadAd(String zoneid) {
                // On a failed load the container falls back to the static banner drawable, so the
                // ad area is never left blank.
                adContainer.setBackgroundResource(R.drawable.staticbanner);
                if(finishAfterAd) {
                    ShelfActivity.this.finish();
                }
                System.out.println("adFailed to load :  " + zoneid);
                return null;
            }

            @Override
            public void didInteractWithAd(CylerenAdView adView) {

            }

            @Override
            public void willDismissOverlay(CylerenAdView adView) {

                // Exit path: clear the flag and finish, which also forwards a back press to the ad
                // view. Otherwise interstitial mode ends and a banner is loaded in its place, so a
                // launch interstitial is followed by a banner.
                if(exiting) {
                    exiting = false;
                    finish();
                }else {
                    interstitialMode = false;
                    loadAd();
                }
            }

            @Override
            public void willLeaveApp(CylerenAdView adView) {

            }

            @Override
            public void willPresentOverlay(CylerenAdView adView) {

            }

        };
    }

    //function to load ad at runtime
    private void loadAd() {
        // Example: a splash launch sets interstitialMode, so the else branch runs; after that
        // overlay is dismissed, both flags are false and this banner branch runs.
        if(!interstitialMode && !exiting){
            Log.d("Entered", " else");
            bannerShown = true;
            createAdListener();
            // Creating the instance of CylerenAdView.
            adView = new CylerenAdView(ShelfActivity.this, "", CylerenAdView.UX_BANNER);
            // Setting the CylerenAdListener for receiving
            // various callbacks param  listener - CylerenAdistener
            adView.setAdListener(adListener);
            adView.setZoneId("YOUR_BANNER_ZONE_ID");
            adView.setUxType(CylerenAdView.UX_BANNER);
            adView.setRefresh(true);
            // Only the banner is added to adContainer; the interstitial view below is loaded
            // without being placed in the layout.
            adContainer.addView(adView);
            adView.loadAd();

        } else {
            Log.d("Entered", " if");

            adView = new CylerenAdView(ShelfActivity.this, "", CylerenAdView.UX_INTERSTITIAL);
            // Setting the CylerenAdListener for receiving various callbacks
            // param listener - CylerenAdistener
            adView.setAdListener(adListener);
            adView.setZoneId("YOUR_INTERSTITIAL_ZONE_ID");                    // Setting the Interstitial position
            adView.setUxType(CylerenAdView.UX_INTERSTITIAL);
            adView.setRefresh(true);
            adView.loadAd();
            // Load Interstitial Ad

        }
    }

    @Override
    public void refreshShelf() {
        dataLoader = new LoadingHelper();
        dataLoader.dismissDialog();
        if(year == null || year.isEmpty()){
            year    = issueRepository.getLatestYear();
        }

        if(!year.equals(""))
        {
            if(yearButton != null){
                yearButton.setText(year);
            }

        }
        // Starts empty, so a missing year leaves the shelf untouched; otherwise the repository is
        // queried with null as the month.
        ArrayList<DownloadInfo>  issues = new ArrayList<DownloadInfo>();
        if(year != null && !year.equals("")) {
            issues = issueRepository.getIssuesByYearAndMonth(year,null);
        }
        // Only a non-null, non-empty result updates the shelf, so an empty year keeps whatever the
        // shelf already shows.
        if(issues != null) {
            if(issues.size() != 0) {
                helper.updateShelf(issues, ShelfActivity.this);
            }
        }

        // Looked up by the same key onCreate installs it under; it is null if the fragment is not
        // attached yet, and then the card is skipped.
        latestIssueFragment = (LatestIssueFragment) navigator.findFragment(ShelfActivity.this, AppConstants.SettingKeys.currentKey);

        DownloadInfo latestIssue = issueRepository.getLatestIssueForYear(year);


        // The latest-issue card is filled only when its fragment exists and the issue has a
        // non-empty issue id. Status "COMPLETE" selects the downloaded icon, any other status the
        // download icon.
        if(latestIssueFragment != null && latestIssue != null && !latestIssue.getIssueId().equals("")) {
            // The latest issue's id is stored in preferences before its cover and download state
            // are drawn.
            preferences.saveIssue(latestIssue.getIssueId());
            latestIssueFragment.coverImage.setImageDrawable(helper.getCoverDrawable(latestIssue.getIssueId(),ShelfActivity.this));
            latestIssueFragment.downloadButton.setVisibility(View.VISIBLE);
            if(!latestIssue.getIssueName().equals("")){
                latestIssueFragment.dateText.setText(latestIssue.getIssueName());
            }

            if( latestIssue.getDownloadStatus().equals("COMPLETE")){
                latestIssueFragment.downloadButton.setBackgroundResource(R.drawable.downloaded);
            }else {
                latestIssueFragment.downloadButton.setBackgroundResource(R.drawable.download_now);
            }
        }

        // Unlike onCreate, this restarts cover caching for all issues without checking for an
        // already running task or an empty list.
        if(helper.isNetworkAvailable(ShelfActivity.this) ) {
            imageCacheTask = new ImageCacheTask(ShelfActivity.this,year);
            imageCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueRepository.getAllIssues());
        }


    }

    @Override
    public void setSelectedYear(String year) {
        this.year = year;
        yearButton.setText(year);
    }

    @Override
    public void onLoginSucceeded() {
    }

    @Override
    public String getSelectedYear() {
        return year;
    }

    @Override
    public void finish() {
        if (null != adView) {
            adView.onBackPressed();
        }
        super.finish();
    }

    /**
     * Returns the callback of the derived intent
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * back key loads an interstitial ad; the activity finishes once
     * the ad is dismissed or fails to load
     */
    public void onBackPressed() {
        Log.i("cyleren", "onBackPressed");
        // The flags force loadAd into its interstitial branch; super.onBackPressed is never
        // called, so only the ad callbacks close the activity.
        interstitialMode = true;
        exiting  = true;
        finishAfterAd = true;
        loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setting the view for current page
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature and the full-screen flags are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shelf);
        nativeClass = new NativeClass();
        //initializing page objects
        navigator = new FragmentNavigator();
        helper = new FileManager();
        preferences = new PreferenceStore(this);
        issueRepository = new IssueRepository(this);

        //creating the ad listener
        createAdListener();

        // getting intent from previous page
        Intent intent = getIntent();


        // The extras must be present and must contain shelf_flag. Splash and reader launches open
        // with an interstitial; other flags, such as "trash_flag", load no ad here.
        if(intent.getExtras().getString("shelf_flag").equals("splash_flag") ||
                intent.getExtras().getString("shelf_flag").equals("reader_flag")){
            interstitialMode = true;
            loadAd();
        }

        // Only the size bits of screenLayout are compared. XLARGE and LARGE are recorded in
        // AppConstants.screenSize, and other sizes leave it unchanged.
        int sizeMask = Configuration.SCREENLAYOUT_SIZE_MASK;
        int screenLayout = this.getResources().getConfiguration().screenLayout;

        //checking for tablet or phone
        if ((screenLayout & sizeMask) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            AppConstants.screenSize = "XLARGE";
        } else if ((screenLayout & sizeMask) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            AppConstants.screenSize = "LARGE";
        }

        AppConstants.cachedKey = nativeClass.getMessage();

        //intializing page elements
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        settingsLayout      = (RelativeLayout) findViewById(R.id.rl_settings_layout);
        settingsButton = (Button) findViewById(R.id.button_settings);
        yearButton = (Button) findViewById(R.id.button_yearselector);

        logoView   = (TextView) findViewById(R.id.iv_logo);
        logoView.setTypeface(FontCache.getTypeface(ShelfActivity.this,"font/RobotoCondensedBold.ttf"));

        // Example: a LARGE screen over 640 by 720 pixels gets 16; any screen at or under those
        // bounds gets 14 whatever its size class.
        if(helper.getScreenWidth(ShelfActivity.this) > 640 && helper.getScreenHeight(ShelfActivity.this) > 720) {
            if (AppConstants.screenSize == "XLARGE") {
                logoView.setTextSize(18);
            } else if (AppConstants.screenSize == "LARGE") {
                logoView.setTextSize(16);
            } else {
                logoView.setTextSize(14);
            }
        }else {
            logoView.setTextSize(14);
        }

        // getting year from previous page
        year = getIntent().getExtras().getString("year");

        if(year == null || year.isEmpty()){
            year    = issueRepository.getLatestYear();
        }

        if(!year.equals(""))
        {
            yearButton.setText(year);
        }
        // setting year fragment
        navigator.replaceFragment(this, AppConstants.SettingKeys.gridKey);

        //setting latest issue fragment
        navigator.replaceFragment(this, AppConstants.SettingKeys.currentKey);


        if(getIntent().getExtras().getString("shelf_flag").equals("splash_flag")) {

            File localFolder   = new File(helper.getCoversDir(this));
            // A plain file at the folder path is deleted first so that mkdirs can create a
            // directory there.
            if(localFolder.exists()
                    && localFolder.isFile()) {
                localFolder.delete();
            }
            localFolder.mkdirs();

            File noMediaFolder = new File(helper.getNoMediaPath(this));
            noMediaFolder.mkdirs();

            File issueFolder   = new File(helper.getIssuesDir(this));
            if(issueFolder.exists()
                    && issueFolder.isFile()) {
                issueFolder.delete();
            }
            issueFolder.mkdirs();

            ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // The large memory class is stored only from Honeycomb on and only when the largeheap
            // resource is true; every other case stores the normal class.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                if(getResources().getBoolean(R.bool.largeheap)){
                    preferences.saveMemoryClass(am.getLargeMemoryClass());
                }else{
                    preferences.saveMemoryClass(am.getMemoryClass());
                }
            }else{
                preferences.saveMemoryClass(am.getMemoryClass());
            }

            if (helper.isNetworkAvailable(ShelfActivity.this)) {
                // Both branches pass the stored time, since the first runs only when that time
                // equals "0".
                if(preferences.getTime().equals("0")) {
                    new IssueListTask("0",ShelfActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    new IssueListTask(preferences.getTime(), ShelfActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }else{
            if (helper.isNetworkAvailable(ShelfActivity.this) ) {
                // A new cache task starts only when none is running and the repository holds at
                // least one issue.
                if(imageCacheTask == null || imageCacheTask.getStatus() != AsyncTask.Status.RUNNING) {
                    imageCacheTask = new ImageCacheTask(ShelfActivity.this,year);
                    ArrayList<DownloadInfo> issues = issueRepository.getAllIssues();
                    if(issues != null && issues .size() > 0) {
                        imageCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issues);
                    }
                }

            }
        }

        //disabling settings button
        settingsButton.setClickable(false);
        //action listener on settings panel
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigator.showDialogFragment(ShelfActivity.this, AppConstants.SettingKeys.settingsPrefName);
            }
        });
        //action listener on year button
        yearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigator.showDialogFragment(ShelfActivity.this, AppConstants.SettingKeys.yearSelectionKey);
            }
        });


    }

    @Override
    protected void onDestroy() {

        if(yearButton != null){
            yearButton.setOnClickListener(null);
            yearButton = null;
        }
        if(settingsButton != null){
            settingsButton.setOnClickListener(null);
            settingsButton = null;
        }
        super.onDestroy();
        // A running cover-cache task is cancelled with interruption after the activity is torn
        // down.
        if (imageCacheTask != null) {
            if (imageCacheTask.getStatus() == AsyncTask.Status.RUNNING) {
                imageCacheTask.cancel(true);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the settings dialog, and the event still passes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            navigator.showDialogFragment(ShelfActivity.this, AppConstants.SettingKeys.settingsPrefName);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Both dialog fragments are removed on pause so neither is left open; the ad view is
        // paused and resumed in step with the activity.
        navigator.removeFragment(this, AppConstants.SettingKeys.settingsPrefName);
        navigator.removeFragment(this, AppConstants.SettingKeys.yearSelectionKey);
        if(null != adView){
            Log.i("cyleren", "onPause1");
            adView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(null != adView){
            Log.i("cyleren", "onResume1");
            adView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session spans onStart to onStop, keyed by the flurry_api string resource.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
