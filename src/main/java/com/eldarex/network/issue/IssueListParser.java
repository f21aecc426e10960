/*
 * Turns server JSON replies about issues into DownloadInfo lists. Each reply is an array whose
 * first object carries resCode, data and updatedTime. parseIssues returns one full list.
 * parseDelta fills inserted, updated and deleted lists, which the getters then return. Both parse
 * methods store updatedTime for getUpdatedTime. Call parseDelta before the three getters, since
 * they return null until it has run. Results reflect only the most recent call.
 */
package com.eldarex.network.issue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldarex.model.DownloadInfo;

public class IssueListParser {

	ArrayList<DownloadInfo> issues;
	ArrayList<DownloadInfo> inserted;
	ArrayList<DownloadInfo> updated;
	ArrayList<DownloadInfo> deleted;
	DownloadInfo issue;
	JSONArray rootArray, dataArray;
	JSONObject firstObject, item, dataObject;
	String updatedTime = "";

	/**
	 * Holds the value from the last parse. It is "" when that reply lacked updatedTime.
	 */
	public String getUpdatedTime() {
		return updatedTime;
	}

	/**
	 * Reads the data array only when resCode is "SU001"; any other code gives an empty list but
	 * still reads updatedTime. Each item needs all sixteen keys, and every value is trimmed. A
	 * missing key throws, stops the loop and keeps the items already added. Because updatedTime is
	 * reset only after the loop, an error inside the loop leaves it holding the previous call's
	 * value.
	 */
	public ArrayList<DownloadInfo> parseIssues(String resultJson)
	{
		issues = new ArrayList<DownloadInfo>();
		issue = new DownloadInfo();

		firstObject = new JSONObject();

		try {
			rootArray = new JSONArray(resultJson);
			firstObject = rootArray.getJSONObject(0);
			if (firstObject.getString("resCode").equals("SU001")) {
				dataArray = firstObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {

					item = dataArray.getJSONObject(i);
					issue = new DownloadInfo();
					
					issue.setIssueId(item.getString("ISSUE_ID").trim());
					issue.setIssueName(item.getString("ISSUE_NAME").trim());
					issue.setMagazineId(item.getString("MAGAZINE_ID").trim());
					issue.setCoverPageThumb(item.getString("COVER_PAGE_THUMB").trim());
					issue.setFromDate(item.getString("FROM_DATE").trim());
					issue.setToDate(item.getString("TO_DATE").trim());
					issue.setIssueDescription(item.getString("issue_description").trim());
					issue.setAnimationUrl(item.getString("animation_url").trim());
					issue.setZipUrl(item.getString("zip_url").trim());
					issue.setAnimationUrlType(item.getString("animation_url_type").trim());
					issue.setId(item.getString("id").trim());
					issue.setName(item.getString("name").trim());
					issue.setLogo(item.getString("logo").trim());
					issue.setLoginPageNo(item.getString("login_page_no").trim());
					issue.setColorCode(item.getString("color_code").trim());
					issue.setSignUpUrl(item.getString("sign_up_url").trim());		

					issues.add(issue);
				}
			}
			// Clears the old value first, so a reply without updatedTime leaves "" rather than a
			// stale time.
			updatedTime = "";
			updatedTime = firstObject.getString("updatedTime");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return issues;
	}
	public ArrayList<DownloadInfo> getInserted(){
        return inserted;
    }

	/**
	 * Here data is an object, not an array, holding insert, update and delete arrays, read in that
	 * order. All three lists are replaced at the start of each call. A JSONException stops at the
	 * first missing key or array. For example, a reply with no "update" array fills inserted but
	 * leaves updated and deleted empty. updatedTime follows the same reset rule as in parseIssues.
	 */
	public void parseDelta(String resultJson)
	{
        inserted = new ArrayList<DownloadInfo>();
        updated = new ArrayList<DownloadInfo>();
        deleted = new ArrayList<DownloadInfo>();

		issue = new DownloadInfo();

		firstObject = new JSONObject();
		dataArray = new JSONArray();
		try {
			rootArray = new JSONArray(resultJson);
			firstObject = rootArray.getJSONObject(0);
			if (firstObject.getString("resCode").equals("SU001")) {
				dataObject = firstObject.getJSONObject("data");

                dataArray = dataObject.getJSONArray("insert");
                for (int i = 0; i < dataArray.length(); i++) {

                    item = dataArray.getJSONObject(i);
                    issue = new DownloadInfo();

                    issue.setIssueId(item.getString("ISSUE_ID").trim());
                    issue.setIssueName(item.getString("ISSUE_NAME").trim());
                    issue.setMagazineId(item.getString("MAGAZINE_ID").trim());
                    issue.setCoverPageThumb(item.getString("COVER_PAGE_THUMB").trim());
                    issue.setFromDate(item.getString("FROM_DATE").trim());
                    issue.setToDate(item.getString("TO_DATE").trim());
                    issue.setIssueDescription(item.getString("issue_description").trim());
                    issue.setAnimationUrl(item.getString("animation_url").trim());
                    issue.setZipUrl(item.getString("zip_url").trim());
                    issue.setAnimationUrlType(item.getString("animation_url_type").trim());
                    issue.setId(item.getString("id").trim());
                    issue.setName(item.getString("name").trim());
                    issue.setLogo(item.getString("logo").trim());
                    issue.setLoginPageNo(item.getString("login_page_no").trim());
                    issue.setColorCode(item.getString("color_code").trim());
                    issue.setSignUpUrl(item.getString("sign_up_url").trim());

                    inserted.add(issue);
                }

                dataArray = new JSONArray();
                // Update items carry the same sixteen keys as insert items.
                dataArray = dataObject.getJSONArray("update");
                for (int i = 0; i < dataArray.length(); i++) {

                    item = dataArray.getJSONObject(i);
                    issue = new DownloadInfo();

                    issue.setIssueId(item.getString("ISSUE_ID").trim());
                    issue.setIssueName(item.getString("ISSUE_NAME").trim());
                    issue.setMagazineId(item.getString("MAGAZINE_ID").trim());
                    issue.setCoverPageThumb(item.getString("COVER_PAGE_THUMB").trim());
                    issue.setFromDate(item.getString("FROM_DATE").trim());
                    issue.setToDate(item.getString("TO_DATE").trim());
                    issue.setIssueDescription(item.getString("issue_description").trim());
                    issue.setZipUrl(item.getString("zip_url").trim());
                    issue.setAnimationUrl(item.getString("animation_url").trim());
                    issue.setAnimationUrlType(item.getString("animation_url_type").trim());
                    issue.setId(item.getString("id").trim());
                    issue.setName(item.getString("name").trim());
                    issue.setLogo(item.getString("logo").trim());
                    issue.setLoginPageNo(item.getString("login_page_no").trim());
                    issue.setColorCode(item.getString("color_code").trim());
                    issue.setSignUpUrl(item.getString("sign_up_url").trim());

                    updated.add(issue);
                }

                dataArray = new JSONArray();
                // Deleted items also need all sixteen keys; a bare identifier is not enough.
                dataArray = dataObject.getJSONArray("delete");
                for (int i = 0; i < dataArray.length(); i++) {

                    item = dataArray.getJSONObject(i);
                    issue = new DownloadInfo();

                    issue.setIssueId(item.getString("ISSUE_ID").trim());
                    issue.setIssueName(item.getString("ISSUE_NAME").trim());
                    issue.setMagazineId(item.getString("MAGAZINE_ID").trim());
                    issue.setCoverPageThumb(item.getString("COVER_PAGE_THUMB").trim());
                    issue.setFromDate(item.getString("FROM_DATE").trim());
                    issue.setToDate(item.getString("TO_DATE").trim());
                    issue.setIssueDescription(item.getString("issue_description").trim());
                    issue.setAnimationUrl(item.getString("animation_url").trim());
                    issue.setZipUrl(item.getString("zip_url").trim());
                    issue.setAnimationUrlType(item.getString("animation_url_type").trim());
                    issue.setId(item.getString("id").trim());
                    issue.setName(item.getString("name").trim());
                    issue.setLogo(item.getString("logo").trim());
                    issue.setLoginPageNo(item.getString("login_page_no").trim());
                    issue.setColorCode(item.getString("color_code").trim());
                    issue.setSignUpUrl(item.getString("sign_up_url").trim());

                    deleted.add(issue);
                }
			}
			updatedTime = "";
			updatedTime = firstObject.getString("updatedTime");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<DownloadInfo> getUpdated()
	{
		return updated;
	}
	
	public ArrayList<DownloadInfo> getDeleted()
	{
		return deleted;
	}
}
