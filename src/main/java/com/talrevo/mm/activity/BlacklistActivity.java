/*
 * Shows the blacklist screen. Its only code is onCreate, which inflates activity_blacklist and
 * turns the toolbar into a white-titled action bar with a custom back icon.
 */
package com.talrevo.mm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.talrevo.mm.R;

public class BlacklistActivity extends UmengBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        Toolbar toolbar = (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar() returns it
        // for the title and home settings below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.blacklist));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
    }
}
