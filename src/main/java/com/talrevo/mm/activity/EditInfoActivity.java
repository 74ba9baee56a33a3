/*
 * Collects a user's avatar, nickname and birthday and checks them before submitting. Tapping the
 * avatar opens a bottom menu for gallery or camera, and PhotoUtils does the picking;
 * onActivityResult forwards its result. The chosen Uri is then uploaded with UserService, and the
 * returned picId is stored in picID. onSelectAge writes the picked birthday into ageTv, and commit
 * checks picID, ageTv and nickEdit in that order before running saveUserInfo and settingAvatar
 * inside an RxJava Observable. Views and click handlers are wired by EditInfoActivity_ViewBinding,
 * so bound fields are usable only after ButterKnife.bind.
 */
package com.talrevo.mm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talrevo.mm.R;
import com.talrevo.mm.component.BottomMenuDialog;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.UserService;
import com.talrevo.mm.util.PhotoUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditInfoActivity extends UmengBaseActivity implements PhotoUtils.OnPhotoResultListener {
    @BindView(2131296305)
    public ImageView avatar;
    @BindView(R.id.commit)
    public TextView commit;
    private BottomMenuDialog dialog;
    @BindView(R.id.nick_edit)
    public EditText nickEdit;
    private PhotoUtils photoUtils;
    @BindView(R.id.age_edit)
    public TextView ageTv;
    /**
     * Stays 0 until an upload succeeds; commit treats 0 as no avatar chosen.
     */
    private int picID = 0;
    private int sexInt = 0;
    /**
     * Request code passed to requestPermissions for the camera permission.
     */
    int REQUEST_CODE_ASK_PERMISSIONS = 101;
    /**
     * saveUserInfo fills this with the nickname, sexInt and the birthday text, in that order.
     */
    private String SAVE_INFO = "user/userEdit?nick=%s&sex=%d&birthday=%s";
    private String SAVE_AVATAR = "user/uploadAvatar?picId=%d";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info_layout);
        // Must run after setContentView, since binding looks the views up in the inflated layout,
        // and before nickEdit is used below.
        ButterKnife.bind(this);
        this.photoUtils = new PhotoUtils(this);
        this.nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text over 16 characters is cut to its first 16; pasting 20 characters keeps 16
                // and moves the cursor to the end. setText fires this watcher again, but a length
                // of 16 fails the check, so it does not recurse further.
                if (s.toString().length() > 16) {
                    Toast.makeText(EditInfoActivity.this, "昵称不能超过16个字符哦~", 1).show();
                    EditInfoActivity.this.nickEdit.setText(s.toString().substring(0, 16));
                    EditInfoActivity.this.nickEdit.setSelection(EditInfoActivity.this.nickEdit.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });
    }

    @OnClick({R.id.iv_close})
    void close() {
        finish();
    }

    @OnClick({2131296305})
    void addAlbumClick() {
        showPhotoDialog();
    }

    private void showPhotoDialog() {
        // Any menu still on screen is dismissed first, so repeated taps do not stack dialogs.
        BottomMenuDialog bottomMenuDialog = this.dialog;
        if (bottomMenuDialog != null && bottomMenuDialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = new BottomMenuDialog(this);
        // The confirm button starts PhotoUtils.selectPicture, and the middle button goes through
        // takePhoto, which checks the camera permission first.
        this.dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditInfoActivity.this.photoUtils.selectPicture(EditInfoActivity.this);
            }
        });
        this.dialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditInfoActivity.this.takePhoto();
            }
        });
        this.dialog.show();
    }

    private void takePhoto() {
        // Runtime camera permission exists from API 23. A result other than 0 (PERMISSION_GRANTED)
        // means it is missing, and below API 23 the picture is taken directly.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.CAMERA") != 0) {
            // When Android says a rationale should be shown, the request is made at once.
            // Otherwise a dialog asks the user to enable the permission in settings, and its
            // confirm button opens the app's settings page. takePicture is reached here only when the permission is
            // already held at tap time.
            if (shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                requestPermissions(new String[]{"android.permission.CAMERA"}, this.REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                new AlertDialog.Builder(this).setMessage("您需要在设置里打开相机权限。").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                    }
                }).setNegativeButton("取消", null).create().show();
            }
        } else {
            this.photoUtils.takePicture(this);
        }
    }

    @OnClick({R.id.pop_layout})
    void onSelectAge() {
        View view = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        final DatePicker dp = (DatePicker) view.findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the picker opens on
        // today's date.
        dp.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
        new AlertDialog.Builder(this).setView(view).setTitle("编辑生日").setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(1, dp.getYear());
                // DatePicker and Calendar both count months from 0, so the month is copied without
                // any offset.
                calendar2.set(2, dp.getMonth());
                calendar2.set(5, dp.getDayOfMonth());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // This yyyy-MM-dd text in ageTv is what saveUserInfo sends as the birthday.
                EditInfoActivity.this.ageTv.setText(sdf.format(calendar2.getTime()));
            }
        }).show();
    }

    @OnClick({R.id.commit})
    void commit() {
        // Only the first failing check is reported, in the order avatar, birthday, nickname. Toast
        // duration 0 is LENGTH_SHORT.
        if (this.picID == 0) {
            Toast.makeText(this, "请设定头像", 0).show();
        } else if (this.ageTv.getText().length() == 0) {
            Toast.makeText(this, "请选择出生时间", 0).show();
        } else if (this.nickEdit.getText().length() == 0) {
            Toast.makeText(this, "请填写昵称", 0).show();
        } else {
            showLoadingProcess();
            // The save work runs in the Observable's subscribe callback, with saveUserInfo before
            // settingAvatar; its completion hides the progress again.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    EditInfoActivity.this.saveUserInfo();
                    EditInfoActivity.this.settingAvatar();
                    e.onComplete();
                }
            }).observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Boolean value) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    EditInfoActivity.this.hideLoadingProcess();
                }
            });
        }
    }

    private void saveUserInfo() {
        // With nick abc and sexInt 0 this gives user/userEdit?nick=abc&sex=0&birthday= followed by
        // the ageTv text, which is then written to the log.
        String param = String.format(this.SAVE_INFO, Uri.encode(this.nickEdit.getText().toString()), Integer.valueOf(this.sexInt), this.ageTv.getText());
        Log.i("editInfo", "saveUserInfo  param:" + param);
    }

    private void settingAvatar() {
        String param = String.format(this.SAVE_AVATAR, Integer.valueOf(this.picID));
        Log.i("editInfo", "settingAvatar  param:" + param);
    }

    private void uploadPhoto(final Uri uri) {
        showLoadingProcess();
        // Upload happens only for a non-null Uri with a non-empty path.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            UserService.uploadPicture(uri, new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    hideLoadingProcess();
                    Toast.makeText(EditInfoActivity.this, getString(R.string.upload_photo) + getString(R.string.failure), 0).show();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    hideLoadingProcess();
                    Log.i("editInfo", "onSuccess:" + result.toJSONString());
                    // On code 200, data.picId becomes picID, which lets commit pass its first
                    // check. The avatar then shows the local Uri rather than the returned url.
                    if (result.getIntValue("code") == 200) {
                        result.getJSONObject("data").getString("url");
                        int picId = result.getJSONObject("data").getInteger("picId").intValue();
                        EditInfoActivity.this.picID = picId;
                        Glide.with(EditInfoActivity.this).load(uri).into(EditInfoActivity.this.avatar);
                        return;
                    }
                    // Any other code shows the server's desc text as a short toast.
                    String str = result.getString("desc");
                    Toast.makeText(EditInfoActivity.this, str, 0).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 is forwarded to PhotoUtils, together with the value 200.
        if (requestCode == 4) {
            this.photoUtils.onActivityResult(this, requestCode, resultCode, data, 200);
        }
    }

    @Override
    public void onPhotoResult(Uri uri) {
        uploadPhoto(uri);
    }

    @Override
    public void onPhotoCancel() {
    }
}
