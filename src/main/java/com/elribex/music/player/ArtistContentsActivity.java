package com.elribex.music.player;

import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.util.MediaQuery;

import java.util.ArrayList;

/**
 * Lists the songs of the artist whose "id" and "title" extras it is started with.
 */
public class ArtistContentsActivity extends AlbumContentsActivity {

	@Override
	protected ArrayList<Music> loadMusic(String id) {
		return MediaQuery.loadMusicByArtist(App.getInstance(), id);
	}
}
