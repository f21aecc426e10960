/*
 * Stores issues with IssueRepository and checks what its writes count, what survives a second
 * write and what deletion removes. The second test also puts a downloaded file in an issue's
 * folder under FileManager's issues dir. That shows deletion clears the disk as well as the rows.
 */
package com.eldarex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eldarex.appmodel.FileManager;
import com.eldarex.model.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IssueRepositoryTest {

    final Context context = RuntimeEnvironment.getApplication();
    final IssueRepository repository = new IssueRepository(context);

    /**
     * Only the id, start date and name are set; the other fields stay as DownloadInfo leaves them.
     */
    static DownloadInfo issue(String id, String fromDate, String name) {
        DownloadInfo issue = new DownloadInfo();
        issue.setIssueId(id);
        issue.setFromDate(fromDate);
        issue.setIssueName(name);
        return issue;
    }

    static ArrayList<DownloadInfo> list(DownloadInfo... issues) {
        return new ArrayList<DownloadInfo>(Arrays.asList(issues));
    }

    @Test
    public void storingCountsEveryIssueOnceKeepsDownloadStatusAndListsYears() {
        assertEquals(2, repository.insertOrUpdateIssues(list(issue("A", "2024-01-01", "a"), issue("B", "2025-03-01", "b"))));
        // The status is saved through an issue that carries only its id.
        DownloadInfo downloaded = issue("A", "", "");
        downloaded.setDownloadStatus("COMPLETE");
        repository.saveDownloadStatus(downloaded);
        // Writing A again counts 1, takes the new name and keeps the COMPLETE status saved above.
        assertEquals(1, repository.insertOrUpdateIssues(list(issue("A", "2024-01-01", "a2"))));
        // B is updated and C added, and both are counted; the table then holds A, B and C.
        assertEquals(2, repository.upsertIssues(list(issue("B", "2025-03-01", "b2"), issue("C", "2025-06-01", "c"))));
        assertEquals(3, repository.getAllIssues().size());
        DownloadInfo a = repository.getIssueById("A");
        assertEquals("a2 COMPLETE b2", a.getIssueName() + " " + a.getDownloadStatus() + " " + repository.getIssueById("B").getIssueName());
        // There is one entry per distinct year, newest first: B and C both give 2025.
        assertEquals(Arrays.asList("2025", "2024"), repository.getAllYears());
    }

    @Test
    public void deletionTrashesTheDownloadedIssue() throws Exception {
        FileManager files = new FileManager();
        repository.insertOrUpdateIssues(list(issue("A", "2024-03-01", "a"), issue("B", "2025-03-01", "b")));
        File folder = new File(files.getIssuesDir(context) + "A");
        folder.mkdirs();
        assertTrue(new File(folder, "A.txt").createNewFile());
        // An empty list deletes nothing.
        assertEquals(0, repository.deleteIssues(new ArrayList<DownloadInfo>()));
        // Both rows go; A's folder and its file are moved out, and B, which had no folder, leaves
        // nothing behind, so the issues dir ends empty.
        assertEquals(2, repository.deleteIssues(list(issue("A", "", ""), issue("B", "", ""))));
        assertEquals(0, repository.getAllIssues().size());
        assertFalse(folder.exists());
        assertEquals(0, new File(files.getIssuesDir(context)).list().length);
    }
}
