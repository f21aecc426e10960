/*
 * Feeds IssueListParser hand-built answers: a full list, and a delta with insert, update and
 * delete arrays. Both are built from one item whose values are their own keys. Each parsed issue's
 * fields, taken in KEYS order, are compared with the keys joined, showing that every key reaches
 * its own field. The broken answers show what is kept when an item or array is missing, and that
 * no updated time is read then.
 */
package com.eldarex.network.issue;

import static org.junit.Assert.assertEquals;

import com.eldarex.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueListParserTest {

    /**
     * The order matches fields(), so the joined keys and the joined fields line up one by one.
     */
    static final String[] KEYS = {"ISSUE_ID", "ISSUE_NAME", "MAGAZINE_ID", "COVER_PAGE_THUMB", "FROM_DATE", "TO_DATE",
            "issue_description", "animation_url", "zip_url", "animation_url_type", "id", "name", "logo", "login_page_no",
            "color_code", "sign_up_url"};

    /** An item whose every value is its own key, padded with spaces. */
    static String item() throws Exception {
        JSONObject item = new JSONObject();
        for (String key : KEYS) {
            // The parsed fields come back without these spaces, as the equality with the bare keys
            // requires.
            item.put(key, " " + key + " ");
        }
        return item.toString();
    }

    /** The fields in the order of KEYS, as IssueRepository stores them under those column names. */
    static String fields(DownloadInfo i) {
        return String.join(",", i.getIssueId(), i.getIssueName(), i.getMagazineId(), i.getCoverPageThumb(), i.getFromDate(),
                i.getToDate(), i.getIssueDescription(), i.getAnimationUrl(), i.getZipUrl(), i.getAnimationUrlType(), i.getId(),
                i.getName(), i.getLogo(), i.getLoginPageNo(), i.getColorCode(), i.getSignUpUrl());
    }

    @Test
    public void fullListAndEveryDeltaArrayMapEachKeyToItsField() throws Exception {
        IssueListParser parser = new IssueListParser();
        List<DownloadInfo> parsed = new ArrayList<DownloadInfo>(parser.parseIssues(
                "[{\"resCode\":\"SU001\",\"data\":[" + item() + "],\"updatedTime\":\"7\"}]"));
        assertEquals("7", parser.getUpdatedTime());
        parser.parseDelta("[{\"resCode\":\"SU001\",\"data\":{\"insert\":[" + item() + "],\"update\":[" + item()
                + "],\"delete\":[" + item() + "]},\"updatedTime\":\"8\"}]");
        assertEquals("8", parser.getUpdatedTime());
        parsed.addAll(parser.getInserted());
        parsed.addAll(parser.getUpdated());
        parsed.addAll(parser.getDeleted());
        // One issue comes from the full list, plus one from each of the three delta arrays.
        assertEquals(4, parsed.size());
        for (DownloadInfo issue : parsed) {
            assertEquals(String.join(",", KEYS), fields(issue));
        }
    }

    @Test
    public void brokenAnswersLeaveNoTimeToSave() throws Exception {
        IssueListParser parser = new IssueListParser();
        // An item without "logo" ends the list: the items before it stay, no time is read.
        List<DownloadInfo> issues = parser.parseIssues("[{\"resCode\":\"SU001\",\"data\":[" + item() + ","
                + item().replace("logo", "logo_url") + "," + item() + "],\"updatedTime\":\"7\"}]");
        // Three items, the second lacking logo: one issue is kept and the time is empty, so "1" +
        // "" gives "1".
        assertEquals("1", issues.size() + parser.getUpdatedTime());
        // A delta without "delete": inserts kept, deletions empty, no time.
        parser.parseDelta("[{\"resCode\":\"SU001\",\"data\":{\"insert\":[" + item() + "],\"update\":[]},\"updatedTime\":\"8\"}]");
        // One insert, no deletions and an empty time give "1 0 ".
        assertEquals("1 0 ", parser.getInserted().size() + " " + parser.getDeleted().size() + " " + parser.getUpdatedTime());
    }
}
