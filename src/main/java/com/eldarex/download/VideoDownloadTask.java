/*
 * Shows a loading dialog, downloads a video from a URL to a local path in the background, creating
 * parent directories, and then plays the file in the given VideoView with media controls. execute
 * takes the URL and then the local path. On any failure doInBackground deletes the file and
 * cancels the task. onCancelled then runs instead of onPostExecute and only dismisses the dialog.
 */
package com.eldarex.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.MediaController;
import android.widget.VideoView;

import com.eldarex.appmodel.LoadingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask extends AsyncTask<String, Void, Void> {

	Context context;
	public VideoView videoView;
	String localPath = "";
	public LoadingHelper loadingDialog;

	public VideoDownloadTask(Context context, VideoView view) {
		this.context = context;
		this.videoView = view;
		loadingDialog = new LoadingHelper();
	}

	@Override
	protected void onPreExecute() {
		loadingDialog.showDialog(context);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... progress) {

		reportProgress(progress);
	}

	/**
	 * Adds nothing beyond the base class; this class never publishes progress.
	 */
	protected void reportProgress(Void... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected Void doInBackground(String... path) {

		try {
			URL url = new URL(path[0]);

			localPath = path[1];

			// create parent directory if necessary

			File localPathFile = new File(localPath);
			// getParent returns null for a bare file name, and building a File from null throws a
			// NullPointerException that the catch below treats as a failed download.
			String parentPath = localPathFile.getParent();
			File parentDirectory = new File(parentPath);
			if (!parentDirectory.exists()) {
				// The mkdirs result is not checked; if it fails, opening the output stream throws
				// and the failure path runs.
				parentDirectory.mkdirs();

			}

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			FileOutputStream fos = new FileOutputStream(localPath);
			InputStream stream = con.getInputStream();

			byte[] buf = new byte[1024];
			int count = 0;
			while ((count = stream.read(buf)) != -1) {
				fos.write(buf, 0, count);
			}
			stream.read(buf);

			fos.flush();
			fos.close();
			stream.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			// nothing to play: the partial file goes, and onCancelled closes the loading dialog
			new File(localPath).delete();
			// cancel(false) does not interrupt anything, but because it is called, AsyncTask
			// delivers onCancelled rather than onPostExecute once this method returns.
			cancel(false);
		}
		return null;
	}

	/**
	 * Reached only through onPostExecute, so it runs on the UI thread and only after the download
	 * completed without an exception.
	 */
	protected void playVideo(Void result) {

		loadingDialog.dismissDialog();

		File videoFile = new File(localPath);

		videoView.setVideoPath(videoFile.getAbsolutePath());

		// set the media controller buttons
		MediaController mediaController = new MediaController(context);
		videoView.setMediaController(mediaController);
		videoView.setBackgroundResource(context.getResources().getColor(android.R.color.transparent));
		videoView.requestFocus();

		// Playback starts from the local file as soon as the path and controller are set.
		videoView.start();

	}

	@Override
	protected void onCancelled() {
		loadingDialog.dismissDialog();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {

		playVideo(result);
	}

}
