/*
 * Reads an issue's cached JSON text from local storage and pulls out its content object or its
 * list of PDF entries. loadPdfPaths goes through loadContent, and both write the shared content
 * and dataArray fields. cachePath is static, so it holds the path of the most recent load across
 * all instances.
 */
package com.eldarex.data.trash;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldarex.appmodel.FileManager;

public class ContentLoader{

	public String json;
	private static String cachePath = "";
	JSONArray dataArray;
	private String dataKey = "data";
	private String contentKey = "content";
	private String pdfKey = "pdf";
	
	JSONObject content = new JSONObject();
	
	FileManager helper ;
	
	public ContentLoader()
	{			
		helper = new FileManager(); 
	}
	/**
	 * Builds the path as issues dir + issue + "/" + issue + ".txt", so issue "42" reads
	 * "<issuesDir>42/42.txt". It expects an array whose first element holds data.content. It
	 * returns null when the path is not valid. On a JSONException it returns content as it stood
	 * when parsing stopped, which may be an outer object or the value from an earlier call.
	 */
	public JSONObject loadContent(String issue, Context context)
	{	
		cachePath = helper.getIssuesDir(context) + issue + "/" + issue + ".txt";
				
		if(helper.isValidPath(cachePath))
		{
			json = helper.readFileText(cachePath);

			try {
				dataArray = new JSONArray(json);
				content = dataArray.getJSONObject(0);			
				content = content.getJSONObject(dataKey);
				content = content.getJSONObject(contentKey);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return content;
		}

		return null;
	}
	
	/**
	 * Returns null when loadContent does. It collects every string in the content's "pdf" array.
	 * On a JSONException it returns the entries gathered before the error, or an empty list.
	 */
	public List<String> loadPdfPaths(String id, Context context)
	{
		List<String> pdfPaths = new ArrayList<String>();
		content = this.loadContent(id, context);
		if(content != null)
		{
			try {
				dataArray = content.getJSONArray(pdfKey);
				for(int i = 0; i < dataArray.length(); i++)
				{				
					pdfPaths.add(dataArray.getString(i));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pdfPaths;
		}
		return null;
	}
}
