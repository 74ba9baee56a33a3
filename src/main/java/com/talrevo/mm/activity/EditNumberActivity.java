/*
 * Runs a two-mode screen for the account's security phone number. In edit mode the user first
 * confirms the current number with an SMS code (step 1) and then enters and confirms a new number
 * (step 2). In bind mode only the second form is shown. onCreate reads the mode and the current
 * number from the intent and picks a layout through switchToMode. The step field decides what back
 * navigation does. A successful code request starts a 60-second countdown held in the shared
 * disposable, and commit stores the confirmed number in UserInfoManager.
 */
package com.talrevo.mm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.util.InputUtil;
import com.talrevo.mm.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class EditNumberActivity extends UmengBaseActivity {


    /**
     * Intent extra keys: the caller passes a boolean for edit mode and the current number as a
     * string.
     */
    public static final String KEY_FOR_IS_EDIT = "key_for_is_edit";
    public static final String KEY_FOR_NUMBER = "key_for_number";

    /**
     * Overwritten in onCreate from the intent before any other method reads it.
     */
    private boolean isEditMode = true;

    /**
     * 1 while the current-number form is shown and 2 once the new-number form is shown. Only
     * switchToSpecialStep changes it, and back handling reads it only in edit mode.
     */
    private int step = 1;
    /**
     * The current number in edit mode; after a successful edit-mode commit it is replaced by the
     * new number.
     */
    private String number = "";

    @BindView(R.id.edit_layout)
    public View editLayout;
    @BindView(R.id.bind_layout)
    public View bindLayout;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.getcode_btn)
    public TextView getCodeForEdit;
    @BindView(R.id.getcode_btn_for_bind)
    public TextView getCodeForBind;

    @BindView(R.id.phone_bind)
    public TextView phoneBind;
    @BindView(R.id.code_bind)
    public TextView codeBind;

    @BindView(R.id.phone_edit)
    public TextView phoneEdit;
    @BindView(R.id.code_edit)
    public TextView codeEdit;

    /**
     * The running countdown subscription. It is kept so that a new countdown or onDestroy can
     * cancel it.
     */
    private Disposable disposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);

        ButterKnife.bind(this, this);

        setSupportActionBar(toolbar);

        // The default is false, so a caller that passes no extra gets bind mode.
        isEditMode = getIntent().getBooleanExtra(KEY_FOR_IS_EDIT, false);
        number = getIntent().getStringExtra(KEY_FOR_NUMBER);

        // Edit mode needs a known number. For example, if the extra is true but no number was
        // passed, the screen falls back to bind mode, so switchToMode never masks an empty number.
        if (TextUtils.isEmpty(number) || !isEditMode) {
            isEditMode = false;
        }

        switchToMode(isEditMode);


        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Same rule as onBackPressed: in edit-mode step 2 this returns to step 1 instead of
        // closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    if (step == 1) {
                        finish();
                    } else {
                        switchToSpecialStep(1);
                    }
                } else {
                    finish();
                }
            }
        });


    }

    /**
     * The parameter shadows the field. In edit mode the number is shown masked: its first three
     * characters, then "****", then everything from index 7. For example, 13812345678 becomes
     * "138****5678".
     */
    private void switchToMode(boolean isEditMode) {

        if (isEditMode) {
            getSupportActionBar().setTitle("修改密保手机");
            editLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            phoneEdit.setText("手机号 " + number.substring(0, 3) + "****" + number.substring(7));
        } else {
            getSupportActionBar().setTitle("绑定手机");
            editLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches between the two edit-mode forms. Going back to step 1 clears the typed code and
     * restores the get-code button's text and enabled state. Step 2 reuses the bind layout and its
     * title.
     */
    private void switchToSpecialStep(int step) {
        if (step == 1) {
            this.step = 1;
            getSupportActionBar().setTitle("修改密保手机");
            editLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            codeEdit.setText("");
            getCodeForEdit.setText(getString(R.string.get_code));
            getCodeForEdit.setEnabled(true);
        } else {
            this.step = 2;
            getSupportActionBar().setTitle("绑定手机");
            editLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends a code to the stored current number, not to any typed input. The button is disabled
     * first so that repeated taps cannot send again while the request is pending. Each failure
     * path re-enables it, and on success the countdown re-enables it when it ends.
     */
    @OnClick(R.id.getcode_btn)
    void doGetCodeForEdit() {

        getCodeForEdit.setEnabled(false);

        String currentMobile = this.number;

        Log.i("EditNumberActivity", " GetCodeForEdit currentMobile = " + currentMobile);

        AuthService.sendNumberCode(currentMobile, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                getCodeForEdit.setEnabled(true);
                getCodeForEdit.setText(getString(R.string.get_code));
                Log.i("EditNumberActivity", " GetCodeForEdit erro = " + e.getMessage());
            }

            @Override
            public void onSuccess(JSONObject rsp) {
                Log.i("EditNumberActivity", " GetCodeForEdit rsp = " + rsp.toJSONString());
                //200表示验证码发送成功
                if (rsp.getIntValue("code") == 200) {
                    Toast.makeText(EditNumberActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    startCountDown(getCodeForEdit);
                } else {
                    Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                    getCodeForEdit.setEnabled(true);
                    getCodeForEdit.setText(getString(R.string.get_code));
                }
            }
        });

    }


    /**
     * Confirms the code sent to the current number. A 200 reply moves the screen to step 2. Any
     * other reply shows the server's desc text, or a fixed message when desc is empty.
     */
    @OnClick(R.id.next_step)
    void nextStep() {

        String currentMobile = this.number;

        String code = codeEdit.getText().toString();
        // An empty code returns before the loading dialog is shown, so no dialog is left open.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(EditNumberActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both callbacks below hide this dialog, whether the request fails or returns a reply.
        showLoadingProcess("请稍等...");

        Log.i("EditNumberActivity", "currentMobile = " + currentMobile);

        AuthService.changeNumberCode(currentMobile, code, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(EditNumberActivity.this, "更改密保手机失败，请稍候再试", Toast.LENGTH_SHORT).show();
                hideLoadingProcess();
                Log.i("EditNumberActivity", " nextStep error = " + e.getMessage());
            }

            @Override
            public void onSuccess(JSONObject rsp) {
                hideLoadingProcess();
                Log.i("EditNumberActivity", " nextStep rsp = " + rsp.toJSONString());
                //200表示验证码校验成功
                if (rsp.getIntValue("code") == 200) {
                    Toast.makeText(EditNumberActivity.this, "请绑定新手机号", Toast.LENGTH_SHORT).show();
                    switchToSpecialStep(2);
                } else {
                    String desc = rsp.getString("desc");
                    Toast.makeText(EditNumberActivity.this, TextUtils.isEmpty(desc) ? "更改密保手机失败，请稍候再试" : desc, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unlike the edit path, this one validates the typed number first, and it disables the button
     * only after validation passes. Invalid input therefore leaves the button usable.
     */
    @OnClick(R.id.getcode_btn_for_bind)
    void doGetCodeForBind() {

        String currentMobile = phoneBind.getText().toString();
        if (!checkMobile(currentMobile)) {
            return;
        }

        getCodeForBind.setEnabled(false);

        Log.i("EditNumberActivity", "currentMobile=" + currentMobile);
        AuthService.sendNumberCode(currentMobile, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                getCodeForBind.setEnabled(true);
                getCodeForBind.setText(getString(R.string.get_code));
                Log.i("EditNumberActivity", " GetCodeForBind error = " + e.getMessage());
            }

            @Override
            public void onSuccess(JSONObject rsp) {
                Log.i("EditNumberActivity", " GetCodeForBind rsp = " + rsp.toJSONString());
                //200表示验证码发送成功
                if (rsp.getIntValue("code") == 200) {
                    Toast.makeText(EditNumberActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    startCountDown(getCodeForBind);
                } else {
                    Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                    getCodeForBind.setEnabled(true);
                    getCodeForBind.setText(getString(R.string.get_code));
                }
            }
        });

    }


    /**
     * Sends the typed number and code. In edit mode it uses changeNumberCode and stays on screen;
     * in bind mode it uses verifyNumber and closes on success.
     */
    @OnClick(R.id.commit)
    void commit() {

        String mobile = phoneBind.getText().toString();
        String code = codeBind.getText().toString();

        // The keyboard is hidden before validation, so it is hidden even when the check below
        // fails.
        InputUtil.softInputHideWithEText(EditNumberActivity.this, codeBind);

        Log.i("EditNumberActivity", "mobile = " + mobile);

        // Only emptiness is checked here; the length and digit rules are in checkMobile and apply
        // only to code requests.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(mobile)) {
            Toast.makeText(EditNumberActivity.this, "验证码和手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingProcess("请稍等...");

        if (isEditMode) {
            AuthService.changeNumberCode(mobile, code, new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(EditNumberActivity.this, "更改密保手机失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit error = " + e.getMessage());
                }

                @Override
                public void onSuccess(JSONObject rsp) {
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit rsp = " + rsp.toJSONString());
                    if (rsp.getIntValue("code") == 200) {
                        Toast.makeText(EditNumberActivity.this, "修改密保手机成功", Toast.LENGTH_LONG).show();
                        // Returns to step 1, which clears the code field and resets the get-code
                        // button. The fields below then point the screen at the new number.
                        switchToSpecialStep(1);
                        // Later step-1 code requests go to this new number.
                        number = mobile;
                        phoneEdit.setText("手机号 " + number.substring(0, 3) + "****" + number.substring(7));
                        // The confirmed number is recorded in UserInfoManager.
                        UserInfoManager.getInstance().setHasBindSecPhone(true);
                        UserInfoManager.getInstance().setSecPhone(number);
                    } else {
                        String desc = rsp.getString("desc");
                        Toast.makeText(EditNumberActivity.this, TextUtils.isEmpty(desc) ? "更改密保手机失败，请稍候再试" : desc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Bind mode: on success the number is recorded and the screen closes. Otherwise the
            // screen stays open so the user can retry.
            AuthService.verifyNumber(mobile, code, new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(EditNumberActivity.this, "绑定密保手机失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit error = " + e.getMessage());
                }

                @Override
                public void onSuccess(JSONObject rsp) {
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit rsp = " + rsp.toJSONString());
                    if (rsp.getIntValue("code") == 200) {
                        Toast.makeText(EditNumberActivity.this, "绑定密保手机成功", Toast.LENGTH_LONG).show();
                        UserInfoManager.getInstance().setHasBindSecPhone(true);
                        UserInfoManager.getInstance().setSecPhone(mobile);
                        finish();
                    } else {
                        String desc = rsp.getString("desc");
                        Toast.makeText(EditNumberActivity.this, TextUtils.isEmpty(desc) ? "更改密保手机失败，请稍候再试" : desc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }


    /**
     * Runs the countdown shown on tv. interval emits 0, 1, 2 and so on, one per second after a
     * one-second delay, and take limits it to 0..60. The label therefore reads 60 down to 0,
     * computed as 60 - aLong. Ticks are moved to the main thread because they update a view.
     */
    private void startCountDown(final TextView tv) {

        // Cancels any earlier countdown, because both buttons share one subscription field.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(61) // 发送61个事件
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // 计时中
                        if (tv != null) {
                            tv.setText(String.format("等待(%d)", 60 - aLong));
                            // At 0 the label stays for one more second before the button text is
                            // restored and the button re-enabled, about 62 seconds after the
                            // successful send.
                            if (aLong == 60) { // 收到第61个事件，表示计时结束
                                tv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv.setText(getString(R.string.get_code));
                                        tv.setEnabled(true);
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
    }


    /**
     * In edit-mode step 2, back returns to step 1. In every other case the screen closes normally.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            if (step == 1) {
                super.onBackPressed();
            } else {
                switchToSpecialStep(1);
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Stops the countdown so that no tick writes to views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Checks in order: empty, then length not 11, then characters rejected by
     * StringUtil.isDigital. Each failure shows its own toast. It returns true only when all three
     * checks pass.
     */
    private boolean checkMobile(String mobile) {
        boolean flag = false;
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.no_mobile_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (mobile.length() != 11) {
                Toast.makeText(this, getString(R.string.mobile_length_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (StringUtil.isDigital(mobile)) {
                    flag = true;
                } else {
                    Toast.makeText(this, getString(R.string.mobile_char_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        return flag;
    }


}
