/*
 * Keeps decoded bitmaps in a memory LRU cache and loads missing ones from disk on background
 * AsyncTasks. A caller asks loadBitmap for a key, and on a miss it gets the cached default bitmap
 * at once while a BitmapLoadTask decodes the file at the configured size. The task then stores the
 * result through cacheBitmap and tells the BitmapLoadListener which index is ready, so the caller
 * can ask again. Cache capacity and entry sizes are both counted in kilobytes.
 */
package com.eldarex.appmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class BitmapCache {
	
	private LruCache<String, Bitmap> memoryCache;
	final int maxCacheKb;
	final int cacheSizeKb;
	String decodeHeight, decodeWidth;
	BitmapLoadListener listener;
	Bitmap defaultBitmap;
	boolean useLegacyExecutor;
	boolean useRowBytesSize;
	
	/**
	 * 
	 * @param decodeWidth Width, as a number string, at which loaded files are decoded
	 * @param decodeHeight Height, as a number string, at which loaded files are decoded
	 * @param defaultBitmap Specify the default fallback Bitmap for the Cache
	 * @param listener Set the LoadListener to call back once load is finished
	 */
	public BitmapCache(String decodeWidth, String decodeHeight, Bitmap defaultBitmap, BitmapLoadListener listener) {

		this.decodeHeight=decodeHeight;
		this.decodeWidth=decodeWidth;
		this.defaultBitmap = defaultBitmap;
		this.listener = listener;
		// The capacity is one eighth of the heap limit in KB; for example a 64 MB limit gives
		// 65536 KB, so the cache holds about 8192 KB.
		maxCacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		cacheSizeKb = maxCacheKb/8;
		
		// Before Honeycomb plain execute() is used; from Honeycomb on, executeOnExecutor with
		// THREAD_POOL_EXECUTOR lets several loads run in parallel.
		useLegacyExecutor = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) ? false : true;
		// Bitmap.getByteCount only exists from API 12 (Honeycomb MR1), so older devices size
		// entries as rowBytes times height.
		useRowBytesSize = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) ? false : true;
		
		memoryCache = new LruCache(cacheSizeKb) {
			// size of a cache entry in kilobytes
			@Override
			protected int sizeOf(Object key, Object bitmap) {
				return computeSize((String) key, (Bitmap) bitmap);
			}		

			private int computeSize(String key, Bitmap bitmap) {
					return (!useRowBytesSize)?bitmap.getByteCount() / 1024 : bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		
		// The fallback bitmap sits in the cache under the key "default", so it counts against
		// capacity and can be evicted like any other entry.
		cacheBitmap("default", defaultBitmap);
	}

	/**
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return the sample size for decoding the bitmap near the requested size
	 */
	public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Takes the smaller of the height and width ratios, rounded. For example, a 2000x1000
		// image asked for at 500x500 gives round(4)=4 and round(2)=2, so it uses 2. When neither
		// side is larger than requested, the result stays 1.
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			inSampleSize = Math.round((float)height/(float)reqHeight);
			int inSampleSize2 = Math.round((float)width/(float)reqWidth);

			if (inSampleSize >= inSampleSize2)
				inSampleSize = inSampleSize2;
		}
		return inSampleSize;
	}

	/**
	 * 
	 * @param key
	 * @return
	 * Tries to get bitmap from Memory, returns null if not cached in memory yet
	 */
	public Bitmap getCachedBitmap(String key) {
		return memoryCache.get(key);
	}

	/**
	 * 
	 * @param path
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 * Returns the bitmap in decoded form
	 */
	public Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
		
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads the image's outHeight and outWidth, which
			// calculateSampleSize needs; the second decode reads the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			
			// Calculate inSampleSize
			options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

			options.inJustDecodeBounds = false;
			options.outHeight=reqHeight;
			options.outWidth=reqWidth;
			return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 
	 * @param cacheKey
	 * @param path
	 * @param index
	 * @return
	 * Returns the cached bitmap, or starts loading it from path into the memory cache
	 * and returns the default bitmap meanwhile
	 * 
	 */
	public Bitmap loadBitmap(String cacheKey, String path, String index){
		Bitmap bitmap = getCachedBitmap(cacheKey);
		
		if(bitmap==null){
			// Every miss starts its own task, so repeated calls for one key before the first load
			// finishes decode the file more than once; cacheBitmap keeps whichever result arrives
			// first.
			BitmapLoadTask loadTask = new BitmapLoadTask();
			try{
				if(useLegacyExecutor)
						loadTask.execute(cacheKey, path, decodeWidth, decodeHeight, index);
				else
						loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cacheKey, path, decodeWidth, decodeHeight, index);
			}catch(RejectedExecutionException rex){
				// A rejected task is only logged and is never retried; the caller still gets the
				// default bitmap.
				Log.i("CacheManager", "RejectedExecutionException catched", rex);
			}
			bitmap = getCachedBitmap("default");
		}
		return bitmap;
	}
	
	/**
	 * Clears all cache bitmaps from memory
	 */
	public void clearCache(){
		memoryCache.evictAll();
	}
	
	/**
	 * 
	 * @param key
	 * @param bitmap
	 * Caches Bitmap in memory
	 */
	public void cacheBitmap (String key, Bitmap bitmap){
		// A value is stored only when the key is missing, so an existing entry is never replaced.
		if (getCachedBitmap(key)==null)
			memoryCache.put(key, bitmap);
	}
	
	class  BitmapLoadTask extends AsyncTask<String, Integer, Bitmap>{

		String cacheKey;
		
		Integer index;
		File file;
		
		protected Bitmap loadInBackground(String... params) {
			
			cacheKey = params[0];
			file = new File(params[1]);
			// The params arrive in loadBitmap's order: key, path, width, height, index. Width,
			// height and index must be numeric strings, or parsing throws.
			index = Integer.parseInt(params[4]);
						
			return (file.exists())?decodeSampledFile(params[1], Integer.valueOf(params[2]), Integer.valueOf(params[3])):null;
		}
		
		/**
		 * This runs on the UI thread. A null result, such as from a missing file, is dropped
		 * without a listener call, so that index keeps showing the default bitmap.
		 */
		protected void deliverBitmap(Bitmap result){
			super.onPostExecute(result);
			if(result!=null){
				cacheBitmap(cacheKey, result);
				listener.onBitmapLoaded(index);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return loadInBackground(params);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}	
	}
		
	public interface BitmapLoadListener{
		void onBitmapLoaded(int index);
	}
		
}
