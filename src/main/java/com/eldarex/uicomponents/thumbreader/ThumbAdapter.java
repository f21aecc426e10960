/*
 * Builds a fresh ImageView for each thumbnail and fills it from a shared drawable cache keyed by
 * page path. When the cache lacks a page, it draws a small bitmap from the page's PDF file. The
 * page on screen is found through PdfPagerAdapter.currentPosition and gets an orange background,
 * while the rest get dark gray. The strip must be refreshed for the mark to move.
 */
package com.eldarex.uicomponents.thumbreader;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.PathUtils;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.appmodel.cache.DrawableCache;
import com.eldarex.uicomponents.pdfreader.PdfPagerAdapter;
import com.eldarex.uicomponents.pdfreader.PdfPagerAdapter.PageDocument;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * One small image per page path, the page on screen marked. Drawn images are kept in
 * DrawableCache by page path; a page whose file is not stored yet shows a blank entry.
 */
public class ThumbAdapter extends BaseAdapter {

	/**
	 * Pixel width the thumbnail bitmap is drawn at; the height follows the page's aspect ratio.
	 */
	static final int THUMB_WIDTH = 90;
	Activity activity;
	List<String> thumbPaths;
	String issueFolder;
	PathUtils pathUtils = new PathUtils();

	public ThumbAdapter(Activity activity, List<String> thumbPaths) {
		this.activity = activity;
		this.thumbPaths = thumbPaths;
		issueFolder = new FileManager().getIssuesDir(activity)
				+ new PreferenceStore(activity).getIssue() + "/";
	}

	@Override
	public int getCount() {
		return thumbPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return thumbPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumb = new ImageView(activity);
		thumb.setPadding(4, 4, 4, 4);
		thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thumb.setImageDrawable(getThumb(thumbPaths.get(position)));
		thumb.setBackgroundColor(position == PdfPagerAdapter.currentPosition ? Color.rgb(255, 152, 0)
				: Color.DKGRAY);
		return thumb;
	}

	private Drawable getThumb(String path) {
		Drawable thumb = DrawableCache.drawables.get(path);
		String file = issueFolder + pathUtils.getFileName(path);
		// A missing file leaves the drawable null, which gives a blank entry. Nothing is cached in
		// that case, so a later getView tries again once the file exists.
		if (thumb == null && new File(file).exists()) {
			try {
				PageDocument document = new PageDocument(new File(file));
				thumb = new BitmapDrawable(activity.getResources(), document.draw(THUMB_WIDTH));
				// Unlike the pager's pages, this document is closed right after drawing, since
				// only the drawable is kept.
				document.release();
				DrawableCache.drawables.put(path, thumb);
			} catch (IOException e) {
				// A failed open also leaves the entry blank and uncached, so it is retried on the
				// next getView.
				e.printStackTrace();
			}
		}
		return thumb;
	}
}
