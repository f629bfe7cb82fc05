/*
 * Callback for an image download, reporting either success or failure.
 */
package com.weldaza.fma.util;

public interface ImageDownloadListener {
	public void downloadSucceded();
	public void downloadFinishedWithError();
}
