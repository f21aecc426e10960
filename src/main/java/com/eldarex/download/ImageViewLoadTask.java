/*
 * Downloads one URL to a given local file in the background and, once done, shows that file in an
 * ImageView. execute takes two strings, the source URL and then the destination path. The
 * localPath set in doInBackground is what onPostExecute reads on the UI thread.
 */
package com.eldarex.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.eldarex.appmodel.FileManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageViewLoadTask extends AsyncTask<String, Void, Void> {

	Context context;
	ImageView imageView;
	String localPath = "";
	FileManager utils; 

	public ImageViewLoadTask(Context context, ImageView view) {
		this.context = context;
		this.imageView = view;
		utils = new FileManager();
	}

	@Override
	protected Void doInBackground(String... path) {

		try {
			URL url = new URL(path[0]);

			// localPath is assigned before connecting, so after a failed download onPostExecute
			// still tries whatever file exists there; a malformed URL throws first and leaves it
			// empty.
			localPath = path[1];
			
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			FileOutputStream fos = new FileOutputStream(localPath);
			InputStream stream = con.getInputStream();

			byte[] buf = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, and only count bytes of each read are written.
			while ((count = stream.read(buf)) != -1) {
				fos.write(buf, 0, count);
			}
			stream.read(buf);

			fos.flush();
			fos.close();
			stream.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// An empty localPath means the download never got as far as reading path[1]; a null
		// drawable leaves the view unchanged.
		if (!localPath.equals("") && utils.isValidPath(localPath) && this.imageView != null) {
			try {
				Drawable drawable = Drawable.createFromPath(localPath);
				if (drawable != null) {
					this.imageView.setImageDrawable(drawable);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}

}
