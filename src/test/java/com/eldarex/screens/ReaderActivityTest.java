/*
 * Tests the reader end to end on top of StandInServer. openReader builds a shelf that syncs,
 * writes the issue file, optionally marks every network down, taps the card and builds the
 * ReaderActivity it started. It keeps the shelf and the reader's controller in fields for later
 * checks. until() pumps the main looper while background downloads run, and the tests read static
 * views and state exposed by ReaderActivity, ThumbnailFragment and PdfPagerAdapter. Some tests
 * change the issue in IssueRepository or the preferences, then build another reader from the same
 * intent to see another case.
 */
package com.eldarex.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyleren.ffy.R;
import com.eldarex.appmodel.AppConstants.SettingKeys;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.detail.PdfReaderFragment;
import com.eldarex.uicomponents.detail.ThumbnailFragment;
import com.eldarex.uicomponents.dialogs.LoginDialog;
import com.eldarex.uicomponents.pdfreader.PdfPagerAdapter;
import com.eldarex.uicomponents.thumbreader.HorizontalListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * The reader as a user reaches it: the shelf synced from the stand-in CMS, the issue file (the
 * getJsonData answer) present, the latest-issue card tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
	/**
	 * Set by openReader, so tests can check whether tapping the card finished the shelf.
	 */
	ShelfActivity shelf;
	/**
	 * Kept so that a test can pause, resume or destroy the reader it opened.
	 */
	ActivityController<ReaderActivity> controller;

	/**
	 * The servers start once for the class and their data is reset, so each run begins from the
	 * same issue list.
	 */
	@BeforeClass
	public static void servers() {
		StandInServer.start();
		StandInServer.resetData();
	}

	/**
	 * Sleeps 50 ms and pumps the main looper until the condition holds or 15 s pass; it returns
	 * silently on timeout, leaving the failure to the next assertion.
	 */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!condition.call() && System.currentTimeMillis() < end);
	}

	/**
	 * For example, content("a", "b") gives a data.content.pdf array holding "a" and "b" inside one
	 * SU001 answer.
	 */
	static String content(String... pages) {
		return "[{\"resCode\":\"SU001\",\"message\":\"success\",\"data\":{\"content\":{\"pdf\":[\""
				+ String.join("\",\"", pages) + "\"]}}}]";
	}

	/** The card of the synced shelf (I2503, 2025), its file written, tapped. */
	ReaderActivity openReader(boolean online) throws Exception {
		// The shelf opens as it does after the splash; the wait below lasts until the synced
		// latest issue is I2503.
		shelf = Robolectric.buildActivity(ShelfActivity.class,
				new Intent().putExtra("shelf_flag", "splash_flag")).setup().get();
		PreferenceStore prefs = new PreferenceStore(shelf);
		until(() -> prefs.getIssue().equals("I2503"));
		// Three pages, all served under /issues/I2503.
		new FileManager().writeIssueFile("I2503", content("/issues/I2503/page1.pdf",
				"/issues/I2503/page2.pdf", "/issues/I2503/page3.pdf"), shelf);
		// Every network info is marked disconnected before the tap, so the reader opens without a
		// connection.
		if (!online)
			for (NetworkInfo info : ((ConnectivityManager) shelf
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
				shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		shelf.findViewById(R.id.bnDownload).performClick();
		// The reader is built from the intent the shelf started.
		controller = Robolectric.buildActivity(ReaderActivity.class,
				shadowOf(shelf).getNextStartedActivity());
		return controller.setup().get();
	}

	/** Opens I2503 again, its slideshow fetched afresh from the given archive on the file host. */
	static ViewPager reopenWithAnimation(ReaderActivity reader, String zip) {
		// Points I2503's zip URL at the given archive, stores it and removes the unpacked
		// Animation folder, so the new reader built from the same intent fetches and unpacks the
		// archive again.
		IssueRepository issues = new IssueRepository(reader);
		DownloadInfo issue = issues.getIssueById("I2503");
		issue.setZipUrl(zip);
		issues.updateIssue(issue);
		new FileManager().deleteRecursive(new File(new FileManager().getIssuesDir(reader) + "I2503/Animation"));
		return (ViewPager) Robolectric.buildActivity(ReaderActivity.class, reader.getIntent()).setup().get()
				.findViewById(R.id.vp_reader_animation);
	}

	/**
	 * The page pager sits in the PdfReaderFragment tagged pdfKey.
	 */
	static ViewPager pager(ReaderActivity reader) {
		return ((PdfReaderFragment) reader.getSupportFragmentManager()
				.findFragmentByTag(SettingKeys.pdfKey)).pager;
	}

	@Test
	public void readerShowsPagesAsTheyArriveWithStripHeaderAndLogo() throws Exception {
		ReaderActivity reader = openReader(true);
		// Opening the reader finishes the shelf.
		assertTrue(shelf.isFinishing());
		assertEquals("2025", reader.getIntent().getStringExtra("year"));
		IssueRepository issues = new IssueRepository(reader);
		// Waits for both the whole download and the sponsor logo.
		until(() -> issues.getIssueById("I2503").getDownloadStatus().equals("COMPLETE")
				&& reader.sponsorImage.getDrawable() != null);
		String folder = new FileManager().getIssuesDir(reader) + "I2503/";
		// Each page is saved in the issue folder under the file name from its path.
		for (int i = 1; i <= 3; i++)
			assertTrue(new File(folder + "page" + i + ".pdf").exists());
		ViewPager pager = pager(reader);
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < pager.getChildCount(); i++)
			assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
		assertTrue(PdfPagerAdapter.pageReady.get(0));
		assertEquals(Color.parseColor("#1E5AA8"),
				((ColorDrawable) ReaderActivity.shelfHeader.getBackground()).getColor());
		// With a logo shown, the sponsor name is hidden; without one, the last test shows it
		// carrying the app name.
		assertEquals(View.GONE, reader.sponsorName.getVisibility());
		assertEquals(R.drawable.staticbanner,
				shadowOf(reader.bannerLayout.getBackground()).getCreatedFromResId());

		// The strip holds one thumbnail per page.
		HorizontalListView strip = ThumbnailFragment.thumbList;
		assertEquals(3, strip.getChildCount());
		reader.findViewById(R.id.rl_next).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Online, moving to the next page asks for no login.
		assertNull(reader.getSupportFragmentManager().findFragmentByTag(SettingKeys.loginKey));
		reader.findViewById(R.id.rl_previous).performClick();
		assertEquals(0, pager.getCurrentItem());
		View third = strip.getChildAt(2);
		// A down and an up at the centre of the third thumbnail, 50 ms apart, select page index 2.
		float x = third.getLeft() + third.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void slideshowCyclesAndItsTapOpensTheLinkOrTheBrowser() throws Exception {
		ReaderActivity reader = openReader(true);
		ViewPager slides = (ViewPager) reader.findViewById(R.id.vp_reader_animation);
		until(() -> slides.getAdapter() != null);
		// The issue's archive yields two slides.
		assertEquals(2, slides.getAdapter().getCount());
		int first = slides.getCurrentItem();
		// The slideshow advances on its own, with no input from the test.
		until(() -> slides.getCurrentItem() != first);
		assertNotEquals(first, slides.getCurrentItem());

		// With the default link type, a tap opens LinkActivity, which loads the sign-up page in
		// its web view; with type "2", the same tap sends the URL to the browser instead.
		slides.getChildAt(0).performClick();
		Intent link = shadowOf(reader).getNextStartedActivity();
		assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
		String url = "http://ezine.publisher.example/signup.html";
		assertEquals(url, link.getStringExtra("url"));
		LinkActivity page = Robolectric.buildActivity(LinkActivity.class, link).setup().get();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

		reader.issue.setAnimationUrlType("2");
		slides.getChildAt(0).performClick();
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		// Once the reader is destroyed, its slides stay put.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = slides.getCurrentItem();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, slides.getCurrentItem());
	}

	@Test
	public void slideshowTakesArchiveFoldersAndACutDownloadKeepsNoSlides() throws Exception {
		ReaderActivity reader = openReader(true);
		until(() -> ((ViewPager) reader.findViewById(R.id.vp_reader_animation)).getAdapter() != null);
		// background work runs at once from here on
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With execution inline, the new reader's slideshow is ready as soon as setup returns, so
		// no waiting is needed.
		ViewPager slides = reopenWithAnimation(reader, "/animations/folders.zip");
		// An archive whose slides sit in a subfolder still gives two slides, unpacked under
		// Animation/slides.
		assertEquals(2, slides.getAdapter().getCount());
		File animation = new File(new FileManager().getIssuesDir(reader) + "I2503/Animation");
		assertTrue(new File(animation, "slides/slide2.png").isFile());

		// An archive cut short starts no slideshow and leaves nothing, so the next open fetches it.
		assertNull(reopenWithAnimation(reader, "/animations/broken.zip").getAdapter());
		assertFalse(animation.exists());
	}

	/**
	 * Taps next, waits for the login dialog fragment to be added and returns it.
	 */
	LoginDialog nextOpensLogin(ReaderActivity reader) throws Exception {
		reader.findViewById(R.id.rl_next).performClick();
		until(() -> reader.getSupportFragmentManager().findFragmentByTag(SettingKeys.loginKey) != null);
		return (LoginDialog) reader.getSupportFragmentManager().findFragmentByTag(SettingKeys.loginKey);
	}

	@Test
	public void offlineNextAsksLoginUntilTheRegisteredAccountStoresTheFlag() throws Exception {
		// Offline, moving to the next page asks for a login.
		ReaderActivity reader = openReader(false);
		LoginDialog login = nextOpensLogin(reader);
		View form = login.getView();
		((EditText) form.findViewById(R.id.et_login_username)).setText("reader5");
		((EditText) form.findViewById(R.id.et_login_password)).setText("secret");
		form.findViewById(R.id.b_login).performClick();
		// An unregistered account brings up the login-failed alert, and the dialog stays open.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(reader.getString(R.string.alert_login_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(login.isAdded());

		StandInServer.registerAccount("reader5", "secret", "03", "2025");
		// The same click, now with the account registered, closes the dialog and stores the I2503
		// flag, after which next asks for no login.
		form.findViewById(R.id.b_login).performClick();
		until(() -> !login.isAdded());
		assertFalse(login.isAdded());
		PreferenceStore prefs = new PreferenceStore(reader);
		assertTrue(prefs.getFlag("I2503"));
		reader.findViewById(R.id.rl_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reader.getSupportFragmentManager().findFragmentByTag(SettingKeys.loginKey));
	}

	@Test
	public void signUpOpensItsPageWhereBackGoesBackThenCloses() throws Exception {
		ReaderActivity reader = openReader(false);
		// The sign-up link replaces the login dialog with the web view fragment showing the
		// sign-up page, and hides the shelf header.
		nextOpensLogin(reader).getView().findViewById(R.id.tv_login_signup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reader.getSupportFragmentManager().findFragmentByTag(SettingKeys.loginKey));
		WebView web = (WebView) reader.getSupportFragmentManager()
				.findFragmentByTag(SettingKeys.webviewKey).getView().findViewById(R.id.wv_webview);
		String url = "http://ezine.publisher.example/signup.html";
		ShadowWebView browser = shadowOf(web);
		assertEquals(url, browser.getLastLoadedUrl());
		assertEquals(View.GONE, ReaderActivity.shelfHeader.getVisibility());
		// Leaving the reader and coming back resumes the page.
		controller.pause().resume();
		assertTrue(browser.wasOnResumeCalled());

		// With two history entries the web view can go back: the first back press steps back in
		// it, and the second removes the fragment and shows the header again while the reader
		// stays open.
		browser.pushEntryToHistory(url);
		browser.pushEntryToHistory(url + "#plans");
		reader.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, browser.getGoBackInvocations());
		assertNotNull(reader.getSupportFragmentManager().findFragmentByTag(SettingKeys.webviewKey));
		reader.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reader.getSupportFragmentManager().findFragmentByTag(SettingKeys.webviewKey));
		assertEquals(View.VISIBLE, ReaderActivity.shelfHeader.getVisibility());
		assertFalse(reader.isFinishing());
	}

	@Test
	public void backSavesThePageAndReturnsToTheShelfOrStraightWhenNoPageIsReady() throws Exception {
		ReaderActivity reader = openReader(true);
		IssueRepository issues = new IssueRepository(reader);
		until(() -> issues.getIssueById("I2503").getDownloadStatus().equals("COMPLETE"));
		// Moves to page 1 before leaving, so that page is what lastRequestedPage holds.
		reader.findViewById(R.id.rl_next).performClick();
		reader.onBackPressed();
		until(() -> shadowOf(reader).peekNextStartedActivity() != null);
		assertEquals(1, PdfPagerAdapter.lastRequestedPage);
		// Back returns to the shelf with "reader_flag" and the issue's year, and finishes the
		// reader.
		Intent back = shadowOf(reader).getNextStartedActivity();
		assertEquals("reader_flag", back.getStringExtra("shelf_flag"));
		assertEquals("2025", back.getStringExtra("year"));
		assertTrue(reader.isFinishing());
		// The shelf built from that intent shows the year and marks the issue as downloaded.
		ShelfActivity again = Robolectric.buildActivity(ShelfActivity.class, back).setup().get();
		assertEquals("2025", again.yearButton.getText().toString());
		assertEquals(R.drawable.downloaded, shadowOf(again.findViewById(R.id.bnDownload)
				.getBackground()).getCreatedFromResId());

		// An issue without a logo, whose page the file host doesn't have: no page gets ready.
		new PreferenceStore(again).saveIssue("I2501");
		new FileManager().writeIssueFile("I2501", content("/issues/I2501/missing.pdf"), again);
		ReaderActivity bare = Robolectric.buildActivity(ReaderActivity.class, reader.getIntent())
				.setup().get();
		// Without a logo, the sponsor name is shown and carries the app name.
		assertEquals(View.VISIBLE, bare.sponsorName.getVisibility());
		assertEquals(bare.getString(R.string.app_name), bare.sponsorName.getText().toString());
		// With no page ready, back starts the shelf at once, with no wait, still carrying the
		// year.
		bare.onBackPressed();
		Intent straight = shadowOf(bare).getNextStartedActivity();
		assertEquals(ShelfActivity.class.getName(), straight.getComponent().getClassName());
		assertEquals("2025", straight.getStringExtra("year"));
	}
}
