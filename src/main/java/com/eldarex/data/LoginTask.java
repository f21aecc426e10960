/*
 * Posts the user's credentials, plus a month and year taken from an issue date, to a remote check
 * page off the UI thread, then reacts on the UI thread. doInBackground builds a form-encoded POST
 * and stores the reply text in responseBody, or a marker string on I/O failure. onPostExecute
 * reads that shared field and either notifies the listener of success or shows an alert. The
 * context must be a FragmentActivity, because every alert path casts it to one.
 */
package com.eldarex.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.LoadingHelper;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.cyleren.ffy.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LoginTask extends AsyncTask<Void, Void, Void> {

	 String username="";
	 String password ="";
	 /**
	  * Both default to "NA" and are always overwritten in doInBackground from parts of issueDate
	  * before being sent as form fields.
	  */
	 String month= "NA";
	 String year ="NA";
	 HttpResponse response;
	 String responseBody;
	 Context context;
	 public StatusListener loginListener;
	 String issueDate; 
	 FileManager utils;
	 LoadingHelper loadingDialog;
	 FragmentNavigator dialogHelper;

	public LoginTask(Context context,StatusListener loginListener,String username,String password,String issueDate){
		this.context=context;
		this.loginListener = loginListener;
		this.username = username;
		this.password = password;
		this.issueDate = issueDate;
		utils = new FileManager();
		loadingDialog = new LoadingHelper();
		dialogHelper = new FragmentNavigator();
		
	}
	 @Override
     protected void onPreExecute() {
         super.onPreExecute();
         
	}
	@Override
	protected Void doInBackground(Void... params) {
		
		System.out.println("android Login Async do in background");
		HttpParams httpParameters = new BasicHttpParams();
		// Allows 10 s to connect and 30 s of read inactivity; a timeout surfaces as an IOException
		// and so ends in the "exception" branch.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost("https://ezine.publisher.example/checkapp.asp");
		// Parts 2 and 3 of issueDate become the month and year fields.
		month = utils.extractDatePart(issueDate, 2);
		 year = utils.extractDatePart(issueDate, 3);

	    // Add your data
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("username", username));
	    nameValuePairs.add(new BasicNameValuePair("password", password));
	    nameValuePairs.add(new BasicNameValuePair("month", month));
	    nameValuePairs.add(new BasicNameValuePair("year", year));

	    // Execute HTTP Post Request
	    try {
	    	// The four pairs are sent as an application/x-www-form-urlencoded body.
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        response = httpclient.execute(httppost);
	        responseBody = EntityUtils.toString(response.getEntity());
	    } catch (IOException e) {
	    	// This literal is a marker that onPostExecute compares against; a server reply of
	    	// exactly this text would be handled the same way.
	    	responseBody = "exception";
	    }
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		loadingDialog.dismissDialog();
		// A null body gets the same no-connection alert as a caught I/O failure.
		if(responseBody != null){
			 if(responseBody.equals("exception")){
				 dialogHelper.showAlert((FragmentActivity)context,context.getResources().getString(R.string.alert_internet), context.getResources().getString(R.string.alert_no_connection));
			}else if (responseBody.equals(AppConstants.STATUS_OK)){
				  loginListener.onLoginSucceeded();
			}else{
				dialogHelper.showAlert((FragmentActivity)context,context.getResources().getString(R.string.alert_warning), context.getResources().getString(R.string.alert_login_failed));
			}
		}else{
			 dialogHelper.showAlert((FragmentActivity)context,context.getResources().getString(R.string.alert_internet), context.getResources().getString(R.string.alert_no_connection));
		}
				
		super.onPostExecute(result);
	}
	 
}
