/*
 * Leaves the PDF reader. On a pool thread it waits briefly for the current page, releases and
 * clears the page caches held in PdfPagerAdapter's static maps, then opens ShelfActivity with the
 * year and finishes the reader, with the shared spinner shown meanwhile. If no pages are cached
 * nothing happens at all, and the reader stays open.
 */
package com.eldarex.appmodel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.uicomponents.pdfreader.PdfPagerAdapter;

public class ReaderExit {

	Context context;
	FileManager readerState;
	FragmentNavigator navigator;
	LoadingHelper loader;
	String year="";
	
	
	
	
	public ReaderExit(Context context,String year) {
		this.context=context;
		this.year=year;
	}

	public void exitReader(int pageIndex) {

		readerState = new FileManager();
		navigator = new FragmentNavigator();
		loader = new LoadingHelper();

		if (!PdfPagerAdapter.pageMagazines.isEmpty()) {


			// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queueing
			// behind them.
			new AsyncTask < Integer, Void, Void > () {

				@Override
				protected void onCancelled() {
					// Cancellation takes the same exit path as completion: it clears
					// cleanupRunning and finishes the context, which must be a ReaderActivity.
					PdfPagerAdapter.cleanupRunning = false;
					loader.dismissDialog();
					Intent in = new Intent(context,
							ShelfActivity.class);
					in.putExtra("shelf_flag", "reader_flag");
					in.putExtra("year", year);
					context.startActivity(in);
					((ReaderActivity) context).finish();
					super.onCancelled();
				}

				protected void onExitComplete(Void result) {
					PdfPagerAdapter.cleanupRunning = false;
					loader.dismissDialog();
					Intent intent = new Intent(context,
							ShelfActivity.class);
					intent.putExtra("shelf_flag", "reader_flag");
					intent.putExtra("year", year);
					context.startActivity(intent);
					((ReaderActivity) context).finish();
					super.onPostExecute(result);
				}

				@Override
				protected void onPreExecute() {
					loader.showDialog(context);
					super.onPreExecute();
				}

				protected Void runExitTasks(Integer...params) {
					int count =0;
					int pageIndex=params[0];
					// Wait up to about ten seconds for the page to be ready
					while (true) {
						try {
							// The sleep comes before each check, so the wait ends after the 21st
							// sleep at the latest, about 10.5 seconds. An interrupt also ends the
							// wait, and the release still goes ahead.
							Thread.sleep(500);
							count++;
						if(count>20)
							break;
						if(PdfPagerAdapter.pageReady.get(pageIndex))
							break;
					} catch (InterruptedException ex) {
						ex.printStackTrace();
						break;
					}
				}
					
				for (Integer magazineKey: PdfPagerAdapter.pageMagazines.keySet()) {
					PdfPagerAdapter.pageMagazines.get(magazineKey).release();
				}
				PdfPagerAdapter.pageMagazines.clear();
				PdfPagerAdapter.pageBitmaps.clear();
				
					return null;
				}

				@Override
				protected Void doInBackground(Integer...params) {
					return runExitTasks(params);	
				}

				@Override
				protected void onPostExecute(Void result) {
					onExitComplete(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageIndex);


		}

	}

}
