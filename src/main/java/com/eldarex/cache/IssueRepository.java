/*
 * Reads and writes rows of the SQLite table Issues through IssueDatabaseHelper, copying each row
 * to or from a DownloadInfo keyed by its issue_id column, and removes the stored files of deleted
 * issues. Each method fetches its own readable or writable database from the helper and closes it
 * before returning. Several methods share the instance fields db, values, whereClause, orderBy,
 * sqlQuery and rowId as scratch space, so one instance must not serve overlapping calls. Because
 * hasRows reassigns and closes db, its callers fetch their writable handle only after it returns.
 * Year and month filters rely on SQLite's strftime parsing from_date, and row readers turn SQL
 * NULL and the text "null" into empty strings.
 */
package com.eldarex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldarex.appmodel.FileManager;
import com.eldarex.model.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IssueRepository {
    /**
     * Holds whichever handle the last method opened; every method reassigns and closes it, so
     * between calls it refers to a closed database.
     */
    SQLiteDatabase db;
    IssueDatabaseHelper dbHelper;
    /**
     * Buffer for full-row writes, shared by insertOrUpdateIssues, updateIssue and upsertIssues.
     * Each clears it before filling it, so keys from an earlier write never carry into the next
     * one.
     */
    ContentValues values;
    /**
     * Kept for deleteIssues, which needs it to resolve the issues and covers directories.
     */
    Context context;

    public IssueRepository(Context context) {
        this.context = context;
        dbHelper = new IssueDatabaseHelper(context);
        values = new ContentValues();
    }

    /**
     * Scratch fields shared across methods. saveDownloadStatus and updateDownloadStatus both write
     * rowId, and saveDownloadStatus tests the value updateDownloadStatus left there after taking
     * its update branch.
     */
    String sqlQuery = "";
    long rowId = 0;
    /**
     * Separate buffer for the two-column status writes, so a status write never carries the
     * descriptive columns held in values.
     */
    ContentValues statusValues = new ContentValues();
    String whereClause = "";

    /**
     * Stores only the download status for one issue, keyed by its issue id. Inserts a row
     * when none exists, otherwise updates the existing row.
     */
    public boolean saveDownloadStatus(DownloadInfo issue) {

        sqlQuery = "";
        // The issue id is bound as a parameter rather than joined into the SQL text. Only whether
        // a row comes back matters; no column is read.
        sqlQuery = "SELECT * FROM Issues WHERE issue_id=?";
        String[] params = {issue.getIssueId()};

        // hasRows opens and closes its own handle through the db field, so the writable handle is
        // fetched only after it returns.
        if (!hasRows(sqlQuery, params)) {

            // SQLiteDatabase.insert reports failure as -1, so the flag reads as failed until the
            // insert succeeds.
            rowId = -1;
            db = dbHelper.getWritableDatabase();

            statusValues.clear();
            // Only issue_id and download_status are set here; this insert leaves every other
            // column unset. A later insertOrUpdateIssues then finds the id present and fills the
            // remaining columns through updateIssue.
            statusValues.put("issue_id", issue.getIssueId());
            statusValues.put("download_status", issue.getDownloadStatus());

            rowId = db.insert("Issues", null, statusValues);

            db.close();
        } else {
            // On this branch rowId ends up holding updateDownloadStatus's affected-row count
            // rather than an insert result.
            updateDownloadStatus(issue);
        }

        if (rowId != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets download_status on each row whose issue_id matches. Returns true when at least one row
     * changed. No row is created, so an issue id that is not stored returns false.
     */
    public boolean updateDownloadStatus(DownloadInfo issue) {

        rowId = 0;
        statusValues.clear();
        whereClause = "";

        whereClause = "issue_id=?";
        String[] param = {issue.getIssueId()};
        db = dbHelper.getWritableDatabase();

        statusValues.clear();
        // issue_id is rewritten with the same value it is matched on, so the key column keeps its
        // value.
        statusValues.put("issue_id", issue.getIssueId());
        statusValues.put("download_status", issue.getDownloadStatus());

        rowId = db.update("Issues", statusValues, whereClause, param);

        db.close();

        // update returns the number of rows changed, so 0 means no row had this issue_id.
        if (rowId != 0) {
            return true;
        } else {
            return false;
        }
    }

    String orderBy = "";

    /**
     * Returns the newest issue whose from_date falls in the given year. year must be a four-digit
     * string such as "2019", because it is compared as text with strftime's output.
     */
    public DownloadInfo getLatestIssueForYear(String year) {

        orderBy = "";
        orderBy = "from_date DESC";

        String[] params = {year};

        db = dbHelper.getReadableDatabase();

        DownloadInfo issue = new DownloadInfo();
        String tempStr = "";

        // strftime('%Y', from_date) gives the year as text for any date SQLite can parse; for
        // example "2019-03-15" gives "2019". Rows whose from_date it cannot parse give NULL and
        // never match. Ordering by from_date DESC with limit "1" keeps only the latest row of that
        // year.
        Cursor myCursor = db.query("Issues", null,
                "strftime('%Y',from_date)=?",
                params, null, null, orderBy, "1");

        // getColumnIndex returns -1 for a name the table lacks, so every column read below must
        // exist in Issues.
        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();

            // Each column fills the DownloadInfo field of the same name. Both SQL NULL and the
            // text "null" become "".
            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_id"));
            issue.setIssueId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_name"));
            issue.setIssueName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("magazine_id"));
            issue.setMagazineId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("cover_page_thumb"));
            issue.setCoverPageThumb(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("from_date"));
            issue.setFromDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("to_date"));
            issue.setToDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_description"));
            issue.setIssueDescription(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url"));
            issue.setAnimationUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("zip_url"));
            issue.setZipUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url_type"));
            issue.setAnimationUrlType(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("id"));
            issue.setId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("name"));
            issue.setName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("logo"));
            issue.setLogo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            // download_status is filled by saveDownloadStatus and updateDownloadStatus. The
            // full-row writes in this class never set it.
            tempStr = myCursor.getString(myCursor.getColumnIndex("download_status"));
            issue.setDownloadStatus(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("no_of_pages"));
            issue.setNoOfPages(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("login_page_no"));
            issue.setLoginPageNo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("color_code"));
            issue.setColorCode(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("sign_up_url"));
            issue.setSignUpUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

        } else {
            // When no row matches, an issue id of "NOT AVAILABLE" marks the result. All other fields
            // stay at DownloadInfo's defaults.
            issue.setIssueId("NOT AVAILABLE");
        }

        myCursor.close();
        db.close();

        return issue;
    }

    /**
     * Returns every stored issue ordered by from_date descending. An empty table gives an empty
     * list, never null.
     */
    public ArrayList<DownloadInfo> getAllIssues() {

        orderBy = "";
        orderBy = "from_date DESC";

        db = dbHelper.getReadableDatabase();

        ArrayList<DownloadInfo> issueList = new ArrayList<DownloadInfo>();
        String tempStr = "";

        Cursor myCursor = db.query("Issues", null,
                null,
                null, null, null, orderBy);

        // moveToFirst is false on an empty cursor, which skips the do-while so no row is read that
        // is not there.
        if (myCursor.moveToFirst()) {
            do {
                DownloadInfo issue = new DownloadInfo();

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("issue_id"));
                issue.setIssueId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("issue_name"));
                issue.setIssueName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("magazine_id"));
                issue.setMagazineId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("cover_page_thumb"));
                issue.setCoverPageThumb(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("from_date"));
                issue.setFromDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("to_date"));
                issue.setToDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("issue_description"));
                issue.setIssueDescription(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url"));
                issue.setAnimationUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("zip_url"));
                issue.setZipUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url_type"));
                issue.setAnimationUrlType(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("id"));
                issue.setId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("name"));
                issue.setName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("logo"));
                issue.setLogo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("download_status"));
                issue.setDownloadStatus(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("no_of_pages"));
                issue.setNoOfPages(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("login_page_no"));
                issue.setLoginPageNo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("color_code"));
                issue.setColorCode(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("sign_up_url"));
                issue.setSignUpUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                issueList.add(issue);

            } while (myCursor.moveToNext());
        }

        myCursor.close();
        db.close();

        return issueList;
    }

    /**
     * Inserts each issue whose issue id is not stored yet and fully updates the rest. Returns
     * how many were inserted or updated. A null or empty list returns 0.
     */
    public int insertOrUpdateIssues(List<DownloadInfo> issueList) {

        // Only successful writes are counted: an insert returning -1 or an update that touches no
        // row adds nothing.
        int rowCount = 0;

        if (issueList != null && issueList.size() > 0) {

            // Items are written in list order. If the list holds the same issue id twice, the
            // first is inserted, the second updates that row, and each adds one to the count.
            for (int i = 0; i < issueList.size(); i++) {

                DownloadInfo mag = new DownloadInfo();
                mag = issueList.get(i);

                String sqlQuery = "SELECT * FROM Issues WHERE issue_id=?";
                String[] params = {mag.getIssueId()};

                // Each item costs its own read through hasRows, and hasRows closes the db field,
                // so the writable handle is fetched again for every item.
                if (!hasRows(sqlQuery, params)) {

                    db = dbHelper.getWritableDatabase();

                    values.clear();
                    // download_status and no_of_pages are written neither here nor in updateIssue,
                    // so a status saved by saveDownloadStatus survives a refresh of the issue
                    // list. A newly inserted row gets no status from this insert.
                    values.put("issue_id", mag.getIssueId());
                    values.put("issue_name", mag.getIssueName());
                    values.put("magazine_id", mag.getMagazineId());
                    values.put("cover_page_thumb", mag.getCoverPageThumb());
                    values.put("from_date", mag.getFromDate());
                    values.put("to_date", mag.getToDate());
                    values.put("issue_description", mag.getIssueDescription());
                    values.put("animation_url", mag.getAnimationUrl());
                    values.put("animation_url_type", mag.getAnimationUrlType());
                    values.put("zip_url", mag.getZipUrl());
                    values.put("id", mag.getId());
                    values.put("name", mag.getName());
                    values.put("logo", mag.getLogo());
                    values.put("login_page_no", mag.getLoginPageNo());
                    values.put("color_code", mag.getColorCode());
                    values.put("sign_up_url", mag.getSignUpUrl());

                    long rowId = db.insert("Issues", null, values);

                    if (rowId != -1) {
                        rowCount++;
                    }

                    db.close();
                } else {
                    // updateIssue returns 1 or 0 rather than a row count, so each item adds at
                    // most one.
                    if (updateIssue(mag) > 0) {
                        rowCount++;
                    }
                }
            }
        }
        return rowCount;
    }

    /**
     * Overwrites all descriptive columns of the rows whose issue_id equals the issue's id.
     */
    public int updateIssue(DownloadInfo issue) {

        boolean isUpdated = false;

        String[] params = {issue.getIssueId()};

        db = dbHelper.getWritableDatabase();

        values.clear();
        values.put("issue_id", issue.getIssueId());
        values.put("issue_name", issue.getIssueName());
        values.put("magazine_id", issue.getMagazineId());
        values.put("cover_page_thumb", issue.getCoverPageThumb());
        values.put("from_date", issue.getFromDate());
        values.put("to_date", issue.getToDate());
        values.put("issue_description", issue.getIssueDescription());
        values.put("animation_url", issue.getAnimationUrl());
        values.put("zip_url", issue.getZipUrl());
        values.put("animation_url_type", issue.getAnimationUrlType());
        values.put("id", issue.getId());
        values.put("name", issue.getName());
        values.put("logo", issue.getLogo());
        values.put("login_page_no", issue.getLoginPageNo());
        values.put("color_code", issue.getColorCode());
        values.put("sign_up_url", issue.getSignUpUrl());

        // The issue_id placed in values equals the match argument, so the key column is unchanged.
        // If several rows share one issue_id, all of them are overwritten.
        int i = db.update("Issues", values, "issue_id=?", params);

        if (i > 0)
            isUpdated = true;

        db.close();

        // The result only says whether any row matched: it is 1 whether one row or three rows were
        // updated, and 0 when none was.
        return (isUpdated ? 1 : 0);
    }

    /**
     * Returns the issues matching a year, a month or both, newest from_date first. At least one
     * argument must be non-null: when both are null no branch runs, and myCursor is still null
     * when it is read below.
     */
    public ArrayList<DownloadInfo> getIssuesByYearAndMonth(String year, String month) {

        db = dbHelper.getReadableDatabase();

        ArrayList<DownloadInfo> issueList = new ArrayList<DownloadInfo>();
        String tempStr = "";
        Cursor myCursor = null;

        // month is compared with strftime('%m'), which pads to two digits, so March must be passed
        // as "03"; "3" matches nothing.
        if (year != null && month == null) {
            whereClause = "";
            whereClause += "strftime('%Y',from_date)= ?";

            String[] params = {year};

            orderBy = "from_date DESC";
            myCursor = db.query("Issues", null, whereClause,
                    params, null, null, orderBy);
        } else if (year == null && month != null) {
            whereClause = "";
            whereClause += "strftime('%m',from_date)= ?";

            String[] params = {month};

            orderBy = "from_date DESC";
            myCursor = db.query("Issues", null, whereClause,
                    params, null, null, orderBy);
        } else if (year != null && month != null) {
            whereClause = "";
            whereClause += "strftime('%m',from_date)= ? AND strftime('%Y',from_date)= ?";

            // Arguments follow placeholder order, with month first and year second. For month "03"
            // and year "2019", only rows whose from_date is in March 2019 match.
            String[] params = {month, year};

            orderBy = "from_date DESC";
            myCursor = db.query("Issues", null, whereClause,
                    params, null, null, orderBy);
        }


        if (myCursor.moveToFirst()) {
            do {
                DownloadInfo issue = new DownloadInfo();

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("issue_id"));
                issue.setIssueId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("issue_name"));
                issue.setIssueName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("magazine_id"));
                issue.setMagazineId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("cover_page_thumb"));
                issue.setCoverPageThumb(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("from_date"));
                issue.setFromDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("to_date"));
                issue.setToDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("issue_description"));
                issue.setIssueDescription(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url"));
                issue.setAnimationUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("zip_url"));
                issue.setZipUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url_type"));
                issue.setAnimationUrlType(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("id"));
                issue.setId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("name"));
                issue.setName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("logo"));
                issue.setLogo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("download_status"));
                issue.setDownloadStatus(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("no_of_pages"));
                issue.setNoOfPages(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("login_page_no"));
                issue.setLoginPageNo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("color_code"));
                issue.setColorCode(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                tempStr = "";
                tempStr = myCursor.getString(myCursor.getColumnIndex("sign_up_url"));
                issue.setSignUpUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

                issueList.add(issue);

            } while (myCursor.moveToNext());
        }

        myCursor.close();
        db.close();

        return issueList;
    }

    /**
     * Runs the given raw SQL with bound parameters and reports whether it returned any row. It
     * fetches and closes its own handle through the shared db field, so it must not run while a
     * caller is still using db.
     */
    public boolean hasRows(String query, String[] params) {

        boolean flag = false;
        Cursor myCursor = null;

        db = dbHelper.getReadableDatabase();
        myCursor = db.rawQuery(query, params);

        // Any count above zero means the key exists; the rows themselves are never read.
        if (myCursor.getCount() > 0) {
            flag = true;
        } else {
            flag = false;
        }

        myCursor.close();
        db.close();
        return flag;
    }

    /**
     * Writes each issue by trying an update first and inserting only when the update touched no
     * row. All writes go through one writable handle, opened before the loop and closed after it.
     * Returns how many issues were written. issueList must be non-null.
     */
    public int upsertIssues(ArrayList<DownloadInfo> issueList) {

        DownloadInfo mag;

        int updateCount = 0;
        long rowId = 0;

        // While this handle is open no other method of this instance may run, since each of them
        // would reassign and close db.
        db = dbHelper.getWritableDatabase();

        for (int i = 0; i < issueList.size(); i++) {

            mag = new DownloadInfo();
            mag = issueList.get(i);

            values.clear();
            values.put("issue_id", mag.getIssueId());
            values.put("issue_name", mag.getIssueName());
            values.put("magazine_id", mag.getMagazineId());
            values.put("cover_page_thumb", mag.getCoverPageThumb());
            values.put("from_date", mag.getFromDate());
            values.put("to_date", mag.getToDate());
            values.put("issue_description", mag.getIssueDescription());
            values.put("animation_url", mag.getAnimationUrl());
            values.put("zip_url", mag.getZipUrl());
            values.put("animation_url_type", mag.getAnimationUrlType());
            values.put("id", mag.getId());
            values.put("name", mag.getName());
            values.put("logo", mag.getLogo());
            values.put("login_page_no", mag.getLoginPageNo());
            values.put("color_code", mag.getColorCode());
            values.put("sign_up_url", mag.getSignUpUrl());

            String[] whereArgs = {mag.getIssueId()};

            // Unlike insertOrUpdateIssues, no separate read is made: the row count from update
            // already shows whether the issue_id is stored. If several rows share the id, all are
            // updated and the issue still counts once.
            rowId = db.update("Issues", values, "issue_id=?", whereArgs);

            if (rowId > 0) {
                updateCount++;
            } else {

                // The insert reuses the same values, so the new row gets the columns the update
                // would have set, again without download_status or no_of_pages.
                rowId = db.insert("Issues", null, values);

                if (rowId != -1) {
                    updateCount++;
                }
            }
        }

        db.close();

        return updateCount;
    }

    /**
     * Returns the issue with the greatest from_date across all years, or the "NOT AVAILABLE"
     * sentinel issue id when the table is empty.
     */
    public DownloadInfo getLatestIssue() {

        orderBy = "";
        orderBy = "from_date DESC";

        db = dbHelper.getReadableDatabase();

        DownloadInfo issue = new DownloadInfo();
        String tempStr = "";

        // With no filter and limit "1", the whole table is ordered by from_date and only the top
        // row is kept. SQLite puts NULL last under DESC, so a row with NULL from_date is chosen
        // only when no row has a date.
        Cursor myCursor = db.query("Issues", null, null,
                null, null, null, orderBy, "1");

        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_id"));
            issue.setIssueId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_name"));
            issue.setIssueName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("magazine_id"));
            issue.setMagazineId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("cover_page_thumb"));
            issue.setCoverPageThumb(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("from_date"));
            issue.setFromDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("to_date"));
            issue.setToDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_description"));
            issue.setIssueDescription(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url"));
            issue.setAnimationUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("zip_url"));
            issue.setZipUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url_type"));
            issue.setAnimationUrlType(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("id"));
            issue.setId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("name"));
            issue.setName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("logo"));
            issue.setLogo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("download_status"));
            issue.setDownloadStatus(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("no_of_pages"));
            issue.setNoOfPages(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("login_page_no"));
            issue.setLoginPageNo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("color_code"));
            issue.setColorCode(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("sign_up_url"));
            issue.setSignUpUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

        } else {
            issue.setIssueId("NOT AVAILABLE");
        }

        myCursor.close();
        db.close();

        return issue;
    }

    /**
     * Looks up one issue by issue_id, which holds the DownloadInfo issue id.
     */
    public DownloadInfo getIssueById(String issueId) {

        whereClause = "";
        whereClause = "issue_id=?";

        String[] params = {issueId};

        db = dbHelper.getReadableDatabase();

        DownloadInfo issue = new DownloadInfo();
        String tempStr = "";

        // No ordering is given, so if several rows share this issue_id, limit "1" returns one of
        // them with no fixed choice among them.
        Cursor myCursor = db.query("Issues", null, whereClause,
                params, null, null, null, "1");

        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_id"));
            issue.setIssueId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_name"));
            issue.setIssueName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("magazine_id"));
            issue.setMagazineId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("cover_page_thumb"));
            issue.setCoverPageThumb(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("from_date"));
            issue.setFromDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("to_date"));
            issue.setToDate(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("issue_description"));
            issue.setIssueDescription(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url"));
            issue.setAnimationUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("zip_url"));
            issue.setZipUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("animation_url_type"));
            issue.setAnimationUrlType(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("id"));
            issue.setId(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("name"));
            issue.setName(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("logo"));
            issue.setLogo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("download_status"));
            issue.setDownloadStatus(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("no_of_pages"));
            issue.setNoOfPages(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("login_page_no"));
            issue.setLoginPageNo(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("color_code"));
            issue.setColorCode(tempStr == null || tempStr.equals("null") ? "" : tempStr);

            tempStr = "";
            tempStr = myCursor.getString(myCursor.getColumnIndex("sign_up_url"));
            issue.setSignUpUrl(tempStr == null || tempStr.equals("null") ? "" : tempStr);

        } else {
            // Here the sentinel is set on the animation URL as well as the issue id, so callers may check either.
            issue.setAnimationUrl("NOT AVAILABLE");
            issue.setIssueId("NOT AVAILABLE");
        }

        myCursor.close();
        db.close();

        return issue;
    }

    /**
     * Returns the greatest year among the stored from_date values, or "" when the table is empty.
     */
    public String getLatestYear() {

        // Four-digit year strings sort the same as text and as numbers. A NULL year from an
        // unparseable from_date sorts last under DESC, so it is returned only when no row has a
        // parseable date.
        sqlQuery = "SELECT DISTINCT strftime('%Y',from_date) AS year FROM Issues ORDER BY year DESC";

        db = dbHelper.getReadableDatabase();

        Cursor myCursor = db.rawQuery(sqlQuery, null);
        String latestYear = "";

        // Only the first row is read; DISTINCT with DESC makes it the greatest year.
        if (myCursor.moveToFirst()) {
            latestYear = myCursor.getString(0);
        }
        myCursor.close();
        db.close();

        return latestYear;
    }

    /**
     * Lists each distinct year once, newest first. Rows whose from_date strftime cannot parse add
     * one null entry at the end.
     */
    public List<String> getAllYears() {

        sqlQuery = "SELECT DISTINCT strftime('%Y',from_date) AS year FROM Issues ORDER BY year DESC";

        db = dbHelper.getReadableDatabase();

        List<String> years = new ArrayList<String>();

        Cursor myCursor = db.rawQuery(sqlQuery, null);

        if (myCursor.moveToFirst()) {
            do {
                years.add(myCursor.getString(0));
            } while (myCursor.moveToNext());
        }

        myCursor.close();
        db.close();

        return years;
    }

    /**
     * Deletes each issue's row, then moves its issue file to the trash and removes its cover
     * image. Every issue id must be non-null. A null or empty list returns 0.
     */
    public int deleteIssues(ArrayList<DownloadInfo> issueList) {

        int deletedCount = 0;
        String issueId = "";
        String issueFile = "";
        String coverFile = "";

        if (issueList != null && issueList.size() != 0) {

            // One writable handle serves every delete in the loop and is closed once after it.
            db = dbHelper.getWritableDatabase();

            int i;
            // i is declared outside the loop so that its final value can be returned as the count.
            for (i = 0; i < issueList.size(); i++) {

                FileManager fm = new FileManager();
                issueId = issueList.get(i).getIssueId();

                // The row is deleted before the issue id check, so an empty issue id still removes the
                // rows whose issue_id is "".
                db.delete("Issues", "issue_id=?", new String[]{issueId});

                // With an empty issue id, issueFile would be the issues directory itself and the
                // cover name just ".jpg", so file cleanup is skipped.
                if (!issueId.equals("")) {

                    // Paths are joined by plain concatenation, so no separator is added. For issue id
                    // "A12", the cover is the covers directory string followed by "A12.jpg".
                    issueFile = fm.getIssuesDir(context) + issueId;
                    coverFile = fm.getCoversDir(context) + issueId + ".jpg";

                    if (fm.isValidPath(issueFile)) {
                        // moveToTrash receives the issue id, not the issueFile path built above.
                        fm.moveToTrash(issueList.get(i).getIssueId(), context);
                    }

                    // The cover is removed only when the file exists, and the result of delete is
                    // not checked.
                    File file = new File(coverFile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            db.close();

            // After the loop, i equals the list size, so the result counts every issue processed,
            // whether or not db.delete found a row for it. A list of three issues returns 3.
            deletedCount = i;
        }

        return deletedCount;
    }
}
