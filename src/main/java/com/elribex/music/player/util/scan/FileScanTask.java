/*
 * Walks external storage depth first on a background thread. Each non-empty file with a known
 * audio extension goes to MediaScanner one at a time, with a running count. The callback can veto
 * the run before it starts; it then hears onStart, onProgress for each file, and onFinish whether
 * the task completes or is cancelled.
 */
package com.elribex.music.player.util.scan;

import android.os.AsyncTask;
import android.os.Environment;

import com.elribex.music.player.base.App;

import java.io.File;
import java.io.FilenameFilter;

public final class FileScanTask extends AsyncTask {
	private ScanCallback callback;
	/**
	 * Running total of files passed to the scanner, shared across all levels of recursion.
	 */
	private int count;

	public FileScanTask(ScanCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		// Cancelling here skips onStart, but onCancelled still follows and calls onFinish.
		if ((this.callback != null) && (!this.callback.shouldRun())) {
			cancel(true);
			return;
		}

		if (this.callback != null)
			this.callback.onStart();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Runs off the main thread, so onProgress calls arrive on the worker thread.
		return scanStorage();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (this.callback != null)
			this.callback.onFinish();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();

		if (this.callback != null) {
			this.callback.onFinish();
		}
	}

	private Void scanStorage() {
		try {
			scanPath(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private void scanPath(final File path) {
		if (path.isDirectory()) {
			// The filter only walks the tree; it never accepts an entry.
			path.list(new FilenameFilter() {
				@Override
				public final boolean accept(File dir, String filename) {
					// Checked for each entry, so a cancel stops the walk at the next name.
					if (isCancelled()) {
						return false;
					}

					// Skips hidden names, which covers .nomedia, and any entry named android in
					// any letter case.
					if ((filename.startsWith(".")) || (filename.toLowerCase().equals("android")) || (filename.toLowerCase().equals(".nomedia")))
						return false;

					File child = new File(dir.getAbsolutePath(), filename);
					if (child.isDirectory()) {
						scanPath(child);
					} else if ((isMusicFile(child.getAbsolutePath())) && (child.length() > 0L)) {
						MediaScanner.getInstance().scanFiles(App.getInstance(),
								new String[]{child.getAbsolutePath()});
						count += 1;

						if (callback != null)
							callback.onProgress(child.getAbsolutePath(), count);
					}
					return false;
				}
			});
			return;
		}
		if (isCancelled()) { return; }
		if ((isMusicFile(path.getAbsolutePath())) && (path.length() > 0L)) {
			MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{path.getAbsolutePath()});
			this.count += 1;

			if (this.callback != null)
				this.callback.onProgress(path.getAbsolutePath(), this.count);
		}
	}

	private static boolean isMusicFile(String fullName) {
		try {
			String name = fullName.toLowerCase();
			// Matches by extension only and ignores case: Song.MP3 counts, song.mp3.txt does not.
			return (name.endsWith(".mp3")) || (name.endsWith(".wav")) || (name.endsWith(".ogg")) || (name.endsWith(".aac")) || (name.endsWith(".ape")) || (name.endsWith(".flac")) || (name.endsWith(".m4a"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
