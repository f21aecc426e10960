/*
 * Robolectric tests that drive ShelfActivity, and TrashActivity after it, against issues written
 * straight into IssueRepository and the covers directory, with StandInServer serving the cover
 * files. Each test seeds data, opens the shelf with the "reader_flag" extra, then reaches the grid
 * and card fragments by their fragment tags and reads cell text, decoded cover paths, dialogs and
 * log lines. Work on background threads, such as ImageCacheTask, is awaited through waitFor, which
 * idles the main looper between polls, so later assertions see the settled screen.
 */
package com.eldarex.screens;

import static com.eldarex.screens.SplashActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.detail.CompleteIssueFragment;
import com.eldarex.uicomponents.detail.LatestIssueFragment;
import com.cyleren.ffy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfActivityTest {
    /**
     * The Robolectric application; repository and files below are built from it for each test
     * instance.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final IssueRepository repository = new IssueRepository(app);
    private final FileManager files = new FileManager();

    @BeforeClass
    public static void servers() {
        // Started once, before any test in the class, so cover fetches have a server to reach.
        StandInServer.start();
    }

    /** Three listed issues (covers on the stand-in file host); the given ones downloaded. */
    private void seed(String... downloaded) throws Exception {
        // Each row is id, name and from date; the dates give two 2025 issues and one 2024 issue,
        // which is why the shelf later shows two cells for 2025 and one for 2024.
        ArrayList<DownloadInfo> issues = new ArrayList<DownloadInfo>();
        for (String[] row : new String[][] {{"I2503", "March 2025", "2025-03-01"},
                {"I2501", "January 2025", "2025-01-01"}, {"I2406", "June 2024", "2024-06-01"}}) {
            DownloadInfo issue = new DownloadInfo();
            issue.setIssueId(row[0]);
            issue.setIssueName(row[1]);
            issue.setFromDate(row[2]);
            // The cover path is built from the id, for example "/covers/I2503.jpg".
            issue.setCoverPageThumb("/covers/" + row[0] + ".jpg");
            issues.add(issue);
        }
        // The listed rows are stored first; the statuses below are then saved per issue id against
        // them.
        repository.insertOrUpdateIssues(issues);
        new File(files.getCoversDir(app)).mkdirs(); // as the entry from the splash leaves it
        for (String id : downloaded) {
            DownloadInfo status = new DownloadInfo();
            status.setIssueId(id);
            status.setDownloadStatus("COMPLETE");
            repository.saveDownloadStatus(status);
            // A downloaded issue also gets an issue file; the trash test later checks that the
            // issues directory entry for "I2503" is gone after deletion.
            files.writeIssueFile(id, "{}", app);
        }
    }

    /** The shelf as the reader's back opens it (interstitial first, no sync). */
    private ShelfActivity openShelf() {
        Intent intent = new Intent(app, ShelfActivity.class).putExtra("shelf_flag", "reader_flag");
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragments are attached before the helpers look them up.
        return Robolectric.buildActivity(ShelfActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs every task already queued on the main looper; posted work such as showing a dialog
        // or finishing the activity happens only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(ShelfActivity shelf) {
        // The cast fails if the tag holds another fragment type, and the lookup gives null if the
        // grid fragment is not attached.
        return ((CompleteIssueFragment) shelf.getSupportFragmentManager()
                .findFragmentByTag(AppConstants.SettingKeys.gridKey)).issuesGrid;
    }

    private static LatestIssueFragment card(ShelfActivity shelf) {
        return (LatestIssueFragment) shelf.getSupportFragmentManager()
                .findFragmentByTag(AppConstants.SettingKeys.currentKey);
    }

    private static String text(GridView grid, int cell, int id) {
        // getChildAt counts only laid-out cells, so callers first wait for getChildCount before
        // reading a cell.
        return ((TextView) grid.getChildAt(cell).findViewById(id)).getText().toString();
    }

    /** The file the cell's cover was decoded from ("null" for the placeholder). */
    private static String cover(GridView grid, int cell) {
        ImageView view = (ImageView) grid.getChildAt(cell).findViewById(R.id.iv_cover_page);
        // Assumes the cell always holds a BitmapDrawable; the shadow bitmap records the file it
        // was decoded from, and String.valueOf turns a missing path into text.
        return String.valueOf(shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    private static AlertDialog shownDialog() {
        // Idling first lets a dialog shown from a click be posted before the latest dialog is
        // read; with no dialog at all the call below throws.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static boolean logged(String start) {
        // Matches on message prefix, so "event Deleted" is found in any message that begins with
        // it under the fixed tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shelfShowsLatestYearWithCoversAndCardAndTapSelectsCover() throws Exception {
        // No issue is downloaded here, so the card's download button should be offered for the
        // newest issue.
        seed();
        ShelfActivity shelf = openShelf();
        // The newest year among the seeded dates, 2025, is the one first shown.
        assertEquals("2025", shelf.yearButton.getText().toString());
        GridView grid = grid(shelf);
        // Each cell swaps the placeholder for its cover once ImageCacheTask has fetched the file.
        waitFor(() -> grid.getChildCount() == 2 && cover(grid, 0).equals(files.getCoversDir(app) + "I2503.jpg")
                && cover(grid, 1).equals(files.getCoversDir(app) + "I2501.jpg"));
        assertEquals("March 2025", text(grid, 0, R.id.tv_header));
        assertEquals("January 2025", text(grid, 1, R.id.tv_header));
        LatestIssueFragment card = card(shelf);
        assertEquals("March 2025", card.dateText.getText().toString());
        assertEquals(View.VISIBLE, card.downloadButton.getVisibility());

        // Tapping the second cell picks January 2025; the card follows it and the choice is saved.
        grid.getChildAt(1).findViewById(R.id.iv_cover_page).performClick();
        assertEquals("January 2025", card.dateText.getText().toString());
        assertEquals("I2501", new PreferenceStore(shelf).getIssue());
        // Picking a cover only updates the card; it starts no activity.
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void cardWithoutItsIssueHidesDownloadUntilACoverIsPicked() throws Exception {
        seed();
        // "I2312" is not among the seeded ids, so the card starts with no issue behind it.
        new PreferenceStore(app).saveIssue("I2312"); // no longer listed
        // offline, so no cover download picks an issue for the card
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        ShelfActivity shelf = openShelf();
        LatestIssueFragment card = card(shelf);
        // With no listed issue behind the card, the button starts hidden.
        assertEquals(View.INVISIBLE, card.downloadButton.getVisibility());
        // The cover does nothing while the button is hidden.
        card.coverImage.performClick();
        idle();
        // No dialog appeared from the hidden button's cover.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GridView grid = grid(shelf);
        // Cells appear even while their covers are still placeholders, so the grid can be used
        // offline.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.iv_cover_page).performClick();
        assertEquals("January 2025", card.dateText.getText().toString());
        // Picking a listed issue brings the button back.
        assertEquals(View.VISIBLE, card.downloadButton.getVisibility());
    }

    @Test
    public void coverTaskFetchesOnlyMissingOrEmptyCovers() throws Exception {
        seed();
        String dir = files.getCoversDir(app);
        // I2503 already has content, I2501 is an empty file and I2406 has none, so only the last
        // two should be fetched.
        files.writeBytes(dir + "I2503.jpg", "kept".getBytes());
        assertTrue(new File(dir + "I2501.jpg").createNewFile());
        ShelfActivity shelf = openShelf();
        // I2406 is from 2024 and not shown, yet its cover is fetched too, so the task works over
        // every listed issue.
        waitFor(() -> new File(dir + "I2501.jpg").length() > 0 && new File(dir + "I2406.jpg").length() > 0);
        assertEquals("kept", files.readFileText(dir + "I2503.jpg"));
        // Once the task is done, no file stays open on the covers it fetched and decoded, or read above.
        waitFor(() -> shelf.imageCacheTask.getStatus() == AsyncTask.Status.FINISHED);
        String covers = new File(dir).getCanonicalPath();
        // Each entry under /proc/self/fd is an open descriptor of this process, resolved to the
        // file it holds; the assertion message is that path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(covers));
        }
    }

    @Test
    public void yearButtonListsYearsAndPickShowsThatYear() throws Exception {
        seed();
        ShelfActivity shelf = openShelf();
        shelf.yearButton.performClick();
        AlertDialog years = shownDialog();
        // Years are listed newest first, one entry per year present in the seeded dates.
        assertArrayEquals(new CharSequence[] {"2025", "2024"}, shadowOf(years).getItems());
        // Picking item 1 chooses 2024, which has one issue, June 2024.
        shadowOf(years).clickOnItem(1);
        assertEquals("2024", shelf.yearButton.getText().toString());
        GridView grid = grid(shelf);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("June 2024", text(grid, 0, R.id.tv_header));
        // The card moves to the newest issue of the picked year.
        assertEquals("June 2024", card(shelf).dateText.getText().toString());
    }

    @Test
    public void settingsPanelAndMenuKeyOpenMenuWhoseRowsDoWhatTheySay() throws Exception {
        // No data is seeded because the menu needs none.
        ShelfActivity shelf = openShelf();
        shelf.findViewById(R.id.rl_settings_layout).performClick();
        // The menu rows, as this test uses them, are 0 Trash Content, 1 Rate app, 2 About Us and 3
        // Exit.
        shadowOf(shownDialog()).clickOnItem(1); // Rate app
        Intent rate = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.cyleren.ffy", rate.getDataString());

        // The menu key opens the same menu as the settings panel.
        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(shownDialog()).clickOnItem(2); // About Us
        AlertDialog about = shownDialog();
        assertEquals(shelf.getString(R.string.about_title), shadowOf(about).getTitle());
        assertEquals(shelf.getString(R.string.about_text), shadowOf(about).getMessage());
        // Closes About before the menu key is pressed again.
        about.dismiss();

        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(shownDialog()).clickOnItem(3); // Exit
        // Finishing happens through posted work, so the looper is idled before the check.
        idle();
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void trashListsDownloadedIssuesAndDeleteRemovesEachThenLeaves() throws Exception {
        // One downloaded issue in each year, so the trash list must span both years.
        seed("I2503", "I2406");
        ShelfActivity shelf = openShelf();
        shelf.findViewById(R.id.rl_settings_layout).performClick();
        shadowOf(shownDialog()).clickOnItem(0); // Trash Content
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(TrashActivity.class.getName(), intent.getComponent().getClassName());
        // The year shown on the shelf is passed on, and the shelf finishes as the trash screen
        // opens.
        assertEquals("2025", intent.getStringExtra("year"));
        assertTrue(shelf.isFinishing());

        // Built from the captured intent so the trash screen gets the same year extra.
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, intent).setup().get();
        GridView grid = (GridView) trash.findViewById(R.id.gv_trash_issues);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("March 2025", text(grid, 0, R.id.tv_trash_header));
        // Both downloaded issues are listed whatever the shelf's year, March 2025 before June
        // 2024.
        assertEquals("June 2024", text(grid, 1, R.id.tv_trash_header));

        grid.getChildAt(0).findViewById(R.id.iv_trash_delete).performClick();
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("June 2024", text(grid, 0, R.id.tv_trash_header));
        // Deleting removes the issue's directory, returns its status to "DOWNLOAD" and writes a
        // log line.
        assertFalse(new File(files.getIssuesDir(app) + "I2503").exists());
        assertEquals("DOWNLOAD", repository.getIssueById("I2503").getDownloadStatus());
        assertTrue(logged("event Deleted"));

        // With none left, the trash screen hands back to the shelf with its year.
        grid.getChildAt(0).findViewById(R.id.iv_trash_delete).performClick();
        waitFor(trash::isFinishing);
        Intent back = shadowOf(trash).getNextStartedActivity();
        assertEquals(ShelfActivity.class.getName(), back.getComponent().getClassName());
        // The year first handed to the trash screen, "2025", comes back to the shelf.
        assertEquals("2025", back.getStringExtra("year"));
    }

    @Test
    public void adSlotShowsStaticBannerAndBackLeavesOnceInterstitialFails() throws Exception {
        ShelfActivity shelf = openShelf();
        // The session log line is already written by setup, before any idle.
        assertTrue(logged("session start: ShelfActivity"));
        idle();
        assertEquals(R.drawable.staticbanner,
                shadowOf(shelf.findViewById(R.id.ad_container).getBackground()).getCreatedFromResId());
        shelf.onBackPressed();
        // Back does not finish at once; the activity is finishing only after queued main-looper
        // work has run.
        assertFalse(shelf.isFinishing());
        idle();
        assertTrue(shelf.isFinishing());
    }
}
