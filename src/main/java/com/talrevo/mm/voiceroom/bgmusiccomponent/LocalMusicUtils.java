/*
 * Reads songs from the device's external audio store and formats their durations and sizes for
 * display. getMusicData turns each cursor row into a Song, keeps only files above 800,000 bytes,
 * and splits "Artist - Title" style file names into singer and title.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalMusicUtils {

    public static List<Song> getMusicData(Context context) {
        List<Song> songs = new ArrayList<>();
        // No selection or projection, so every column of every audio row is returned; IS_MUSIC is
        // used only as the sort order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.IS_MUSIC);
        // A null cursor yields an empty list rather than an exception.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.song = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            song.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            song.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            song.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            song.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            song.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            song.composer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER));

            // 1000 * 800 is 800,000 bytes, so a file must be strictly larger than that to be
            // listed.
            if (song.size > 1000 * 800) {
                if (song.song.contains("-")) {
                    // Only the first two parts are used: "Adele - Hello.mp3" gives singer "Adele"
                    // and song "Hello", while "A-B-C.mp3" gives singer "A" and song "B".
                    String[] str = song.song.split("-");
                    song.singer = str[0].trim();
                    String song_name = str[1].trim();
                    int j = song_name.lastIndexOf(".");
                    if (j != -1) {
                        song_name = song_name.substring(0, j);
                    }
                    song.song = song_name;
                }
                // Songs with the same title and singer get the same id, since the id is the int
                // hash of their joined text widened to long.
                song.musicId = (song.song + song.singer).hashCode();

                //过滤掉小于800kb的音乐文件(一般为系统提示音)
                songs.add(song);
            }


        }
        cursor.close();
        return songs;
    }

    /**
     * Converts milliseconds to m:ss, padding seconds to two digits; minutes are not wrapped into
     * hours, so 3,725,000 ms gives "62:05" and 65,000 ms gives "1:05".
     */
    public static String formatTime(int time) {
        int s = time / 1000;
        int min = s / 60;
        int sec = s % 60;
        if (sec < 10) {
            return min + ":0" + sec;
        } else {
            return min + ":" + sec;
        }
    }

    /**
     * Divides bytes by 1024 twice, e.g. 5,242,880 becomes "5.00mb"; Locale.ENGLISH keeps the
     * decimal point a dot on every device.
     */
    public static String formatSize(long size) {
        float mb = (float) size / 1024 / 1024;
        return String.format(Locale.ENGLISH, "%.2fmb", mb);
    }


    /**
     * One row of the audio store; song and singer may be rewritten from the file name.
     */
    public static class Song {
        //歌手
        public String singer;
        //歌名
        public String song;
        //歌曲在SD卡中的绝对路径
        public String path;
        //时长
        public int duration;
        //歌曲大小
        public long size;
        //专辑
        public String album;
        //作曲
        public String composer;


        /**
         * Derived from title plus singer in getMusicData, not read from the store.
         */
        public long musicId;

        @Override
        public String toString() {
            return "Song{" +
                    "singer='" + singer + '\'' +
                    ", song='" + song + '\'' +
                    ", path='" + path + '\'' +
                    ", duration=" + duration +
                    ", size=" + size +
                    ", album='" + album + '\'' +
                    ", composer='" + composer + '\'' +
                    '}';
        }
    }
}
