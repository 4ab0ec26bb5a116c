/*
 * Lists the songs stored directly in a folder whose name arrives as the "title" intent extra.
 * onNewIntent handles both the launching intent and later ones. It shows the title, loads every
 * song through MediaQuery on an IO thread, and keeps those whose parent directory name equals the
 * title. The result goes to the base class on the main thread, and the subscription is stored in
 * the inherited disposable field.
 */
package com.elribex.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elribex.music.player.base.App;
import com.elribex.music.player.base.BaseContentsActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.util.MediaQuery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;

public class FolderContentActivity extends BaseContentsActivity {

	protected TextView titleView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		titleView = findViewById(R.id.pageTitle);
		recyclerView = findViewById(R.id.recyclerView);
		loadingLayout = findViewById(R.id.loadingLayout);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// The launching intent goes through the same path as later ones.
		onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		if (recyclerView != null) {
			recyclerView.setAdapter(null);
		}
		if (adapter != null) {
			adapter.clear();
		}
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String title = intent.getStringExtra("title");
		if (title != null) {
			titleView.setText(title);
		}
		disposable = Observable.just(title).map(new Function() {
			@Override
			public final Object apply(Object value) throws Exception {
				return filterByFolder((String) value);
			}

			// keeps the songs whose parent folder has the given name
			private ArrayList filterByFolder(String folderName) throws Exception {
				ArrayList musics = MediaQuery.loadAllMusic(App.getInstance());
				ArrayList filteredMusics = new ArrayList();
				for (Object item : musics) {
					Music music = (Music) item;
					try {
						// Only the last path component is compared, so songs from two folders with
						// the same name are both listed. A path with no parent throws, the
						// exception is caught, and that song is skipped.
						if (new File(music.url).getParentFile().getName().equals(folderName)) {
							filteredMusics.add(music);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return filteredMusics;
			}
		}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer() {
					@Override
					public final void accept(Object value) throws Exception {
						ArrayList list = (ArrayList) value;
						try {
							hideLoading();
							setMusicList(list);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}, new Consumer() {
					@Override
					public final void accept(Object value) throws Exception {
						// A failed load still hides the loading view.
						hideLoading();
					}
				});
	}
}
