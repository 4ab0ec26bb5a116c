/*
 * Alternates between two BasePlayer instances so a new song can load while the previous one fades
 * out. play stops the active player without a stopped notice and resets, loads and announces the
 * song on the other one. playNext picks an index by playMode: cycle steps forward and wraps,
 * single replays the current index, random picks any index. stop fully stops the player that
 * loaded the latest song.
 */
package com.elribex.music.player.player.e_player;

import com.elribex.music.player.bean.Music;

import java.util.ArrayList;
import java.util.Random;

public final class PlayerController {

    /**
     * Either 1 or 2, flipped by every play(); it starts at 1, so the first song goes to playerTwo.
     */
    int activePlayerId = 1;

    /**
     * -1 means no song chosen yet; cycle then starts at 0, while single plays nothing.
     */
    int currentIndex = -1;

    ArrayList playlist = new ArrayList();

    /*两个播放器交替使用*/
    BasePlayer playerOne = null;
    BasePlayer playerTwo = null;
    String playMode = "_music_mode_cycle_";
    Music currentMusic = null;
    Random random = new Random();

    public final void play(Music music) {
        this.currentMusic = music;
        if (activePlayerId == 1) {
            if (playerOne != null) {
                playerOne.stop(false);
            }
            if (playerTwo != null) {
                playerTwo.reset();
                playerTwo.load(music.url);
                playerTwo.notifyMusic(music);
            }
            activePlayerId = 2;
        } else if (activePlayerId == 2) {
            if (playerTwo != null) {
                playerTwo.stop(false);
            }
            if (playerOne != null) {
                playerOne.reset();
                playerOne.load(music.url);
                playerOne.notifyMusic(music);
            }
            activePlayerId = 1;
        }
    }

    public final void playNext() {
        if (playlist == null) {
            return;
        }
        if (playlist.size() == 0) {
            return;
        }
        //根据播放模式获取要播放的音乐
        if (playMode.equals("_music_mode_cycle_")) {
            // With three songs and index 2 this becomes 3, which wraps to 0.
            currentIndex++;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
            play((Music) playlist.get(currentIndex));
        } else if (playMode.equals("_music_mode_single_")) {
            // A removal can leave the index just past the end; it wraps to the first song.
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
            if (currentIndex != -1) {
                play((Music) playlist.get(currentIndex));
            }
        } else if (playMode.equals("_music_mode_random_")) {
            // Each index has equal odds, so the current song can be picked again.
            currentIndex = random.nextInt(playlist.size());
            play((Music) playlist.get(currentIndex));
        }
    }

    public final void stop() {
        if (activePlayerId == 1) {
            if (playerOne != null) {
                playerOne.stop(true);
            }
        } else if (activePlayerId == 2) {
            if (playerTwo != null) {
                playerTwo.stop(true);
            }
        }
    }
}
