/*
 * Shows one issue: a header with a sponsor logo or the app name, a looping image slideshow, a
 * banner ad, and, for PDF issues, the PDF reader and thumbnail fragments. onCreate looks up the
 * issue by the id kept in preferences. It then either reads slide images already on disk or runs
 * AnimationDownloadTask, which fills slideFiles from a zip and then calls startSlideshow. The
 * slideshow timer posts to a Handler so that the pager changes page on the main thread. On back,
 * PDF page state is saved, then an open web view fragment is handled or removed, or the screen
 * returns to the shelf through ReaderExit or ShelfActivity.
 */
package com.eldarex.screens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FontCache;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.LoadingHelper;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.ReaderExit;
import com.eldarex.uicomponents.pdfreader.NonSwipeableViewPager;
import com.eldarex.cache.IssueRepository;
import com.eldarex.download.ImageViewLoadTask;
import com.eldarex.host.VideoSource;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.adapter.ShelfPagerAdapter;
import com.eldarex.uicomponents.detail.PdfReaderFragment;
import com.eldarex.uicomponents.detail.WebViewFragment;
import com.eldarex.uicomponents.pdfreader.PdfDownloadTask;
import com.eldarex.uicomponents.pdfreader.PdfPagerAdapter;
import com.cyleren.android.ads.api.CylerenAdView;
import com.cyleren.android.ads.common.CylerenAdListener;
import com.cyleren.ffy.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ReaderActivity extends FragmentActivity implements VideoSource {
	/**
	 * loadFlag is never read here; downloadType comes from the "DownloadType" extra and decides
	 * whether onCreate starts a PDF download.
	 */
	boolean loadFlag = false, downloadType;
	FileManager fileHelper;
	ReaderExit readerExit;
	PreferenceStore appSettings;
	CylerenAdListener adListener;
	CylerenAdView adView;
	/**
	 * Static, so the header can be reached through the class while this screen exists; showHeader
	 * and onResume keep it on top of the other views.
	 */
	public static RelativeLayout shelfHeader;
	String animationDir, logoPath, readerType = "";
	/**
	 * Set at the start of onCreate and cleared at the end of onDestroy.
	 */
	public static ReaderActivity instance;
	/**
	 * Absolute paths of the slide images, in the order they were listed from disk or extracted
	 * from the zip; the adapter and the slide index both depend on it.
	 */
	ArrayList<String> slideFiles = new ArrayList<String>();
	NonSwipeableViewPager viewPager;
	Intent shelfIntent;
	/**
	 * Shared with the download task's loop, which stores the zip entry it is currently reading
	 * here.
	 */
	ZipEntry currentEntry;
	FragmentNavigator componentRegistry;
	String year = "";
	public LoadingHelper resourceCleaner;
	IssueRepository issueLoader;
	public DownloadInfo issue;
	public PdfDownloadTask pdfLoader;
	Uri uri = null;
	public ImageView sponsorImage;
	public TextView sponsorName;
	ImageViewLoadTask logoLoader;
	Button closeButton;
	Handler handler;
	/**
	 * Index of the shown slide; it starts at 0 and is advanced only by slideRunnable.
	 */
	int currentSlide;
	Timer slideTimer;
	Runnable slideRunnable;
	public RelativeLayout bannerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader);
		componentRegistry = new FragmentNavigator();
		issueLoader = new IssueRepository(this);
		issue = new DownloadInfo();
		instance = this;
		appSettings = new PreferenceStore(this);
		fileHelper = new FileManager();
		AppConstants.isOffline = !fileHelper.isNetworkAvailable(this);
		shelfHeader = (RelativeLayout) findViewById(R.id.fl_shelf_header);
		bannerLayout = (RelativeLayout) findViewById(R.id.relative_banner);
		viewPager = (NonSwipeableViewPager) findViewById(R.id.vp_reader_animation);
		sponsorImage = (ImageView) findViewById(R.id.iv_reader_sponsor);
		sponsorName = (TextView) findViewById(R.id.tv_sponsor_name);

		// The extras must be present, because getExtras() is dereferenced directly.
		readerType = getIntent().getExtras().getString("ReaderType");
		year = getIntent().getExtras().getString("year");
		downloadType = getIntent().getExtras().getBoolean("DownloadType");
		// Prepared here so that every exit path returns to the shelf with the same flag and year.
		shelfIntent = new Intent(this, ShelfActivity.class);
		shelfIntent.putExtra("shelf_flag", "reader_flag");
		shelfIntent.putExtra("year", year);
		closeButton = (Button) findViewById(R.id.b_reader_button_close);
		closeButton.setVisibility(View.GONE);
		// Replaces the empty DownloadInfo created above with the stored issue, which may be null.
		issue = issueLoader.getIssueById(appSettings.getIssue());
		resourceCleaner = new LoadingHelper();
		initAdListener();
		// The banner is created in code and added to bannerLayout; ad load results are handled by
		// the listener built in initAdListener.
		adView = new CylerenAdView(this, "", CylerenAdView.UX_BANNER);
		adView.setAdListener(adListener);
		adView.setZoneId("CYLEREN_ZONE_ID");
		adView.setRefreshRate(30);
		adView.setRefresh(true);
		bannerLayout.addView(adView);
		adView.loadAd();
		// The colour code is parsed as a colour string. "0" or empty leaves the header
		// background unchanged.
		if (issue != null && !issue.getColorCode().equals("0")
				&& !issue.getColorCode().equals("")) {
			shelfHeader.setBackgroundColor(Color.parseColor(issue.getColorCode()));
		}
		File file = new File(fileHelper.getIssuesDir(this)
				+ appSettings.getIssue() + "/Animation/");
		// listFiles gives null when the folder does not exist, so a missing folder and an empty
		// folder both lead to a download.
		File[] files = file.listFiles();
		// A zip URL of "0" means no slideshow is set up at all.
		if (issue != null && !issue.getZipUrl().equals("0")) {
			if (files == null || files.length == 0) {
				// The zip URL from the issue is a path that is appended to the server base.
				String fileUrl = "http://cms.example" + issue.getZipUrl();
				new AnimationDownloadTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
			} else {
				for (int i = 0; i < files.length; i++) {
					slideFiles.add(files[i].getAbsolutePath());
				}
				// With images already on disk the slideshow starts at once, without a network
				// call.
				startSlideshow();
			}
		}
		shelfHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		showHeader();
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Both PDF branches set up the same two fragments, and only a download-type issue also
		// starts fetching the PDF for the current issue id.
		if (readerType.equals("PDF")) {
			if (downloadType) {
				componentRegistry.replaceFragment(this,
						AppConstants.SettingKeys.pdfKey);
				componentRegistry.replaceFragment(this,
						AppConstants.SettingKeys.thumbKey);
				String datePart = fileHelper.extractDatePart(
						issue.getFromDate(), 3);
				pdfLoader = new PdfDownloadTask(this, issue.getIssueName(),
						datePart);

				pdfLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						appSettings.getIssue());

			} else {
				componentRegistry.replaceFragment(this,
						AppConstants.SettingKeys.pdfKey);
				componentRegistry.replaceFragment(this,
						AppConstants.SettingKeys.thumbKey);
			}
		}
		sponsorName.setTypeface(FontCache.getTypeface(this,
				"font/RobotoCondensedBold.ttf"));
		// Text size depends on both dimensions: for example, at 800×1280 with screenSize "LARGE"
		// it is 16; if either dimension is at or below its limit, it is 14.
		if (fileHelper.getScreenWidth(this) > 640
				&& fileHelper.getScreenHeight(this) > 720) {
			if (AppConstants.screenSize == "XLARGE") {
				sponsorName.setTextSize(18);
			} else if (AppConstants.screenSize == "LARGE") {
				sponsorName.setTextSize(16);
			} else {
				sponsorName.setTextSize(14);
			}
		} else {
			sponsorName.setTextSize(14);
		}
		// A logo of "0" shows the app name as scrolling text. Otherwise the logo value is
		// the logo's path on the server.
		if (issue.getLogo().equals("0")) {
			sponsorImage.setVisibility(View.GONE);
			sponsorName.setVisibility(View.VISIBLE);
			sponsorName.setText(getResources().getString(R.string.app_name));
			// Selecting the TextView lets a marquee-style view scroll its text.
			sponsorName.setSelected(true);
		} else {
			sponsorImage.setVisibility(View.VISIBLE);
			sponsorName.setVisibility(View.GONE);
		}
		File dirFile = new File(fileHelper.getIssuesDir(this) + issue.getIssueId()
				+ "/Logo");
		// A plain file at the Logo path would block mkdirs, so it is removed and the folder is
		// created.
		if (dirFile.isFile()) {
			dirFile.delete();
		}
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		logoPath = fileHelper.getIssuesDir(this) + issue.getIssueId()
				+ "/Logo/logo.png";
		File imageFile = new File(logoPath);
		if (!issue.getLogo().equals("0")) {
			// The cached logo is used only if it exists, is not empty and decodes to a Drawable;
			// otherwise it is fetched from the server and saved to logoPath.
			if (fileHelper.isValidPath(logoPath) && imageFile.length() != 0l) {
				Drawable logo = Drawable.createFromPath(logoPath);
				if (logo != null) {
					sponsorImage.setImageDrawable(logo);
				} else {
					logoLoader = new ImageViewLoadTask(this, sponsorImage);
					logoLoader.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							("http://cms.example" + issue.getLogo()), logoPath);
				}
			} else {
				logoLoader = new ImageViewLoadTask(this, sponsorImage);
				logoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						("http://cms.example" + issue.getLogo()), logoPath);
			}
		}
	}

	private void initAdListener() {
		// Only two callbacks act: a failed load puts a static image behind the banner, and a
		// cached ad is shown at once.
		adListener = new CylerenAdListener() {
			public void willPresentOverlay(CylerenAdView view) {
			}

			public void willLeaveApp(CylerenAdView view) {
			}

			public void willDismissOverlay(CylerenAdView view) {
			}

			public CylerenAdView didFailedToLoadAd(String error) {
				bannerLayout
						.setBackgroundResource(R.drawable.staticbanner);

				return null;
			}

			public CylerenAdView didFailedToCacheAd(String error) {
				return null;
			}

			public void didInteractWithAd(CylerenAdView view) {
			}

			public void adViewDidLoadAd(CylerenAdView view) {
			}

			public void adViewDidCacheAd(CylerenAdView adView) {
				if (ReaderActivity.this.adView != null) {
					ReaderActivity.this.adView.showAd();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		if (resourceCleaner != null) {
			resourceCleaner.dismissDialog();
		}
		// Cancelling with interrupt stops a running PDF download.
		if (pdfLoader != null
				&& pdfLoader.getStatus() == AsyncTask.Status.RUNNING) {
			pdfLoader.cancel(true);
		}
		// Stops the slideshow, so its timer no longer changes slides for a closed reader.
		if (slideTimer != null)
			slideTimer.cancel();
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	class AnimationDownloadTask extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread; a null result means success and a non-null result is the error
		 * text.
		 */
		protected String doInBackground(String... urls) {
			return downloadAnimation(urls);
		}

		protected void onProgressUpdate(String... progress) {
			onDownloadProgress(progress);
		}

		protected void onPostExecute(String result) {
			// Runs on the main thread after the background work, so starting the slideshow here
			// touches views safely.
			onDownloadFinished(result);
		}

		// Downloads the zip archive and extracts its .jpg/.png entries into the issue's Animation folder
		protected String downloadAnimation(String... urls) {
			try {
				URL url = new URL(urls[0]);
				// The multi-argument URI constructor quotes characters that are illegal in a URI,
				// such as spaces, so the path can be opened.
				URL sanitized = new URI(url.getProtocol(), url.getUserInfo(),
						url.getHost(), url.getPort(), url.getPath(),
						url.getQuery(), url.getRef()).toURL();
				URLConnection conn = sanitized.openConnection();
				conn.connect();
				conn.getContentLength();
				String[] urlParts = urls[0].split("/");
				String fileName = urlParts[urlParts.length - 1];
				animationDir = fileHelper.getIssuesDir(ReaderActivity.this)
						+ appSettings.getIssue() + "/Animation/";
				ensureDirectory(animationDir);
				BufferedInputStream in = new BufferedInputStream(
						sanitized.openStream());

				String outFilePath = "";
				ensureDirectory("");
				ZipInputStream zin = new ZipInputStream(in);
				// Entries are read in archive order; a folder entry only creates a folder, and
				// only .jpg and .png files are written, so other entries are passed over.
				while ((currentEntry = zin.getNextEntry()) != null) {
					if (currentEntry.isDirectory()) {
						// Folders go inside the Animation folder, like the files.
						if (isInsideDirectory(animationDir, animationDir + currentEntry.getName()))
							ensureDirectory(animationDir + currentEntry.getName());
					} else {
						if (currentEntry.getName().endsWith(".jpg")
								|| currentEntry.getName().endsWith(".png")) {
							String tempDir = fileHelper.getIssuesDir(ReaderActivity.this)
									+ appSettings.getIssue() + "/Animation/";
							outFilePath = tempDir + currentEntry.getName();
							// Entries whose names resolve outside the Animation folder, such as
							// "../x.png", are skipped.
							if (!isInsideDirectory(tempDir, outFilePath)) {
								continue;
							}
							FileOutputStream fos = new FileOutputStream(
									outFilePath);
							// Copies the entry one byte at a time until read returns -1 at the end
							// of that entry.
							int c = zin.read();
							while (c != -1) {
								fos.write(c);
								c = zin.read();
							}
							// Paths are added while extraction runs, so on failure the list is
							// cleared below.
							slideFiles.add(outFilePath);
							zin.closeEntry();
							fos.close();
						}
					}
				}
				zin.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing of a failed download is kept, so the next open fetches it again.
				slideFiles.clear();
				fileHelper.deleteRecursive(new File(fileHelper.getIssuesDir(ReaderActivity.this)
						+ appSettings.getIssue() + "/Animation/"));
				return e.toString();
			}
			return null;
		}

		protected void onDownloadProgress(String... progress) {
		}

		protected void onDownloadFinished(String result) {
			// A failed download (its error as the result) starts no slideshow.
			if (result == null)
				startSlideshow();
		}

	}

	/**
	 * Compares canonical paths, which resolve "..", with a separator added to the base. For
	 * example, with base /d/Animation, "sub/a.png" gives /d/Animation/sub/a.png and passes,
	 * /d/AnimationX/a.png fails, and the folder itself also fails.
	 */
	private boolean isInsideDirectory(String dirPath, String filePath)
			throws IOException {
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Creates the folder and any missing parents unless a folder is already there.
	 */
	private void ensureDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null)
			adView.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null)
			adView.onResume();
		// Raises the header again on each return, so it stays above the pager and fragments.
		shelfHeader.bringToFront();
		super.onResume();
	}

	/**
	 * Needs a filled slideFiles; each call creates a new adapter, Handler and Timer.
	 */
	public void startSlideshow() {
		ShelfPagerAdapter pageAnimationAdapter = new ShelfPagerAdapter(this,
				slideFiles, issue);
		viewPager.setAdapter(pageAnimationAdapter);
		handler = new Handler();
		// Advances to the next slide, wrapping around to the first one
		slideRunnable = new Runnable() {
			public void run() {
				// Wraps at the end: with 3 slides the index runs 0→1→2→0.
				if (currentSlide == slideFiles.size() - 1) {
					currentSlide = 0;
				} else {
					currentSlide++;
				}
				// Changes page without an animation.
				viewPager.setCurrentItem(currentSlide, false);
			}
		};
		slideTimer = new Timer();
		slideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(slideRunnable);
			}
		}, 3000L, 3000L);
	}

	public void startPdfDownload() {
		// Does nothing if no PDF task was ever created or one is still running; otherwise it
		// starts a new task for the current issue.
		if (pdfLoader == null
				|| pdfLoader.getStatus() == AsyncTask.Status.RUNNING)
			return;
		String datePart = fileHelper.extractDatePart(issue.getFromDate(), 3);
		pdfLoader = new PdfDownloadTask(this, issue.getIssueName(), datePart);

		pdfLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				appSettings.getIssue());

	}

	/**
	 * The video URI is only held here for the VideoSource interface and is null until it is set.
	 */
	@Override
	public Uri getVideoUri() {
		return uri;
	}

	@Override
	public void setVideoUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public DownloadInfo getDownloadInfo() {
		return this.issue;
	}

	public void showHeader() {
		shelfHeader.setVisibility(View.VISIBLE);
		shelfHeader.bringToFront();
	}

	@Override
	public void onBackPressed() {
		// Before leaving, the PDF adapter saves the state of the page at the shared current
		// position.
		PdfReaderFragment pdfFragment = (PdfReaderFragment) componentRegistry
				.findFragment(this, AppConstants.SettingKeys.pdfKey);
		if (pdfFragment != null && pdfFragment.pageAdapter != null)
			pdfFragment.pageAdapter
					.updatePageState(PdfPagerAdapter.currentPosition);

		WebViewFragment websiteFragment = (WebViewFragment) componentRegistry
				.findFragment(this, AppConstants.SettingKeys.webviewKey);
		// A web view fragment first gets the chance to handle back itself, for example page
		// history, and is removed only if it does not; with no web view, the reader exits to the
		// shelf.
		if (websiteFragment == null || !websiteFragment.handleBack()) {
			if (websiteFragment == null) {
				hidePdfViewAndExit();
			} else {
				componentRegistry.removeFragment(this,
						AppConstants.SettingKeys.webviewKey);
			}
		}
		Log.i("cyleren", "onBackPressed");
		// With a banner present, back is passed to the ad view and the activity's default back
		// handling is not called.
		if (adView != null) {
			adView.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void exitToShelf() {
		// ReaderExit is used only when the last requested page is in pageReady; in every other
		// case, including a null map, the shelf is started directly and this screen finishes.
		if (PdfPagerAdapter.pageReady != null) {
			if (PdfPagerAdapter.pageReady
					.containsKey(PdfPagerAdapter.lastRequestedPage)) {
				readerExit = new ReaderExit(this, year);
				readerExit.exitReader(PdfPagerAdapter.lastRequestedPage);
			} else {
				startActivity(shelfIntent);
				finish();
			}
		} else {
			startActivity(shelfIntent);
			finish();
		}
	}

	private void hidePdfViewAndExit() {

		PdfReaderFragment pdfFragment = (PdfReaderFragment) componentRegistry
				.findFragment(this, AppConstants.SettingKeys.pdfKey);

		// The PDF view is hidden only when its adapter has a page path that isValidPath rejects;
		// exitToShelf runs in either case.
		if (pdfFragment != null && pdfFragment.pager != null
				&& pdfFragment.pager.getAdapter() != null
				&& ((PdfPagerAdapter) pdfFragment.pager.getAdapter()).pagePath != null
				&& !fileHelper.isValidPath(((PdfPagerAdapter) pdfFragment.pager
						.getAdapter()).pagePath)) {
			if (pdfFragment.rootView != null) {
				pdfFragment.rootView.setVisibility(View.GONE);
			}
		}

		exitToShelf();
	}
}
