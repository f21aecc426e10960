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

	CompleteIssueFragment articleList;
	FragmentNavigator dialogHelper;
	IssueRepository repository;
	String baseDir = "";
	Context context;
	int sampleSize = 2;
	PreferenceStore deviceInfo;
	FileManager utils;

	public ImageCacheTask(Context context, String baseDir) {
		this.context = context;
		repository = new IssueRepository(context);
		dialogHelper = new FragmentNavigator();
		deviceInfo = new PreferenceStore(context);
		utils = new FileManager();
		this.baseDir = baseDir;
	}

	private Bitmap decodeSampledBitmap(File f, int sampleSize) {

		Bitmap b = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			int origWidth = o.outWidth;

			// decode with inSampleSize; small images keep full size
			o.inJustDecodeBounds = false;
			BitmapFactory.Options o2 = new BitmapFactory.Options();

			in = new FileInputStream(f);
			if (origWidth > 250 || origWidth <= 0) {
				o2.inSampleSize = sampleSize;
				b = BitmapFactory.decodeStream(in, null, o2);
			} else {
				o2.inSampleSize = 1;
				b = BitmapFactory.decodeStream(in, null, o2);
			}
			in.close();

		} catch (Exception e) {

		}
		return b;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(DownloadInfo... value) {

		updateArticleViews(value);
	}

	protected void updateArticleViews(DownloadInfo... value) {
		LatestIssueFragment latestIssueDetails = (LatestIssueFragment) dialogHelper.findFragment((FragmentActivity) context, AppConstants.SettingKeys.currentKey);
		
		if (latestIssueDetails != null) {
			
			DownloadInfo currentIssue;
			
			if(latestIssueDetails.getIssue().getIssueId().isEmpty()){
				currentIssue = repository.getLatestIssue();	
			}else{
				currentIssue = latestIssueDetails.getIssue();
			}
			
				if(currentIssue != null && currentIssue.getIssueId().equals(value[0].getIssueId())){
					latestIssueDetails.setIssue(currentIssue);
				}
			
		}
		
		
		articleList = (CompleteIssueFragment) dialogHelper.findFragment((FragmentActivity) context, AppConstants.SettingKeys.gridKey);
		if (articleList != null) {
			articleList.adapter.notifyDataSetChanged();

		}

	}

	@Override
	protected Boolean doInBackground(ArrayList<DownloadInfo>... issueData) {

		String thumbnailDir = "", localPath = "";

		int size = deviceInfo.getMemoryClass();

		if (size == 0) {
			if (AppConstants.screenSize == "XLARGE") {
				sampleSize = 2;
			} else {
				sampleSize = 4;
			}
		} else if (size >= 250) {
			sampleSize = 2;
		} else if (size < 250 && size >= 60) {
			sampleSize = 3;
		} else {
			sampleSize = 4;
		}

		if (issueData[0] != null) {
			for (int i = 0; i < issueData[0].size() && !isCancelled(); i++) {
				
				thumbnailDir = utils.getCoversDir(context);
				if (!thumbnailDir.equals("")) {

					localPath = thumbnailDir + issueData[0].get(i).getIssueId() + ".jpg";
					
				} else {
					localPath = "";
				}
				
				
				if (!utils.isValidPath(localPath) || (utils.isValidPath(localPath) && (new File(localPath).length() == 0) )) {
					try {
						if (isCancelled()) {
							break;
						}
						File output = new File(localPath);
						URL url = new URL("http://cms.vendor.example" + issueData[0].get(i).getCoverPageThumb());
						HttpURLConnection con = (HttpURLConnection) url.openConnection();

						if (con.getContentLength() != -1) {
							FileOutputStream fos = new FileOutputStream(localPath);
							InputStream stream = con.getInputStream();

							FileOutputStream tempfos = new FileOutputStream(output);

							if (!StreamUtils.copyStream(stream, tempfos)) {

								fos.close();
								stream.close();
								throw new IOException();
							}

							Bitmap b = this.decodeSampledBitmap(output, sampleSize);

							if (b != null) {
								b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							}

							fos.close();
							tempfos.flush();
							tempfos.close();
							stream.close();

							if (isCancelled()) {
								break;
							}
							this.publishProgress(issueData[0].get(i));
						}
					} catch (MalformedURLException e) {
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

		return true;
	}

}
