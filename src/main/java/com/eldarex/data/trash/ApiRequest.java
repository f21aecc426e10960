/*
 * Sends one HTTP POST and returns the reply as text. A subclass builds the body through getBody,
 * and post joins the base URL and sub-path, attaches the body and four headers, runs the request
 * with fixed timeouts and reads the whole response entity. The request, response and url are kept
 * in fields, so one instance should not run two posts at once.
 */
package com.eldarex.data.trash;

import android.os.AsyncTask;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.eldarex.appmodel.FileManager;
import com.eldarex.crypto.HmacSigner;

/**
 * Subclasses supply the body. post posts it synchronously, so call it off the main thread.
 */
public abstract class ApiRequest implements BodyProvider{
	HttpPost post;
	StringEntity bodyEntity;
	HttpResponse response;
	HttpEntity responseEntity;
	private String baseUrl;
	private String subPath = "";
	private String responseText;
	FileManager helper;
	String url = "";

	public ApiRequest(String baseUrl, String subPath) {
		this.baseUrl = baseUrl;
		this.subPath = subPath;
		helper = new FileManager();
	}
	
	public String post(AsyncTask task, ResultCallback resultCallback) {
		try {
			responseText = "";
			// An empty subPath leaves the URL as baseUrl; otherwise, with "/" as separator, base
			// "B" and subPath "s" give "B/s/", trailing slash included.
			if (subPath.equals("")) {
				url = baseUrl;
			} else {
				url = baseUrl + File.separator + subPath + File.separator;
			}
			post = new HttpPost(url);
			bodyEntity = new StringEntity(getBody());
			post.setEntity(bodyEntity);

			// One millisecond timestamp feeds both the Time header and the Shakey signature, so
			// both must come from this single value.
			String timestamp = String.valueOf((System.currentTimeMillis()));
			post.setHeader("Time", timestamp);
			post.setHeader("Version", "2.3.1");
			post.setHeader("Os-Type", "2");
			post.setHeader("Shakey", HmacSigner.sign(timestamp, helper.cleanedKey()));

			BasicHttpParams httpParameters = new BasicHttpParams();
			// Allows 10 s to connect and 30 s of socket silence while reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			response = httpClient.execute(post);
			responseEntity = response.getEntity();
			responseText = EntityUtils.toString(responseEntity);
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		}

		return responseText;
	}

	public interface ResultCallback {
	}
}
