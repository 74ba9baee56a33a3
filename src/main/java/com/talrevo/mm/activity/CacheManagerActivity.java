/*
 * Builds a cache settings screen with two rows, one for general cache and one for music cache,
 * each showing its current size and clearing that storage on tap. onCreate measures the folders
 * once with DataCleanUtil and formats the totals. It then hands each size string and a click
 * listener to MineMenuFactory, which creates the row added to a wrapper inside setting_root. The
 * click handlers capture the same File and path values used for measuring, so a row deletes the
 * folders whose size it reported.
 */
package com.talrevo.mm.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrevo.mm.R;
import com.talrevo.mm.component.MineMenuFactory;
import com.talrevo.mm.util.DataCleanUtil;

import java.io.File;

public class CacheManagerActivity extends UmengBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_setting layout and fills its setting_root container with rows at
        // runtime.
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("缓存管理");
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup root = (ViewGroup) findViewById(R.id.setting_root);
        final ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, root, false);
        root.addView(wrapper);
        // Music cache lives in a vactor subfolder of the app's external Music directory. These
        // values are final because the click listeners below capture them.
        final String musicPath = getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/vactor";
        final File downPath = getExternalFilesDir("Download");
        final File cachePath = getExternalCacheDir();
        final File logPath = getExternalFilesDir("tnetlogs");
        File musicPathFile = new File(musicPath);
        long cacheSize = 0;
        long musicSize = 0;
        // The general size is the sum of Download, the external cache dir and tnetlogs. If one
        // measurement throws, the sum stops there: a failure on cachePath leaves only the Download
        // size.
        try {
            cacheSize = DataCleanUtil.getFolderSize(downPath);
            cacheSize += DataCleanUtil.getFolderSize(cachePath);
            cacheSize += DataCleanUtil.getFolderSize(logPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The music folder is measured in its own try, so a failure on the general folders does
        // not stop the music size from showing, and the reverse also holds.
        try {
            musicSize = DataCleanUtil.getFolderSize(musicPathFile);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String cacheSizeStr = DataCleanUtil.getFormatSize(cacheSize);
        String musicSizeStr = DataCleanUtil.getFormatSize(musicSize);
        wrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.update, "清除缓存", cacheSizeStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = ProgressDialog.show(CacheManagerActivity.this, "", CacheManagerActivity.this.getString(R.string.common_submit_data_tips), true);
                // Deletion runs synchronously inside the click handler, so the progress dialog is
                // dismissed only after all three locations are cleared.
                DataCleanUtil.deleteFolderFile(downPath.getPath(), false);
                DataCleanUtil.deleteFolderFile(logPath.getPath(), false);
                DataCleanUtil.cleanExternalCache(CacheManagerActivity.this);
                dialog.dismiss();
                ((TextView) v.findViewById(R.id.mine_item_desc)).setText("");
                Toast.makeText(CacheManagerActivity.this, CacheManagerActivity.this.getString(R.string.cache_cleared), 0).show();
            }
        }, false));
        wrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.update, "清除音乐缓存", musicSizeStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = ProgressDialog.show(CacheManagerActivity.this, "", CacheManagerActivity.this.getString(R.string.common_submit_data_tips), true);
                // Only the vactor folder is removed here; the general cache row handles the other
                // locations.
                DataCleanUtil.deleteFolderFile(musicPath, false);
                dialog.dismiss();
                ((TextView) v.findViewById(R.id.mine_item_desc)).setText("");
                Toast.makeText(CacheManagerActivity.this, CacheManagerActivity.this.getString(R.string.cache_cleared), 0).show();
            }
        }, false));
    }
}
