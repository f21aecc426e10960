/*
 * Tests IssueDownloadTask through the shelf: after a sync, tapping the card's download button
 * fetches the newest issue, writes its files under the issues directory, opens ReaderActivity and
 * finishes the shelf. An unlisted id and a dropped network each show an alert and start nothing.
 * Servers, the shelf builder and the bounded wait come from StandInTestBase.
 */
package com.eldarex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyleren.ffy.R;
import com.eldarex.appmodel.FileManager;
import com.eldarex.data.trash.ContentLoader;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.uicomponents.detail.LatestIssueFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTaskTest extends StandInTestBase {

    @Test
    public void downloadWritesIssueFileAndOpensReader() throws Exception {
        // The first data set makes I2503 the newest issue on the card.
        StandInServer.resetData();
        ShelfActivity shelf = IssueListTaskTest.synced();
        shelf.latestIssueFragment.downloadButton.performClick();
        // until does not fail on timeout; the assertions after it do.
        until(shelf::isFinishing);
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The three extras are joined, so "PDF", "2025" and true give "PDF2025true".
        assertEquals("PDF2025true", reader.getStringExtra("ReaderType") + reader.getStringExtra("year")
                + reader.getBooleanExtra("DownloadType", false));
        assertTrue(new File(new FileManager().getIssuesDir(shelf) + "I2503/I2503.txt").isFile());
        // ContentLoader finds three PDF paths for the downloaded issue.
        assertEquals(3, new ContentLoader().loadPdfPaths("I2503", shelf).size());
    }

    @Test
    public void unknownIssueAndOfflineShowAlerts() throws Exception {
        ShelfActivity shelf = shelf("trash_flag");
        // "I9999" is not a listed issue, so the task ends in the not-available alert.
        new IssueDownloadTask(shelf, "I9999", "2025").execute();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This issue is not available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With the default network inactive, the download button shows its alert on the click
        // itself, which is why no wait follows.
        shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        ((LatestIssueFragment) shelf.getSupportFragmentManager().findFragmentByTag("current")).downloadButton.performClick();
        assertEquals(shelf.getString(R.string.alert_no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }
}
