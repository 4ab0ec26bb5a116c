/*
 * Hooks that FileScanTask calls to veto, start, follow and end a scan.
 */
package com.elribex.music.player.util.scan;

public interface ScanCallback {
	public boolean shouldRun();
	public void onStart();
	public void onProgress(String path, int count);
	public void onFinish();
}
