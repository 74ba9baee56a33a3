/*
 * Builds the settings screen as a vertical list of menu rows appended one by one into a wrapper,
 * so rows appear in the order they are added. Two rows show phone numbers masked to their first
 * three and last four digits. The login phone comes from UserInfoManager once at creation. The
 * security phone is fetched from the server by requestSecurityNumber, whose callbacks update
 * secNumber, isHasSecNumber and the row label. The mic background row toggles a boolean kept in
 * CommonPref, and confirming the logout prompt leads to onOkBtnClick, which logs out and targets
 * HomeActivity.
 */
package com.talrevo.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.app.SystemInfoManager;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.component.MineMenuFactory;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.CommonPref;
import com.talrevo.mm.util.VersionUtil;

import java.io.IOException;

/**
 * 系统设置
 */
public class NewSettingActivity extends UmengBaseActivity {
    /**
     * Description text of the login phone row; it is set once in onCreate and not refreshed
     * afterwards.
     */
    private TextView loginTextView; //绑定手机号显示
    /**
     * Description text of the security phone row, written by both request callbacks, so it must be
     * assigned before requestSecurityNumber is first called.
     */
    private TextView secTextView;
    /**
     * Security number from the last successful response; null until one arrives, and passed as is
     * to the edit screen.
     */
    private String secNumber;
    /**
     * Whether the server reported a non-empty security number; sent to the edit screen under
     * key_for_is_edit.
     */
    private boolean isHasSecNumber = false;
    /**
     * In-memory copy of the stored mic background flag; the toggle reads it to decide which way to
     * flip.
     */
    private boolean micBackgroundShowStatus;
    /**
     * Created lazily by both preference helpers, so whichever of them runs first creates it.
     */
    private CommonPref mCommonPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The toolbar id comes from the picture library's R class, so the layout must use that
        // same id.
        Toolbar toolbar = (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.system_setting));
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup rootView = (ViewGroup) findViewById(R.id.setting_root);
        // Inflating with rootView as parent but without attaching gives the wrapper its layout
        // params from the root; it is then added explicitly.
        ViewGroup menuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, rootView, false);
        rootView.addView(menuWrapper);

        menuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.about,
                "黑名单", BlacklistActivity.class, false, R.color.select_color));
        View menuView = MineMenuFactory.newInstance(this, inflater, R.mipmap.mobile,
                "修改密保手机", BlacklistActivity.class, false, R.color.select_color);
        menuWrapper.addView(menuView);
        secTextView = menuView.findViewById(R.id.mine_item_desc);
        // Shows as unbound until requestSecurityNumber answers; the same request runs again in
        // onStart.
        secTextView.setText("未绑定");
        secTextView.setTextColor(Color.parseColor("#C800FF"));
        requestSecurityNumber();
        // A view holds a single click listener, so this one replaces any the factory may have set
        // and always opens the number editor with the current state.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewSettingActivity.this, EditNumberActivity.class);
                intent.putExtra("key_for_is_edit", isHasSecNumber);
                intent.putExtra("key_for_number", secNumber);
                startActivity(intent);
            }
        });

        View loginView = MineMenuFactory.newInstance(this, inflater, R.mipmap.mobile,
                "绑定登录手机", BindLoginPhoneActivity.class, false, R.color.select_color);
        menuWrapper.addView(loginView);
        loginTextView = loginView.findViewById(R.id.mine_item_desc);
        String phone = UserInfoManager.getInstance().getLoginPhone();
        String showPhone = "";
        if (UserInfoManager.getInstance().isHasBindLoginPhone()) {
            // Keeps characters 0 to 2 and everything from index 7 on, so an 11-digit number shows
            // as its first three digits, four stars and its last four.
            showPhone = phone.substring(0, 3) + "****" + phone.substring(7);
        } else {
            showPhone = "未绑定";
        }
        loginTextView.setText(showPhone);
        loginTextView.setTextColor(Color.parseColor("#C800FF"));
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once a login phone is bound, tapping this row does nothing.
                if (!UserInfoManager.getInstance().isHasBindLoginPhone()) {
                    Intent intent = new Intent(NewSettingActivity.this, BindLoginPhoneActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Which update row is built depends on VersionUtil.newVersion for the version held by
        // SystemInfoManager; the check is made once per creation.
        boolean isNew = VersionUtil.newVersion(this, SystemInfoManager.getInstance().newVersion);
        if (isNew) {
            menuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.update,
                    getString(R.string.check_update),
                    getString(R.string.new_version) + " : " + SystemInfoManager.getInstance().newVersion,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the download from SystemInfoManager's url and clears the
                            // row's version hint, so the hint does not stay after the tap.
                            ActivityUtil.startDownload(NewSettingActivity.this, SystemInfoManager.getInstance().url);
                            TextView tv = ((TextView) v.findViewById(R.id.mine_item_desc));
                            tv.setText("");
                        }
                    }, false));
        } else {
            menuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.update,
                    getString(R.string.check_update), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a known newer version, the tap runs a version check with the
                            // flag set to true.
                            VersionUtil.checkVersion(NewSettingActivity.this, true);
                        }
                    }, false));
        }
        menuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.about, "缓存管理",
                CacheManagerActivity.class, false, R.color.unselect_color));

        // Mic的用户背景设置
        micBackgroundShowStatus = getMicBackgroundShowStatus();
        // Inflated with no parent and then added to the wrapper; the check mark's visibility
        // mirrors the stored flag.
        View stateView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_user_mic_background_setting_view, null);
        menuWrapper.addView(stateView);
        final View checkStatus = stateView.findViewById(R.id.iv_mic_bg_use_state);
        if (micBackgroundShowStatus) {
            checkStatus.setVisibility(View.VISIBLE);
        } else {
            checkStatus.setVisibility(View.GONE);
        }
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, persists it and updates the check mark, so the screen and the
                // preference stay in step.
                if (micBackgroundShowStatus) {
                    setMicBackgroundShowStatus(false);
                    checkStatus.setVisibility(View.GONE);
                } else {
                    setMicBackgroundShowStatus(true);
                    checkStatus.setVisibility(View.VISIBLE);
                }
            }
        });

        //用户协议
        menuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.about,
                "协议条款",
                AppUserProtocolListActivity.class, false, R.color.unselect_color));
        menuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.about,
                "建议反馈",
                UserFeedbackListActivity.class, false, R.color.unselect_color));
        View menuView1 = (MineMenuFactory.newInstance(this, inflater, R.mipmap.update,
                "退出登录", "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only opens the base dialog; the actual logout happens in onOkBtnClick
                        // once it is confirmed.
                        showDialog("退出将收不到好友消息");
                    }
                }, false));
        // Styles the logout row's title in its own colour at 18dp so it stands apart from the
        // other rows.
        TextView tx = (TextView) menuView1.findViewById(R.id.mine_item_text);
        tx.setTextColor(Color.parseColor("#C90074"));
        tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        menuWrapper.addView(menuView1);

        // Attached directly, so the customer service block always ends the list after the logout
        // row.
        inflater.inflate(R.layout.layout_customer_service, menuWrapper, true);
    }

    /**
     * Updates the field and the preference together; the key must match the one read in
     * getMicBackgroundShowStatus.
     */
    private void setMicBackgroundShowStatus(boolean open) {
        micBackgroundShowStatus = open;
        if (null == mCommonPref) mCommonPref = CommonPref.instance(getApplicationContext());
        mCommonPref.putBoolean("MIC_BACKGROUND_SHOW_STATUS", open);
    }

    private boolean getMicBackgroundShowStatus() {
        if (null == mCommonPref) mCommonPref = CommonPref.instance(getApplicationContext());
        // Defaults to true, so the background shows until the user turns it off.
        return mCommonPref.getBoolean("MIC_BACKGROUND_SHOW_STATUS", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so a number changed on another screen shows
        // on return; on first launch it follows the call made in onCreate.
        requestSecurityNumber();
    }

    //请求密保手机
    private void requestSecurityNumber() {
        // Both callbacks write the row label and isHasSecNumber, so the edit screen always
        // receives the state from the latest answer.
        RoomService.request("user/getMySecMobile", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.i("bglbgl", e.toString());
                // A failed request is shown as unbound rather than keeping the old label.
                secTextView.setText("未绑定");
                isHasSecNumber = false;
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.i("NewSettingActivity", response.toJSONString());
                // Only code 200 with a non-empty data.userMobile counts as bound; any other code
                // or an empty number resets the row to unbound.
                if (response.getInteger("code") == 200) {
                    Log.i("NewSettingActivity", "has");
                    JSONObject object = response.getJSONObject("data");
                    secNumber = object.getString("userMobile");
                    if (!TextUtils.isEmpty(secNumber)) {
                        isHasSecNumber = true;
                        // Masked by the same rule as the login phone: first three characters, four
                        // stars, then everything from index 7.
                        secTextView.setText(secNumber.substring(0, 3) + "****" + secNumber.substring(7));
                    } else {
                        secTextView.setText("未绑定");
                        isHasSecNumber = false;
                    }
                } else {
                    secTextView.setText("未绑定");
                    isHasSecNumber = false;
                }
            }
        });
    }

    @Override
    public void onOkBtnClick() {
        // Reached from the base dialog's confirm button; the bundle tells ActivityUtil.logout
        // where to go next, HomeActivity on page 0, with type 3 passed through.
        super.onOkBtnClick();
        Bundle args = new Bundle();
        args.putInt("type", 3);
        args.putSerializable("class", HomeActivity.class);
        args.putInt("page", 0);
        ActivityUtil.logout(this, args);
    }
}
