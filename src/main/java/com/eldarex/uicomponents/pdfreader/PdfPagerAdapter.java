/*
 * Turns each page path into a full-width bitmap drawn from that page's own PDF file in the current
 * issue's folder. A page whose file is missing shows an empty view and calls the reader's
 * startPdfDownload. Its view is tagged as not drawn, so when the download task notifies the
 * adapter, getItemPosition drops it and instantiateItem draws it again. Open page documents and
 * their bitmaps live in static maps keyed by position; drawPage fills them and destroyItem empties
 * them. currentPosition is read by the thumbnail adapter to mark the page on screen.
 */
package com.eldarex.uicomponents.pdfreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.PathUtils;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.screens.ReaderActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One page per page path of the saved issue. Each page is its own PDF file in the issue's folder;
 * a page whose file is not there yet asks the reader to fetch the missing pages.
 */
public class PdfPagerAdapter extends PagerAdapter {

	/**
	 * Set by setPrimaryItem on each page change; ThumbAdapter compares against it to highlight a
	 * thumbnail.
	 */
	public static int currentPosition = 0;
	public static int lastRequestedPage = 0;
	public static boolean cleanupRunning = false;
	/**
	 * Static and keyed by page index: the open page documents, their drawn bitmaps and the pages
	 * that are drawn.
	 */
	public static ConcurrentHashMap<Integer, PageDocument> pageMagazines = new ConcurrentHashMap<Integer, PageDocument>();
	public static ConcurrentHashMap<Integer, Bitmap> pageBitmaps = new ConcurrentHashMap<Integer, Bitmap>();
	public static ConcurrentHashMap<Integer, Boolean> pageReady = new ConcurrentHashMap<Integer, Boolean>();

	public String pagePath;
	Context context;
	List<String> pages;
	FileManager storage = new FileManager();
	PathUtils pathUtils = new PathUtils();
	String issueFolder;

	public PdfPagerAdapter(Context context, List<String> pages) {
		this.context = context;
		this.pages = pages;
		// The issue comes from the stored preference when the adapter is built, so a different
		// issue needs a new adapter.
		issueFolder = storage.getIssuesDir(context) + new PreferenceStore(context).getIssue() + "/";
		// A new adapter draws its pages anew; entries left by an earlier reader are stale.
		pageReady.clear();
	}

	/**
	 * The stored file of a page path: the issue's folder and the path's file name.
	 */
	private String getPageFile(String path) {
		return issueFolder + pathUtils.getFileName(path);
	}

	@Override
	public int getCount() {
		// A null page list counts as an empty issue.
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView pageView = new ImageView(context);
		String file = getPageFile(pages.get(position));
		// Only a stored file is drawn. A null bitmap, whether from a missing file or a failed
		// open, leads to the download request below.
		Bitmap bitmap = storage.isValidPath(file) ? drawPage(position, file) : null;
		if (bitmap != null) {
			pageView.setImageBitmap(bitmap);
		} else if (context instanceof ReaderActivity) {
			((ReaderActivity) context).startPdfDownload();
		}
		// Pages not drawn yet are created again when the adapter is refreshed.
		pageView.setTag(Boolean.valueOf(bitmap != null));
		container.addView(pageView);
		return pageView;
	}

	private Bitmap drawPage(int position, String file) {
		try {
			PageDocument document = new PageDocument(new File(file));
			Bitmap bitmap = document.draw(storage.getScreenWidth(context));
			// A position drawn again replaces its document, and the old one is closed so its file
			// descriptor is not left open.
			PageDocument previous = pageMagazines.put(position, document);
			if (previous != null)
				previous.release();
			pageBitmaps.put(position, bitmap);
			pageReady.put(position, true);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentPosition = position;
		// pagePath follows the page on screen, so callers can reach its stored file.
		pagePath = getPageFile(pages.get(position));
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Remembers the page the reader was on when it is left.
	 */
	public void updatePageState(int position) {
		lastRequestedPage = position;
	}

	@Override
	public int getItemPosition(Object object) {
		// Drawn views stay in place. Any other view returns POSITION_NONE, so notifyDataSetChanged
		// destroys and recreates it, and the new view draws the page if its file has arrived by
		// then.
		return Boolean.TRUE.equals(((View) object).getTag()) ? POSITION_UNCHANGED : POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// A document stays open as long as its view exists and is closed here, together with the
		// position's map entries.
		PageDocument document = pageMagazines.remove(position);
		if (document != null)
			document.release();
		pageBitmaps.remove(position);
		pageReady.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * An open page file and its renderer.
	 */
	public static class PageDocument {
		public PdfRenderer renderer;

		public PageDocument(File file) throws IOException {
			renderer = new PdfRenderer(ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY));
		}

		/**
		 * Draws the first page on white, the given number of pixels wide.
		 */
		public Bitmap draw(int width) {
			PdfRenderer.Page page = renderer.openPage(0);
			// The height keeps the page's aspect ratio using integer arithmetic: a 612 by 792 page
			// at width 1080 gives 1080 * 792 / 612 = 1397 rows.
			Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
					Bitmap.Config.ARGB_8888);
			// The bitmap starts out transparent and the renderer draws only page content, so the
			// white fill gives the page its background.
			bitmap.eraseColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			// PdfRenderer allows only one open page at a time, so the page is closed before the
			// renderer can be used again.
			page.close();
			return bitmap;
		}

		/**
		 * Closes the renderer and with it the file.
		 */
		public void release() {
			renderer.close();
		}
	}
}
