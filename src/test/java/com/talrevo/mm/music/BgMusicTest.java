/*
 * Robolectric tests that drive the voice room's background music through its screens. They cover
 * the music page opened from a room's "more" panel, the server's hot list and its search,
 * downloading a song into the local list, and picking device songs from the media store. They also
 * cover play, pause, next and play modes, stopping music when the user leaves a seat, and deleting
 * a song. setUp registers DeviceMedia under the media store's authority and free storage before
 * each test, and openMusicPage keeps its room in roomScreen so one test can return to it. The
 * singletons BgMusicCore, AgoraChannelCore and VoiceRoomCore are both driven and asserted on;
 * tearDown, await, signIn, enterRoom, open, openStarted, controllerOf, ownerInRoom and dialogView
 * come from the RoomTests static import.
 */
package com.talrevo.mm.music;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.core.agora.channel.AgoraChannelCore;
import com.talrevo.mm.core.room.BgMusicCore;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.core.room.bean.MusicPlayMode;
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo;
import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicState;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.bgmusiccomponent.CurrentPlayMusicControlPanel;
import com.talrevo.mm.voiceroom.bgmusiccomponent.VoiceRoomBgMusicSelectActivity;
import com.talrevo.mm.voiceroom.bgmusiccomponent.VoiceRoomUploadLocalMusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static com.talrevo.mm.AppTestSupport.text;
import static com.talrevo.mm.AppTestSupport.call;
import static com.talrevo.mm.AppTestSupport.tappable;
import static com.talrevo.mm.room.RoomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's background music, from the room's "more" panel, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BgMusicTest {

    /**
     * Room activity opened by the latest openMusicPage call; playPauseNextByModeAndStop resumes it
     * after closing the music page, and it stays null in tests that never call openMusicPage.
     */
    private NewVoiceRoomActivity roomScreen;

    @Before
    public void setUp() {
        // Starts each test signed out, so every test signs in its own mobile number.
        AppTestSupport.signOut();
        AppTestSupport.bindDownloaderService();
        // setupContentProvider runs in every setUp, so each test gets a new DeviceMedia whose rows
        // start empty; the app's media queries and deviceSong's inserts both reach that instance.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // the device's storage has room for songs (1 GB free)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 18, 1 << 18);
    }

    @After
    public void leave() {
        tearDown();
    }

    @Test
    public void browseTheHotListAndDownloadASongIntoMyList() {
        VoiceRoomBgMusicSelectActivity music = openMusicPage("13800011001");
        // Waiting for the empty view means the local list has finished its first load before the
        // tab switches.
        await(() -> music.findViewById(R.id.local_music_empty_view).getVisibility() == View.VISIBLE);
        TabLayout tabs = music.findViewById(R.id.tab_layout);
        assertEquals("热门曲库", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        RecyclerView hot = music.findViewById(R.id.hot_music_list);
        // The hot list loads asynchronously, so the adapter may still be null; the test waits for
        // it and for all four songs.
        await(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 4);
        View row = row(hot, 0);
        assertEquals("标准音 A4", text(row, R.id.tv_bg_music_title));
        assertEquals("0.24mb-测试音", text(row, R.id.tv_bg_music_size_author));
        assertEquals("上传人:冲鸭音乐", text(row, R.id.tv_bg_music_upload_user_name));

        // with the device's storage full the download fails, and the song is offered again
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Zero free and zero available blocks leave no room for the download.
        ShadowStatFs.registerStats(storage, 1 << 20, 0, 0);
        AppTestSupport.click(row.findViewById(R.id.iv_button_download));
        // The failed download puts the download button back on the same row, and the progress
        // frame is hidden again.
        await(() -> row.findViewById(R.id.iv_button_download).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.fl_music_downloading).getVisibility());
        // Restores the free space registered in setUp so that the second attempt can succeed.
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 18, 1 << 18);

        AppTestSupport.click(row.findViewById(R.id.iv_button_download));
        // The progress frame shows right after the click, before any bytes arrive.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fl_music_downloading).getVisibility());
        // The play button replaces the progress frame once the download completes.
        await(() -> row.findViewById(R.id.fl_button_play).getVisibility() == View.VISIBLE);
        tabs.getTabAt(0).select();
        RecyclerView local = music.findViewById(R.id.local_music_list);
        // The downloaded song shows up in the local tab without a reload, and row(local, 0) must
        // also be laid out before its text is read.
        await(() -> local.getAdapter().getItemCount() == 1 && row(local, 0) != null);
        assertEquals("标准音 A4", text(row(local, 0), R.id.tv_bg_music_title));
        assertEquals(View.GONE, music.findViewById(R.id.local_music_empty_view).getVisibility());
        // The file's length has to equal the full 256044 bytes, which confirms that the whole song
        // was written.
        File file = new File(BgMusicCore.INSTANCE.getLocalMusicList(false).get(0).musicFilePath);
        assertEquals(256044, file.length());
    }

    @Test
    public void searchMusicOnTheServer() {
        VoiceRoomBgMusicSelectActivity music = openMusicPage("13800011011");
        ((TabLayout) music.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView hot = music.findViewById(R.id.hot_music_list);
        await(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 4);
        EditText search = music.findViewById(R.id.et_hot_music_search_content);
        // Setting the text is enough to run the search; the results replace the hot list in the
        // same RecyclerView.
        search.setText("中央");
        await(() -> hot.getAdapter().getItemCount() == 1 && row(hot, 0) != null);
        assertEquals("中央 C", text(row(hot, 0), R.id.tv_bg_music_title));
        search.setText("没有这首歌");
        // A search with no result shows its own empty view and hides the swipe layout that holds
        // the list.
        await(() -> music.findViewById(R.id.hot_music_search_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, music.findViewById(R.id.swipe_layout).getVisibility());
        // an empty keyword is no search: the hot list comes back
        search.setText("");
        await(() -> hot.getAdapter().getItemCount() == 4 && hot.getVisibility() == View.VISIBLE
                && music.findViewById(R.id.hot_music_search_empty_view).getVisibility() == View.GONE);
    }

    @Test
    public void findADeviceSongByTypingAndAddItToMyList() throws Exception {
        // Sizes matter: deviceSong flags a file as music only above 100_000 bytes, so the
        // 20_000-byte ogg is left out and the list expects 2.
        deviceSong("周杰伦 - 晴天.mp3", 900_000);
        deviceSong("陈奕迅 - 十年.mp3", 1_200_000);
        deviceSong("提示音.ogg", 20_000);
        VoiceRoomBgMusicSelectActivity music = openMusicPage("13800011021");
        // the page's own list has loaded (it rebuilds the shared search index when it does)
        await(() -> music.findViewById(R.id.local_music_empty_view).getVisibility() == View.VISIBLE);
        // The more button opens a popup window, and clicking its content view starts the upload
        // page from the music page.
        AppTestSupport.click(music.findViewById(R.id.iv_more_button));
        AppTestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        VoiceRoomUploadLocalMusicActivity upload = openStarted(music, VoiceRoomUploadLocalMusicActivity.class);
        RecyclerView songs = upload.findViewById(R.id.local_music_list);
        // the short file is a system sound, not a song
        await(() -> songs.getAdapter().getItemCount() == 2);
        EditText search = upload.findViewById(R.id.et_local_music_search_content);
        // The result is the 周杰伦 file: its artist comes from the file name, because the ARTIST
        // column is "<unknown>".
        search.setText("955"); // z-j-l on the keypad
        await(() -> songs.getAdapter().getItemCount() == 1 && row(songs, 0) != null);
        assertEquals("晴天", text(row(songs, 0), R.id.tv_bg_music_title));
        // The file name is split at " - " into author and title, with the extension dropped; the
        // album column's "<unknown>" follows the author.
        assertEquals("周杰伦 - <unknown>", text(row(songs, 0), R.id.tv_bg_music_author_album));
        // A keypad string that matches nothing shows the search empty view.
        search.setText("000");
        await(() -> upload.findViewById(R.id.local_music_search_empty_view).getVisibility() == View.VISIBLE);
        search.setText("十年");
        await(() -> songs.getAdapter().getItemCount() == 1 && row(songs, 0) != null);

        // Tapping a device song adds it to the local list at once and confirms with a toast; the
        // music page underneath shows it as well.
        AppTestSupport.click(row(songs, 0));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        RecyclerView mine = music.findViewById(R.id.local_music_list);
        await(() -> mine.getAdapter().getItemCount() == 1 && row(mine, 0) != null);
        assertEquals("十年", text(row(mine, 0), R.id.tv_bg_music_title));
        // 1_200_000 bytes / 1048576 ≈ 1.14, hence "1.14mb"; the author again comes from the file
        // name.
        assertEquals("1.14mb-陈奕迅", text(row(mine, 0), R.id.tv_bg_music_size_author));
    }

    @Test
    public void playPauseNextByModeAndStop() throws Exception {
        VoiceRoomBgMusicSelectActivity music = openMusicPage("13800011031");
        // Fixes the mode before the test, so the two mode clicks later go from DEFAULT to 随机播放 and
        // then to 单曲循环.
        BgMusicCore.INSTANCE.setMusicPlayMode(MusicPlayMode.DEFAULT);
        saveSong(1, "第一首", deviceSong("a.mp3", 900_000));
        String second = deviceSong("b.mp3", 900_000);
        ShadowMediaMetadataRetriever.addMetadata(second, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        saveSong(2, "第二首", second);
        RecyclerView mine = music.findViewById(R.id.local_music_list);
        await(() -> mine.getAdapter().getItemCount() == 2 && row(mine, 1) != null);
        // the list is newest first
        AppTestSupport.click(row(mine, 1).findViewById(R.id.fl_button_play));
        // saveSong makes id 2 newer than id 1, so row 1 is 第一首.
        CurrentPlayMusicControlPanel current = music.findViewById(R.id.current_play_music_control_panel);
        // Mixing starts asynchronously; the control panel on the music page becomes visible only
        // once a song is playing.
        await(() -> AgoraChannelCore.INSTANCE.isStartAudioMixing() && current.getVisibility() == View.VISIBLE);
        assertEquals("第一首", text(current, R.id.tv_play_music_name));
        // The same button toggles: the first click pauses mixing, the second resumes it.
        AppTestSupport.click(current.findViewById(R.id.iv_music_play_button));
        assertTrue(AgoraChannelCore.INSTANCE.isPauseAudioMixing());
        AppTestSupport.click(current.findViewById(R.id.iv_music_play_button));
        assertFalse(AgoraChannelCore.INSTANCE.isPauseAudioMixing());

        // back in the room: its panel plays on
        music.finish();
        // Pausing and resuming the room runs its lifecycle, so it refreshes its own music panel
        // for the song still playing.
        NewVoiceRoomActivity room = (NewVoiceRoomActivity) controllerOf(roomScreen).pause().resume().get();
        View panel = room.findViewById(R.id.bg_music_play_control);
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("第一首", text(panel, R.id.tv_playing_music_name));
        AppTestSupport.click(panel.findViewById(R.id.iv_music_play_status));
        assertTrue(AgoraChannelCore.INSTANCE.isPauseAudioMixing());
        View volume = panel.findViewById(R.id.music_playing_volume_seekbar);
        // A down and up at x = 0 move the volume seek bar to its minimum, which the test expects
        // as mixing volume 0.
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 5, 0));
        assertEquals(0, AgoraChannelCore.INSTANCE.getCurrentAudioMixingVolume());
        // in list order the next song, which plays to its end: then the one after it
        AppTestSupport.click(panel.findViewById(R.id.iv_play_next_music));
        await(() -> "第二首".equals(text(panel, R.id.tv_playing_music_name)) && !AgoraChannelCore.INSTANCE.isPauseAudioMixing());
        // 第二首 lasts 1000 ms; when it ends, playback wraps back to 第一首.
        await(() -> "第一首".equals(text(panel, R.id.tv_playing_music_name)));

        // the music page from the panel: play one song over and over
        AppTestSupport.click(panel.findViewById(R.id.iv_goto_music_page));
        // The panel's button opens the music page again from the room.
        VoiceRoomBgMusicSelectActivity again = openStarted(room, VoiceRoomBgMusicSelectActivity.class);
        View mode = again.findViewById(R.id.iv_music_play_mode);
        AppTestSupport.click(mode);
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        AppTestSupport.click(mode);
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        again.finish();
        // Pauses first, so the next assert shows that next in single-loop mode resumes playback
        // while keeping 第一首.
        AppTestSupport.click(panel.findViewById(R.id.iv_music_play_status));
        AppTestSupport.click(panel.findViewById(R.id.iv_play_next_music));
        assertFalse(AgoraChannelCore.INSTANCE.isPauseAudioMixing());
        assertEquals("第一首", BgMusicCore.INSTANCE.getCurrentPlayingMusicInfo().musicName);

        // Close stops mixing, hides the panel and clears the current song.
        AppTestSupport.click(panel.findViewById(R.id.iv_button_close_music));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(AgoraChannelCore.INSTANCE.isStartAudioMixing());
        assertEquals(null, BgMusicCore.INSTANCE.getCurrentPlayingMusicInfo());
    }

    /** A guest plays a song while on a seat; leaving the seat (its own 下座) stops the song. */
    @Test
    public void leavingMySeatStopsMyMusic() throws Exception {
        // Another user owns the room; the signed-in guest enters it next.
        JSONObject owner = ownerInRoom("13800011052", "麦上听歌");
        signIn("13800011051", true);
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), owner.getString("roomId"));
        RecyclerView seats = room.findViewById(R.id.voice_room_seat_list);
        // The room shows 8 seats; the guest takes seat 0 by tapping it.
        await(() -> seats.getChildCount() == 8);
        seats.getChildAt(0).performClick();
        await(VoiceRoomCore.INSTANCE::isMyInSeat);
        // Starts the song directly through BgMusicCore once the guest is seated, with a file from
        // deviceSong.
        BgMusicCore.INSTANCE.playMusic(new VoiceRoomBgMusicInfo(9, "麦上的歌", "0.86mb", "我", "我", 0, 0,
                deviceSong("d.mp3", 900_000), "", VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY));
        assertTrue(AgoraChannelCore.INSTANCE.isStartAudioMixing());
        // Tapping one's own seat opens UserSelfManagerDialog, and its 下座 entry leaves the seat.
        seats.getChildAt(0).performClick();
        tappable(dialogView(room, "UserSelfManagerDialog"), "下座").performClick();
        await(() -> !VoiceRoomCore.INSTANCE.isMyInSeat());
        // Leaving the seat clears the current song and stops mixing.
        assertEquals(null, BgMusicCore.INSTANCE.getCurrentPlayingMusicInfo());
        assertFalse(AgoraChannelCore.INSTANCE.isStartAudioMixing());
    }

    @Test
    public void deleteALocalSong() throws Exception {
        VoiceRoomBgMusicSelectActivity music = openMusicPage("13800011041");
        saveSong(7, "要删的歌", deviceSong("c.mp3", 900_000));
        RecyclerView mine = music.findViewById(R.id.local_music_list);
        await(() -> mine.getAdapter().getItemCount() == 1 && row(mine, 0) != null);
        // A long press asks for confirmation in an AlertDialog; the positive button deletes the
        // song.
        row(mine, 0).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除本地音乐么？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        AppTestSupport.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // the list read again from the database is empty
        await(() -> music.findViewById(R.id.local_music_empty_view).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    private static View row(RecyclerView list, int position) {
        // The holder is null while that position is not laid out, so callers wait for a non-null
        // row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A song file on the device, listed by the device's media store as the media scanner does. */
    private static String deviceSong(String name, int size) throws IOException {
        // The file goes in the app's music directory on external storage.
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size with zero bytes; the size and the media row are
            // what the tests use.
            out.setLength(size);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
        row.put(MediaStore.Audio.Media.ALBUM, "<unknown>");
        row.put(MediaStore.Audio.Media.COMPOSER, (String) null);
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.DURATION, 215_000);
        row.put(MediaStore.Audio.Media.SIZE, size);
        // Files up to 100_000 bytes are flagged as non-music, like system sounds.
        row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, size > 100_000 ? 1 : 0);
        // The insert reaches DeviceMedia through the authority registered in setUp.
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /** A song in my local list, as the app keeps one it has added. */
    private static void saveSong(long id, String name, String path) {
        // Adding the id to the time makes a higher id newer, so it sorts first in the newest-first
        // list.
        long now = System.currentTimeMillis() + id;
        BgMusicCore.INSTANCE.saveMusic(new VoiceRoomBgMusicInfo(id, name, "0.86mb", "我", "我", now, now, path, "",
                VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY));
    }

    /** The device's media store: the rows inserted, all columns, for the audio files' address. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Rows in insert order; query returns every one of them whatever uri, projection,
         * selection or order it is given.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A fixed set of columns; it matches the columns that deviceSong fills.
            String[] columns = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.AudioColumns.IS_MUSIC};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column missing from a row reads as null, like COMPOSER.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the row's 1-based position in rows.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs in, makes a room of one's own, enters it and opens the music page from the room's "more" panel. */
    private VoiceRoomBgMusicSelectActivity openMusicPage(String mobile) {
        // Each test passes its own mobile number.
        signIn(mobile, false);
        // Creates the room on the server and takes its id from the response's data.room.roomId.
        String roomId = call(cb -> RoomService.createRoom("音乐房", "听歌", 1, cb))
                .getJSONObject("data").getJSONObject("room").getString("roomId");
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), roomId);
        // Kept so playPauseNextByModeAndStop can resume this room later.
        roomScreen = room;
        // The more button is used only after the room is joined and the button is clickable.
        await(() -> VoiceRoomCore.INSTANCE.isJoinRoom() && room.findViewById(R.id.iv_button_more_func).isClickable());
        AppTestSupport.click(room.findViewById(R.id.iv_button_more_func));
        RecyclerView funcs = room.findViewById(R.id.func_recycler_list);
        // The function list fills asynchronously after the panel opens.
        await(() -> funcs.getChildCount() > 0);
        // tappable finds the entry labelled 音乐 in the function list; it opens the music page.
        AppTestSupport.click(tappable(funcs, "音乐"));
        return openStarted(room, VoiceRoomBgMusicSelectActivity.class);
    }
}
