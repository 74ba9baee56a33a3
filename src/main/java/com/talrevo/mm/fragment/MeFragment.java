/*
 * Builds the "me" tab: a profile header above a column of menu rows, filled from the logged-in
 * user kept by UserInfoManager. onCreateView builds the layout in code, adding the header, then a
 * divider, then a wrapper of five MineMenuFactory rows, each opening an activity. onVisible reads
 * the user again each time the tab shows and fills the avatar, intro and nickname. A method
 * annotated for EventBus repaints the same views on the main thread when a query result for the
 * same uid arrives.
 */
package com.talrevo.mm.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.AppShareActivity;
import com.talrevo.mm.activity.GiftInfoActivity;
import com.talrevo.mm.activity.MyBalanceActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.NewSettingActivity;
import com.talrevo.mm.activity.SecurityCenterActivity;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.component.BottomMenuDialog;
import com.talrevo.mm.component.MineMenuFactory;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.util.PhotoUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends UmengBaseFragment {

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 101;
    private BottomMenuDialog dialog;


    /**
     * Attaches an empty Bundle, so getArguments returns a non-null bundle for this fragment.
     */
    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        // The header, divider and menu wrapper are appended to this container in the order they
        // are added below.
        ViewGroup root = contentView.findViewById(R.id.mine_root);
        View infoView = inflater.inflate(R.layout.view_mine_menu_info, root, false);
        // Tapping the header opens the profile screen for the logged-in user's id, passed under
        // the "uid_key" extra.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewProfileActivity.class);
                intent.putExtra("uid_key", UserInfoManager.getInstance().getLoginUserId());
                startActivity(intent);
            }
        });
        // Kept so onVisible and the event handler can load the avatar; both null-check it because
        // they may run before this view exists.
        avatarView = infoView.findViewById(R.id.mine_avatar);
        root.addView(infoView);
        root.addView(inflater.inflate(R.layout.view_mine_menu_divider, root, false));
        ViewGroup menuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, root, false);
        // Each row gets an icon, a label text and the activity it opens. The fifth row also takes
        // a text colour parsed from a hex string.
        menuWrapper.addView(MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_gift, "我的礼物", GiftInfoActivity.class));
        menuWrapper.addView(MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_account, "我的账户", MyBalanceActivity.class));
        menuWrapper.addView(MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_security, "安全中心", SecurityCenterActivity.class));
        menuWrapper.addView(MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_setting, "设置", NewSettingActivity.class));
        menuWrapper.addView(MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_share_activity, "邀请好友赢大奖~", Color.parseColor("#FFC62E"), AppShareActivity.class));
        root.addView(menuWrapper);
        return contentView;
    }

    private ImageView avatarView;
    /**
     * The user last drawn in the header; replaced by onVisible and by a matching query-result
     * event.
     */
    private User user;

    @Override
    public void onVisible() {
        super.onVisible();
        user = UserInfoManager.getInstance().getUser();
        if(user != null) {
            if (avatarView != null) {
                // Loads through the application instance rather than the fragment, with
                // default_img shown until the image arrives.
                Glide.with(VactorApplication.getInstance()).load(user.getAvatar())
                        .placeholder(R.drawable.default_img)
                        .into(avatarView);
            }

            TextView descTv = (TextView) contentView.findViewById(R.id.mine_intro);
            descTv.setText(user.getIntro());

            TextView nameTv = (TextView) contentView.findViewById(R.id.mine_name);
            nameTv.setText(user.getNick());
        }
    }

    /**
     * Overridden with an empty body and no super call, so the base class's handling of this hint
     * never runs for this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /**
     * Runs on the main thread because it touches views. A result with no user, or with a uid that
     * differs from the cached user's, is ignored. A match replaces the cached user and redraws the
     * avatar, intro and nickname as onVisible does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserInfoResult(Event.QueryUserInfoResultEvent event) {
        if (event.mUser != null && user.getUid() == event.mUser.getUid()) {
            user = event.mUser;

            if (avatarView != null) {
                Glide.with(VactorApplication.getInstance()).load(user.getAvatar())
                        .placeholder(R.drawable.default_img)
                        .into(avatarView);
            }

            TextView descTv = (TextView) contentView.findViewById(R.id.mine_intro);
            descTv.setText(user.getIntro());

            TextView nameTv = (TextView) contentView.findViewById(R.id.mine_name);
            nameTv.setText(user.getNick());
        }

    }

    private PhotoUtils photoUtils;

    @TargetApi(Build.VERSION_CODES.M)
    private void showPhotoDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new BottomMenuDialog(getContext());
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // check auth
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                        } else {
                            new AlertDialog.Builder(getContext()).setMessage("您需要在设置里打开相机权限。")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null)));
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                        }
                        return;
                    }
                }
                photoUtils.takePicture(MeFragment.this);
            }
        });
        dialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                photoUtils.selectPicture(getActivity());
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
                photoUtils.onActivityResult(getActivity(), requestCode, resultCode, data, 200);
                break;
        }
    }
    private Uri selectUri;
}
