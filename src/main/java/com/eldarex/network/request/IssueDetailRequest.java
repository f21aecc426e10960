/*
 * Builds the JSON body for an issue detail call. It posts to the URL it is given unchanged,
 * because the sub-path is empty.
 */
package com.eldarex.network.request;

import com.eldarex.data.trash.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueDetailRequest extends ApiRequest {
	String magazineId = "", issueId = "", appVersion = "", serviceToken = "",
			requestId = "", method = "";

	public IssueDetailRequest(String url, String magazineId, String issueId,
			String appVersion, String serviceToken, String requestId,
			String method) {
		super(url, "");
		this.magazineId = magazineId;
		this.issueId = issueId;
		this.appVersion = appVersion;
		this.serviceToken = serviceToken;
		this.requestId = requestId;
		this.method = method;
	}

	/**
	 * Produces {"params":[{magazineID, issueID, app_version,
	 * serviceTocken}],"id":requestId,"method":method}, with the keys spelled exactly as written.
	 * If building the body throws, it returns "", so post would send an empty body.
	 */
	@Override
	public String getBody() {
		String returnStr = "";
		JSONObject param = new JSONObject();
		JSONObject body = new JSONObject();
		JSONArray params = new JSONArray();

		try {
			param.put("magazineID", magazineId);
			param.put("issueID", issueId);
			param.put("app_version", appVersion);
			param.put("serviceTocken", serviceToken);

			params.put(param);
			body.put("params", params);
			body.put("id", requestId);
			body.put("method", method);

			returnStr = body.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnStr;
	}
}
