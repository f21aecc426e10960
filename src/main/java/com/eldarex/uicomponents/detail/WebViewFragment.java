/*
 * Shows a web page or an embedded video in a WebView over the reader, with a progress bar, a title
 * and a close button. The address comes from the host's VideoSource, or from saved state when the
 * fragment is re-created. Input holding the "+-+-+" separator becomes a small iframe page via
 * buildVideoHtml, and any other input is loaded as a plain URL. Attaching hides
 * ReaderActivity.shelfHeader and detaching shows it again. handleBack lets the host walk the page
 * history before leaving.
 */
package com.eldarex.uicomponents.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.appmodel.AppConstants.SettingKeys;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FontCache;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.host.VideoSource;
import com.eldarex.screens.ReaderActivity;
import com.cyleren.ffy.R;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment {

	PreferenceStore session;
	FileManager storageInfo;
	FragmentNavigator utils;
	private View rootView;
	VideoSource host;
	WebView webView;
	Button closeButton;
	TextView titleText;
	ProgressBar progressBar;
	RelativeLayout header;
	String url = "";
	

	/**
	 * Pattern.quote keeps "+" from acting as a regex quantifier. For "A+-+-+B" the parts are A and
	 * B, and A, escaped, becomes the iframe src while B is not used. "A" or "A+-+-+" yields one
	 * part, since split drops trailing empty strings, so "" is returned.
	 */
	public String buildVideoHtml(String input) {

		String[] youtubeContent = input.split(Pattern.quote("+-+-+"));

		if (youtubeContent.length > 1) {

			String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Page_1</title><!-- <link href=\"css/basic_styles.css\" rel=\"stylesheet\" type=\"text/css\"> --></head>"
					+

					"<style type=\"text/css\">"
					+ "\t*{margin: 0; padding: 0;}"
					+ "</style>"
					+ ""
					+ "<body bgcolor=\"#2d2828\">"
					+ "    <div class=\"video_bg\" style=\"width: 100%; height:100%;\">"
					+ "    \t<iframe width=\"100%\" height=\"60%;\" style=\"margin-top:20%;\" src=\"EMBED_VIDEO_URL\" frameborder=\"0\" allowfullscreen></iframe>"
					+

					"    </div>" + "</body></html>";

			html = html.replace("EMBED_VIDEO_URL", escapeAttribute(youtubeContent[0]));
			return html;
		} else
			return "";
	}

	private static String escapeAttribute(String value) {
		// Ampersands are replaced first so the entities added by later replacements are not
		// escaped again; for example, a&"b becomes a&amp;&quot;b.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Returns true when Back moved to the previous page in the WebView. It returns false when
	 * there is no WebView or no history, leaving Back to the caller.
	 */
	public boolean handleBack() {

		if (webView != null) {
			if (webView.canGoBack())
				webView.goBack();
			else
				return false;
		} else
			return false;

		return true;
	}

	@Override
	public void onAttach(Activity activity) {

		// The host must implement VideoSource, or this cast throws ClassCastException.
		host = (VideoSource) activity;
		session = new PreferenceStore(activity);
		storageInfo = new FileManager();
		utils = new FragmentNavigator();
		super.onAttach(activity);
		if(ReaderActivity.shelfHeader!=null)
		ReaderActivity.shelfHeader.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (host != null && host.getVideoUri() != null) {
			url = host.getVideoUri().toString();
		}

		// On first creation savedInstanceState is null, so this throws, the exception is caught,
		// and the host's URL is kept. On re-creation the saved URL replaces it.
		try {
			url = savedInstanceState.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		rootView = inflater
				.inflate(R.layout.fragment_webview, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_webview);
		progressBar.setProgress(0);
		webView = (WebView) rootView.findViewById(R.id.wv_webview);
		header = (RelativeLayout) rootView
				.findViewById(R.id.rl_webview_header);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consumes clicks on the header
			}
		});

		if (!url.isEmpty()) {

			String html = buildVideoHtml(url);

			if (!html.isEmpty()) {
				// Base64, so that "#" and "%" in the page are not read as URL syntax.
				webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
						"text/html; charset=UTF-8", "base64");
			}

			else {
				// No separator in the value, so it is loaded directly as an address.
				webView.loadUrl(url);
			}
		}
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);

		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// At 100% the bar hides, and nothing in this fragment shows it again for later
				// loads.
				if (progress == 100)
					progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			// return true means we handled it else
			// false
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView, so it joins the history that handleBack
				// walks.
				view.loadUrl(url);
				return true;
			}
		});

		closeButton = (Button) rootView.findViewById(R.id.b_webview_close);
		titleText = (TextView) rootView.findViewById(R.id.tv_webview_title);

		titleText.setTypeface(FontCache.getTypeface(getActivity(),
				"font/RobotoCondensedRegular.ttf"));

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes this fragment by its webviewKey tag; onDetach then shows the shelf
				// header again.
				utils.removeFragment(getActivity(), SettingKeys.webviewKey);
			}
		});

		return rootView;
	}



	@Override
	public void onDestroyView() {
		// Frees the WebView along with its view; onCreateView builds a new one if the view is
		// created again.
		webView.destroy();
		rootView = null;

		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		if (ReaderActivity.shelfHeader != null)
			ReaderActivity.shelfHeader.setVisibility(View.VISIBLE);
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the pause to the WebView so its page processing stops while the fragment is
		// paused; onResume restarts it.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the address for onCreateView to restore. url keeps the value set in onCreateView,
		// not the pages reached by following links.
		outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}

}
