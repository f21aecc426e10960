/*
 * Drives a GameWall under Robolectric with seven proxied offers whose icons come from an HTTP
 * server on localhost, and checks what the wall shows and starts. Offers are fed in through the
 * publisher's offer model, and the main looper is idled to let the wall react. The availability
 * and reward callbacks record into lists that the tests compare. Background tasks run inline, so
 * only their posted results wait for an idle.
 */
package com.cybeto.gamewall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GameWallTest {
	/**
	 * Counts requests that reach the icon server; every offer shares one icon URL.
	 */
	private final AtomicInteger iconFetches = new AtomicInteger();
	/**
	 * Each value passed to the availability callback, in call order.
	 */
	private final List<Boolean> available = new ArrayList<>();
	private final List<Reward> rewards = new ArrayList<>();
	private HttpServer server;
	private URL icon;
	private Activity activity;
	private GameWall wall;
	private DefaultPublisher publisher;

	@Before
	public void setUp() throws Exception {
		// The icon bytes are read from a file relative to the working directory, and port 0 lets
		// the system choose a free port.
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/files/cdn.example/assets/demo/icon120.png"));
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			iconFetches.incrementAndGet();
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		icon = new URL("http://localhost:" + server.getAddress().getPort() + "/icon.png");
		// background work runs at once, its results on the next idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		wall = new GameWall(activity, available::add, rewards::add, "apiKey", "vendorId", true);
		// The tests reach the offer model, rewards and enabled state through this cast, so they
		// need the wall's publisher to be a DefaultPublisher.
		publisher = (DefaultPublisher) wall.mPublisher;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Offers 0-3 not connected, 4 pending install, 5-6 connected, all with the test server's icon. */
	private List<AppOffer> offers() {
		List<AppOffer> offers = new ArrayList<>();
		for (AppOffer base : GameWall.generateTestData(7, false)) {
			// Read before the add, so i is the offer's index, from 0 to 6.
			int i = offers.size();
			AppOffer.State state = i < 4 ? AppOffer.State.NOT_CONNECTED : i == 4 ? AppOffer.State.NOT_CONNECTED_PENDING_INSTALL : AppOffer.State.CONNECTED;
			// The proxy answers getState and getIconUrl itself and hands every other call to the
			// generated offer.
			offers.add((AppOffer) Proxy.newProxyInstance(AppOffer.class.getClassLoader(), new Class<?>[] {AppOffer.class}, (proxy, method, args) ->
					method.getName().equals("getState") ? state : method.getName().equals("getIconUrl") ? icon : method.invoke(base, args)));
		}
		return offers;
	}

	private void startAndShow() {
		publisher.getAppOffersModel().setAppOffers(offers());
		// Idles after setting the offers so the wall is built on them. It then idles twice after
		// showing, so that work posted during the first pass also runs.
		idle();
		wall.show();
		idle();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shows(String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches views whose text contains the given text, ignoring case.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** All the rows are laid out, each as high as the first, inside the grid. */
	private static void assertRowsWhole(GridView grid, int rows) {
		// GridView creates children only for the rows it lays out, so the count proves every row
		// is present. Equal heights and a bottom inside the grid show the last row is not cut off.
		assertEquals(rows, grid.getChildCount());
		View last = grid.getChildAt(rows - 1);
		assertEquals(grid.getChildAt(0).getHeight(), last.getHeight());
		assertTrue(last.getBottom() <= grid.getHeight());
	}

	@Test
	public void showListsOffersAndGridsConnectedWithIconsThenCloseAndBackHide() {
		startAndShow();
		assertNotNull(activity.findViewById(R.id.gamewall));
		GridView list = activity.findViewById(R.id.gamewallGamesListView);
		GridView grid = activity.findViewById(R.id.gamewallGamesGrid);
		// Offers 0 to 4 are not connected and go to the list, which starts with three of them;
		// offers 5 and 6 are connected and fill the grid.
		assertEquals(3, list.getChildCount());
		// the pending install comes first
		assertEquals("App localised name 4444", ((TextView) list.getChildAt(0).findViewById(R.id.gamewallGamesListItemTitle)).getText().toString());
		assertEquals("Open", ((TextView) list.getChildAt(0).findViewById(R.id.gamewallGamesListItemButton)).getText().toString());
		assertEquals(2, grid.getChildCount());
		for (View item : Arrays.asList(list.getChildAt(0), grid.getChildAt(1))) {
			ImageView image = (ImageView) item.findViewById(item.getParent() == list ? R.id.gamewallGamesListItemIcon : R.id.gamewallGamesGridItemIcon);
			// decoded for hdpi: the 120 px icon draws 80 px wide on this mdpi screen
			assertEquals(80, ((BitmapDrawable) image.getDrawable()).getIntrinsicWidth());
		}
		// Seven offers with one icon URL caused a single request, so the icon was fetched once and
		// reused.
		assertEquals(1, iconFetches.get());
		assertRowsWhole(list, 3);
		assertRowsWhole(grid, 2);
		// a tap in the middle of the third row starts its offer
		View row = list.getChildAt(2);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Sends down then up at the row's centre in window coordinates, through the decor view as
		// a real tap would arrive. The one-second idle lets the click run. The rows go 4, 0, 1, so
		// the third row is offer 1.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
					at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("market://details?id=appOffer.id.1", shadowOf(activity).getNextStartedActivity().getDataString());

		// Load more shows all five unconnected offers and, with none left to show, hides itself.
		activity.findViewById(R.id.gamewallGamesListLoadMoreText).performClick();
		idle();
		assertRowsWhole(list, 5);
		assertEquals(View.GONE, activity.findViewById(R.id.gamewallGamesListLoadMoreText).getVisibility());

		// Close removes the wall. onBackPressed hides a shown wall and reports true, and reports
		// false when nothing is shown.
		activity.findViewById(R.id.gamewallHeaderButtonClose).performClick();
		assertNull(activity.findViewById(R.id.gamewall));
		wall.show();
		assertNotNull(activity.findViewById(R.id.gamewall));
		assertTrue(wall.onBackPressed());
		assertNull(activity.findViewById(R.id.gamewall));
		assertFalse(wall.onBackPressed());
	}

	@Test
	public void moreGamesComesBackWhenShownOffersOutgrowTheList() {
		// offers 2-6: three for the list, which shows them all
		publisher.getAppOffersModel().setAppOffers(offers().subList(2, 7));
		idle();
		wall.show();
		idle();
		View moreGames = activity.findViewById(R.id.gamewallGamesListLoadMoreText);
		// Three list offers all fit, so the load more link is hidden.
		assertEquals(View.GONE, moreGames.getVisibility());
		publisher.getAppOffersModel().setAppOffers(offers());
		idle();
		// Seven offers put five in the list, more than the three shown, so the link comes back
		// without the wall being shown again.
		assertEquals(View.VISIBLE, moreGames.getVisibility());
		moreGames.performClick();
		idle();
		assertEquals(5, ((GridView) activity.findViewById(R.id.gamewallGamesListView)).getChildCount());
	}

	@Test
	public void tapStartsOfferAndOfflineOnlyConnectedOnesStart() {
		startAndShow();
		GridView list = activity.findViewById(R.id.gamewallGamesListView);
		GridView grid = activity.findViewById(R.id.gamewallGamesGrid);
		// Position 1 is the row after the pending install, which is offer 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("market://details?id=appOffer.id.0", shadowOf(activity).getNextStartedActivity().getDataString());

		// Clearing the active network makes the wall offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Offline, a list offer starts nothing and a no-connection alert appears instead, while
		// the grid's connected offer 5 still opens.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.bee7_no_internet_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("market://details?id=appOffer.id.5", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void claimedRewardsReachInterfaceAndNotifyOneAfterAnother() {
		idle();
		// Rewards of 1500, 0 and 20 wait until resume hands them out.
		publisher.addReward(new Reward(1500, icon, icon));
		publisher.addReward(new Reward(0, icon, icon));
		publisher.addReward(new Reward(20, icon, icon));
		wall.resume();
		idle();
		// the zero reward is not given
		assertEquals(2, rewards.size());
		assertEquals(20, rewards.get(1).getVirtualCurrencyAmount());
		// 1500 is shown with a grouping separator. Only one notice is on screen at a time, and
		// each stays for SHOW_MILLIS before the next replaces it.
		assertTrue(shows("+1,500"));
		assertFalse(shows("+20"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotifyReward.SHOW_MILLIS));
		assertFalse(shows("+1,500"));
		assertTrue(shows("+20"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotifyReward.SHOW_MILLIS));
		assertFalse(shows("+20"));
	}

	@Test
	public void availabilityFollowsEnabledStateAndOffers() {
		idle();
		// Before any offers arrive, the wall reports itself unavailable once.
		assertEquals(Arrays.asList(false), available);
		publisher.getAppOffersModel().setAppOffers(offers());
		publisher.setEnabled(false);
		publisher.setEnabled(true);
		// These three calls add false and then true, so the wall is available again once it is
		// enabled and has offers.
		assertEquals(Arrays.asList(false, false, true), available);
		wall.show();
		publisher.getAppOffersModel().setAppOffers(new ArrayList<AppOffer>());
		// Emptying the offers while the wall is shown reports it unavailable and removes the wall.
		assertEquals(Arrays.asList(false, false, true, false), available);
		assertNull(activity.findViewById(R.id.gamewall));
	}
}
