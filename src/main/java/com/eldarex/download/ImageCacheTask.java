/*
 * Downloads cover thumbnails for a list of issues into the covers directory, re-encodes them at
 * reduced resolution and refreshes visible screens as each cover lands. doInBackground picks a
 * sample size from the stored memory class and skips covers already on disk with nonzero length.
 * After each finished file it publishes that issue. onProgressUpdate then, on the UI thread,
 * updates the latest-issue fragment when it shows that issue and redraws the grid adapter.
 * Cancellation is checked per item and around each download, and a failed item's file is deleted
 * so a later run retries it.
 */
package com.eldarex.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FragmentNavigator;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.StreamUtils;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.detail.CompleteIssueFragment;
import com.eldarex.uicomponents.detail.LatestIssueFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImageCacheTask extends AsyncTask<ArrayList<DownloadInfo>, DownloadInfo, Boolean> {

	CompleteIssueFragment issueGrid;
	FragmentNavigator navigator;
	IssueRepository repository;
	String year = "";
	Context context;
	/**
	 * Divisor applied to width and height when decoding; doInBackground replaces this default
	 * before any decode happens.
	 */
	int sampleSize = 2;
	PreferenceStore preferences;
	FileManager utils;

	public ImageCacheTask(Context context, String year) {
		this.context = context;
		repository = new IssueRepository(context);
		navigator = new FragmentNavigator();
		preferences = new PreferenceStore(context);
		utils = new FileManager();
		this.year = year;
	}

	/**
	 * Reads only the header first (inJustDecodeBounds) to learn the width without allocating
	 * pixels, then decodes from a fresh stream. Images 250 px wide or narrower keep full
	 * resolution; wider ones, or ones whose width could not be read (0 or less), are downsampled,
	 * so a 600 px cover with sampleSize 2 decodes to 300 px.
	 */
	private Bitmap decodeSampledBitmap(File file, int sampleSize) {

		Bitmap bitmap = null;
		try {
			// decode image size
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			int origWidth = bounds.outWidth;

			// decode with inSampleSize; small images keep full size
			bounds.inJustDecodeBounds = false;
			BitmapFactory.Options options = new BitmapFactory.Options();

			in = new FileInputStream(file);
			if (origWidth > 250 || origWidth <= 0) {
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} else {
				options.inSampleSize = 1;
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
			in.close();

		} catch (Exception e) {

		}
		return bitmap;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(DownloadInfo... value) {

		updateArticleViews(value);
	}

	/**
	 * Runs on the UI thread via onProgressUpdate; value[0] is the issue whose cover was just
	 * written.
	 */
	protected void updateArticleViews(DownloadInfo... value) {
		LatestIssueFragment latestIssueDetails = (LatestIssueFragment) navigator.findFragment((FragmentActivity) context, AppConstants.SettingKeys.currentKey);
		
		if (latestIssueDetails != null) {
			
			DownloadInfo currentIssue;
			
			// A detail fragment whose issue has an empty id is compared using the repository's
			// latest issue instead.
			if(latestIssueDetails.getIssue().getIssueId().isEmpty()){
				currentIssue = repository.getLatestIssue();	
			}else{
				currentIssue = latestIssueDetails.getIssue();
			}
			
				if(currentIssue != null && currentIssue.getIssueId().equals(value[0].getIssueId())){
					// The issue is only re-set when its id matches the finished download, so a
					// fragment showing a different issue is left alone.
					latestIssueDetails.setIssue(currentIssue);
				}
			
		}
		
		
		issueGrid = (CompleteIssueFragment) navigator.findFragment((FragmentActivity) context, AppConstants.SettingKeys.gridKey);
		if (issueGrid != null) {
			// The whole adapter is told its data changed so visible cells reload; no item position
			// is passed.
			issueGrid.adapter.notifyDataSetChanged();

		}

	}

	@Override
	protected Boolean doInBackground(ArrayList<DownloadInfo>... issueData) {

		String thumbnailDir = "", localPath = "";

		// Zero means no memory class is stored, and screen size decides instead. Otherwise 250 or
		// more gives 2, 60 to 249 gives 3 and below 60 gives 4; for example, 128 gives 3.
		int memoryClass = preferences.getMemoryClass();

		if (memoryClass == 0) {
			if (AppConstants.screenSize == "XLARGE") {
				sampleSize = 2;
			} else {
				sampleSize = 4;
			}
		} else if (memoryClass >= 250) {
			sampleSize = 2;
		} else if (memoryClass < 250 && memoryClass >= 60) {
			sampleSize = 3;
		} else {
			sampleSize = 4;
		}

		// Only the first list argument is read; a null list makes the task return true at once.
		if (issueData[0] != null) {
			for (int i = 0; i < issueData[0].size() && !isCancelled(); i++) {
				
				// The directory is looked up again for each item; an empty result leaves localPath
				// empty.
				thumbnailDir = utils.getCoversDir(context);
				if (!thumbnailDir.equals("")) {

					localPath = thumbnailDir + issueData[0].get(i).getIssueId() + ".jpg";
					
				} else {
					localPath = "";
				}
				
				
				// Downloads only when the file is missing or zero bytes, so an empty leftover from
				// an interrupted write is retried, while an existing non-empty cover is never
				// refreshed.
				if (!utils.isValidPath(localPath) || (utils.isValidPath(localPath) && (new File(localPath).length() == 0) )) {
					try {
						if (isCancelled()) {
							break;
						}
						File output = new File(localPath);
						URL url = new URL("http://cms.vendor.example" + issueData[0].get(i).getCoverPageThumb());
						HttpURLConnection con = (HttpURLConnection) url.openConnection();

						// A response that reports no content length (-1) is skipped silently, with
						// no file written and no progress published.
						if (con.getContentLength() != -1) {
							FileOutputStream fos = new FileOutputStream(localPath);
							InputStream stream = con.getInputStream();

							FileOutputStream tempfos = new FileOutputStream(output);

							// A false result from copyStream is turned into an IOException so the
							// shared catch removes the partial file.
							if (!StreamUtils.copyStream(stream, tempfos)) {

								fos.close();
								stream.close();
								throw new IOException();
							}

							Bitmap bitmap = this.decodeSampledBitmap(output, sampleSize);

							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							}

							fos.close();
							tempfos.flush();
							tempfos.close();
							stream.close();

							if (isCancelled()) {
								break;
							}
							// Progress is published only after the streams are closed, and is
							// skipped if cancellation arrived during the download.
							this.publishProgress(issueData[0].get(i));
						}
					} catch (MalformedURLException e) {
						// Each handler deletes whatever is at localPath, so a partial cover is
						// absent on the next run and the check above retries it.
						File tempFile = new File(localPath);
						if (tempFile != null && tempFile.exists()) {
							tempFile.delete();
						}
					} catch (IOException e) {
						File tempFile = new File(localPath);
						if (tempFile != null && tempFile.exists()) {
							tempFile.delete();
						}
					} catch (Exception e) {

						File tempFile = new File(localPath);
						if (tempFile != null && tempFile.exists()) {
							tempFile.delete();
						}

					}
				}
			}
		}

		// Always true, even when items failed or the task was cancelled, so the result carries no
		// status.
		return true;
	}

}
