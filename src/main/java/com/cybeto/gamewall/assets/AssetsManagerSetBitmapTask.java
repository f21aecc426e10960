/*
 * AsyncTask that fetches one icon through AssetsManager on a worker thread and decodes it at the
 * density set by setSourceImageDPI. It passes the bitmap, or null, to the subclass's
 * bitmapLoadedPost on the UI thread. A params object can ride along for the receiver to check.
 */
package com.cybeto.gamewall.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.net.URL;

/**
 * Loads one icon in the background (see AssetsManager.runIconTask) and hands the bitmap, or null
 * when it can't be had, to bitmapLoadedPost on the UI thread. The params let the receiver tell
 * whether the result is still wanted.
 */
public abstract class AssetsManagerSetBitmapTask extends AsyncTask<Void, Void, Bitmap> {

	private final URL mUrl;
	private final Context mContext;
	private Object mParams;
	private UnscaledBitmapLoader.ScreenDPI mSourceImageDPI;

	public AssetsManagerSetBitmapTask(URL url, Context context) {
		mUrl = url;
		mContext = context;
	}

	public abstract void bitmapLoadedPost(Bitmap bitmap);

	public Object getParams() {
		return mParams;
	}

	public void setParams(Object params) {
		mParams = params;
	}

	public void setSourceImageDPI(UnscaledBitmapLoader.ScreenDPI sourceImageDPI) {
		mSourceImageDPI = sourceImageDPI;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		AssetsManager assetsManager = AssetsManager.getInstance();
		// setSourceImageDPI must be called before execute: mSourceImageDPI starts null and is
		// dereferenced here on the worker thread.
		return assetsManager.makeBitmap(assetsManager.getBitmap(mContext, mUrl), mContext, mSourceImageDPI.getDensity());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		bitmapLoadedPost(bitmap);
	}
}
