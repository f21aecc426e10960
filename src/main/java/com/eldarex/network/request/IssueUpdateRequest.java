/*
 * Builds the JSON body for an issue update call. It posts to the given URL unchanged. Note the
 * constructor order: appVersion comes last here, unlike in IssueDetailRequest.
 */
package com.eldarex.network.request;

import com.eldarex.data.trash.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueUpdateRequest extends ApiRequest {

	String magazineId = "", updatedTime = "",serviceToken = "", requestId = "", method = "",appVersion = "";

	public IssueUpdateRequest(String url, String magazineId, String updatedTime,
			String serviceToken, String requestId, String method, String appVersion) {
		super(url, "");
		this.magazineId = magazineId;
		this.updatedTime = updatedTime;
		this.serviceToken = serviceToken;
		this.requestId = requestId;
		this.appVersion = appVersion;
		this.method = method;
	}

	/**
	 * Produces {"params":[{magId, updatedTime, app_version,
	 * serviceTocken}],"id":requestId,"method":method}. The magazine key here is "magId", not
	 * "magazineID". If building the body throws, it returns "", and that empty string is what post
	 * sends.
	 */
	@Override
	public String getBody() {
		String returnStr = "";
		JSONObject param = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject body = new JSONObject();

		try {
			param.put("magId", magazineId);
			param.put("updatedTime", updatedTime);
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
