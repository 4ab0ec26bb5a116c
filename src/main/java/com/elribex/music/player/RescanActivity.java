/*
 * Drives a media-folder rescan screen: startScan builds a FileScanTask with a callback and runs it
 * on a new cached thread pool, and the callback updates the progress, path and count views. The
 * state button's tag, "on" or "off", decides whether a tap stops or starts a scan; the callback's
 * onStart and onFinish and stopScan set it. A scan starts as soon as the activity is created and
 * is stopped in onDestroy. Progress updates are posted through MainHandler and are dropped once
 * scanTask has been cleared.
 */
package com.elribex.music.player;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.util.scan.FileScanTask;
import com.elribex.music.player.util.scan.ScanCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RescanActivity extends BaseActivity {

    private ImageView animateImage;
    private TextView progressText;
    private TextView pathText;
    private TextView resultNumText;
    TextView scanStateView;

    /**
     * The running task, or null when stopped; posted progress updates check it before touching the
     * views.
     */
    private FileScanTask scanTask = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescan);

        animateImage = findViewById(R.id.animate_image);
        progressText = findViewById(R.id.scanProgress);
        pathText = findViewById(R.id.scanPath);
        resultNumText = findViewById(R.id.resultNum);
        scanStateView = findViewById(R.id.scanState);

        // The tag drives the button's toggle; it starts at "off" until the task's onStart sets
        // "on".
        scanStateView.setTag("off");
        scanStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a scan runs, a tap stops it; otherwise a tap starts a new one.
                if (scanStateView.getTag().equals("on")) {
                    try {
                        stopScan();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (scanStateView.getTag().equals("off")) {
                    startScan();
                }
            }
        });

        //Start scan as soon as activity started
        startScan();
    }

    @Override
    public void onDestroy() {
        // Cancels any running scan before the views go away.
        try {
            stopScan();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Replaces scanTask with a new task each call; the callback below controls the button state
     * and the animation.
     */
    final void startScan() {
        scanTask = new FileScanTask(new ScanCallback() {
            @Override
            public boolean shouldRun() {
                /** Runtime permissions request */
                if (ActivityCompat.checkSelfPermission(RescanActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(RescanActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RescanActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    return false;
                }
                return true;
            }

            @Override
            public void onStart() {
                // Marks the scan as running so the next tap stops it, and resets the displayed
                // numbers.
                scanStateView.setTag("on");
                scanStateView.setText(R.string.stop_scan);
                if (progressText != null) {
                    progressText.setText("0%");
                }
                if (resultNumText != null) {
                    resultNumText.setText("0");
                }

                Animation animation = AnimationUtils.loadAnimation(RescanActivity.this, R.anim.scan_image_animate);
                // Starts the scanning animation on the image.
                if (animation != null) {
                    animateImage.startAnimation(animation);
                } else {
                    animateImage.setAnimation(animation);
                    animateImage.startAnimation(animation);
                }
            }

            @Override
            public void onProgress(final String path, final int count) {
                try {
                    // Progress is posted through MainHandler rather than applied directly in the
                    // callback.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // An update still queued when the scan was stopped is dropped.
                            if (scanTask == null) return;
                            if (resultNumText != null) {
                                resultNumText.setText(count + "");
                            }

                            if (pathText != null) {
                                // Shows the path with the external storage root replaced by "...".
                                String shortPath = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "...");
                                pathText.setText(String.format(getString(R.string.scanning), shortPath));
                            }

                            // A rough estimate of five files per percent, held at 99 until
                            // onFinish writes 100; for example, 250 files give 50% and 600 give
                            // 99%.
                            int progress = count / 5;
                            if (progress > 99) progress = 99;
                            if (progressText != null) {
                                progressText.setText(progress + "%");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Marks the scan as stopped, shows 100% and stops the animation.
                scanStateView.setText(R.string.start_scan);
                scanStateView.setTag("off");
                if (progressText != null) {
                    progressText.setText("100%");
                }
                animateImage.clearAnimation();
            }
        });

        //Run the scan on a new cached thread pool
        ExecutorService executorService = Executors.newCachedThreadPool();
        // Each call creates its own cached thread pool for the task.
        scanTask.executeOnExecutor(executorService);
    }

    /**
     * Cancels the task if there is one, clears the reference so queued updates are dropped, and
     * resets the display and tag.
     */
    final void stopScan() throws NullPointerException {
        if (scanTask != null) {
            // Passes true to cancel, requesting an interrupt of a running scan.
            scanTask.cancel(true);
        }
        scanTask = null;
        // These views are used without null checks, hence the declared NullPointerException that
        // callers catch.
        progressText.setText("0%");
        resultNumText.setText("0");
        scanStateView.setText(R.string.start_scan);
        scanStateView.setTag("off");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
