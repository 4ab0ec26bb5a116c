/*
 * Shows the songs of one album: the "title" extra becomes the page title, and the "id" extra is
 * passed to loadMusic on an IO thread. The resulting list then reaches setMusicList on the main
 * thread. loadMusic is the one step a subclass overrides to list another group of songs through
 * the same flow.
 */
package com.elribex.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elribex.music.player.base.App;
import com.elribex.music.player.base.BaseContentsActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Lists the songs of the album whose "id" and "title" extras it is started with.
 */
public class AlbumContentsActivity extends BaseContentsActivity {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		recyclerView = findViewById(R.id.recyclerView);
		loadingLayout = findViewById(R.id.loadingLayout);
		((TextView) findViewById(R.id.pageTitle)).setText(getIntent().getStringExtra("title"));
		// The subscription is kept in the base class's disposable field. subscribeOn moves the
		// query off the main thread, and observeOn brings the result back to it.
		disposable = Observable.just(getIntent().getStringExtra("id")).map(new Function() {
			@Override
			public final Object apply(Object value) throws Exception {
				return loadMusic((String) value);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer() {
					@Override
					public final void accept(Object value) throws Exception {
						hideLoading();
						setMusicList((ArrayList) value);
					}
				}, new Consumer() {
					@Override
					public final void accept(Object value) throws Exception {
						// Both outcomes hide the loading view, so it does not stay up after a
						// failed query.
						hideLoading();
						((Throwable) value).printStackTrace();
					}
				});
	}

	protected ArrayList<Music> loadMusic(String id) {
		return MediaQuery.loadMusicByAlbum(App.getInstance(), id);
	}
}
