/*
 * Tests the issue list sync as the splash-opened shelf runs it: the first sync stores all four
 * issues, shows 2025 with its two issues in ItemRegistry.items and fetches every cover. After
 * changeData a second sync saves a new time, adds I2506, drops I2401 and its cover, and updates
 * I2503's name and colour. synced, cover and titles are shared with IssueDownloadTaskTest.
 */
package com.eldarex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.cache.ItemRegistry;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.screens.ShelfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IssueListTaskTest extends StandInTestBase {

    @Test
    public void firstSyncStoresEveryIssueThenDeltaAppliesChanges() throws Exception {
        // Puts the server back on the first data set, whatever an earlier test left.
        StandInServer.resetData();
        ShelfActivity shelf = synced();
        PreferenceStore preferences = new PreferenceStore(shelf);
        IssueRepository repository = new IssueRepository(shelf);
        String firstTime = preferences.getTime();
        assertEquals("[I2503, I2501, I2406, I2401]", titles(repository.getAllIssues()));
        assertEquals("2025", shelf.yearButton.getText().toString());
        // ItemRegistry.items holds the issues of the year on screen, here only the two from 2025.
        assertEquals("[I2503, I2501]", titles(ItemRegistry.items));
        assertEquals("March 2025", shelf.latestIssueFragment.dateText.getText().toString());
        for (String id : new String[] {"I2503", "I2501", "I2406", "I2401"}) {
            assertTrue(id, cover(shelf, id).length() > 0);
        }

        // The stored time from the first sync stays, so the second sync runs against it with the
        // changed data.
        StandInServer.changeData();
        shelf = synced();
        assertFalse(preferences.getTime().equals(firstTime));
        assertEquals("[I2506, I2503, I2501, I2406]", titles(repository.getAllIssues()));
        DownloadInfo updated = repository.getIssueById("I2503");
        // Name and colour are joined, giving "March 2025 Special" followed by "#8A1C1C".
        assertEquals("March 2025 Special#8A1C1C", updated.getIssueName() + updated.getColorCode());
        assertEquals("[I2506, I2503, I2501]", titles(ItemRegistry.items));
        // The removed issue's cover file is deleted along with its row.
        assertFalse(cover(shelf, "I2401").exists());
        assertTrue(cover(shelf, "I2506").length() > 0);
    }

    /** The shelf entered from the splash, once its sync has saved a new time and its covers are fetched. */
    static ShelfActivity synced() throws InterruptedException {
        // The time before opening is read so the wait can tell when this sync has saved a new one.
        String before = new PreferenceStore(RuntimeEnvironment.getApplication()).getTime();
        ShelfActivity shelf = shelf("splash_flag");
        // imageCacheTask is checked for null because it is set only after the shelf has started
        // it.
        until(() -> !new PreferenceStore(shelf).getTime().equals(before) && shelf.imageCacheTask != null
                && shelf.imageCacheTask.getStatus() == AsyncTask.Status.FINISHED);
        // until returns quietly on timeout, so this assert turns a sync that never saved a time
        // into a failure.
        assertFalse(new PreferenceStore(shelf).getTime().equals(before));
        return shelf;
    }

    static File cover(ShelfActivity shelf, String id) {
        // For example id "I2506" gives the covers directory plus "I2506.jpg".
        return new File(new FileManager().getCoversDir(shelf) + id + ".jpg");
    }

    /**
     * Collects the ids in order; List.toString gives the "[I2503, I2501]" form the assertions
     * compare against.
     */
    static String titles(List<DownloadInfo> issues) {
        List<String> titles = new ArrayList<String>();
        for (DownloadInfo issue : issues) {
            titles.add(issue.getIssueId());
        }
        return titles.toString();
    }
}
