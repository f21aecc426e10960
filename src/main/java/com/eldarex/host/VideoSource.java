/*
 * Shared state between the host activity and its fragments. LoginDialog casts its activity to this
 * type to read the current issue and to set the address before switching to the web fragment.
 */
package com.eldarex.host;

import android.net.Uri;

import com.eldarex.model.DownloadInfo;

/**
 * Implemented by the reader: holds the address the web fragment opens and the issue being read.
 */
public interface VideoSource {

	Uri getVideoUri();

	void setVideoUri(Uri uri);

	DownloadInfo getDownloadInfo();
}
