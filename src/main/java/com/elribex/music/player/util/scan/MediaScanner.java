/*
 * Sends file paths to the system media scanner. Each scanFiles call opens its own connection,
 * which scans its paths one after another and disconnects once all are done. Failures while
 * connecting are printed, not thrown.
 */
package com.elribex.music.player.util.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner {
	private static MediaScanner instance = null;

	private MediaScanner() {
	}

	public static synchronized MediaScanner getInstance() {
		if (instance == null) {
			instance = new MediaScanner();
		}

		return instance;
	}

	public final void scanFiles(Context context, String[] paths) {
		ScanConnection scanConnection = new ScanConnection(paths);

		try {
			scanConnection.connection = new MediaScannerConnection(context.getApplicationContext(),
					scanConnection);
			scanConnection.connection.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Scans the given paths one after another, then disconnects.
	final class ScanConnection implements MediaScannerConnection.MediaScannerConnectionClient {
		final String[] paths;
		MediaScannerConnection connection;
		int index;
		final MediaScannerConnection.OnScanCompletedListener callback;
		final String[] extraPaths;

		ScanConnection(String[] paths) {
			this.paths = paths;
			this.extraPaths = null;
			this.callback = null;
		}

		@Override
		public final void onMediaScannerConnected() {
			scanNext();
		}

		@Override
		public final void onScanCompleted(String path, Uri uri) {
			if (callback != null) {
				callback.onScanCompleted(path, uri);
			}
			scanNext();
		}

		private void scanNext() {
			// With an empty path array, the connection disconnects as soon as it is made.
			if (index >= paths.length) {
				connection.disconnect();
				return;
			}

			connection.scanFile(paths[index], null);
			// index points at the next path to scan; each completed scan calls scanNext again,
			// which moves the chain forward.
			index++;
		}
	}
}
