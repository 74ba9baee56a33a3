/*
 * Reports a user or a voice room: the user picks one of the listed reasons and the report is sent
 * through AuthService.report with the shared reportParam template, which the feedback screens
 * (bug report, feature suggestion) also fill. A 200 reply closes the screen; otherwise the
 * server's desc is shown and the user can try again.
 */
package com.talrevo.mm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.util.CommonToast;

import java.io.IOException;

public class ReportActivity extends UmengBaseActivity {

    private static final String TAG = "ReportActivity";

    /**
     * Report request path, filled with String.format in this order: type (1 user, 2 voice room,
     * 6 app feedback), sub type (the reason; feedback uses 2 bug, 3 suggestion), target id (uid or
     * room id, 0 for feedback), description, image urls, mobile, QQ, time of occurrence.
     */
    public static final String reportParam =
            "user/report?type=%d&subType=%d&targetId=%d&content=%s&imgUrls=%s&mobile=%s&qq=%s&time=%s";

    private static final String KEY_REPORT_TYPE = "report_type";
    private static final String KEY_TARGET_ID = "report_target_id";
    private static final int TYPE_USER = 1;
    private static final int TYPE_VOICE_ROOM = 2;

    private int reportType;
    private long targetId;
    private RadioGroup reasonGroup;

    public static void reportUser(Activity activity, long uid) {
        start(activity, TYPE_USER, uid);
    }

    public static void reportVoiceRoom(Activity activity, long roomId) {
        start(activity, TYPE_VOICE_ROOM, roomId);
    }

    private static void start(Activity activity, int type, long targetId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ReportActivity.class);
            intent.putExtra(KEY_REPORT_TYPE, type);
            intent.putExtra(KEY_TARGET_ID, targetId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        reportType = getIntent().getIntExtra(KEY_REPORT_TYPE, TYPE_USER);
        targetId = getIntent().getLongExtra(KEY_TARGET_ID, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_report);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.screens_title_report));
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One radio button per reason; its id is its position in the list plus one.
        reasonGroup = (RadioGroup) findViewById(R.id.rg_report_reasons);
        String[] reasons = getResources().getStringArray(R.array.screens_report_reasons);
        int padding = getResources().getDimensionPixelSize(R.dimen.screens_page_padding);
        for (int i = 0; i < reasons.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText(reasons[i]);
            button.setPadding(padding, padding, padding, padding);
            reasonGroup.addView(button);
        }

        findViewById(R.id.btn_report_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        int checkedId = reasonGroup.getCheckedRadioButtonId();
        if (checkedId == View.NO_ID) {
            CommonToast.show(getString(R.string.screens_report_choose_reason));
            return;
        }
        String reason = getResources().getStringArray(R.array.screens_report_reasons)[checkedId - 1];
        String param = String.format(reportParam, reportType, checkedId, targetId, reason, "", "", "", "");
        Log.i(TAG, "param = " + param);
        showLoadingProcess();
        AuthService.report(param, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                hideLoadingProcess();
                Log.e(TAG, "report onFailure", e);
                CommonToast.show(getString(R.string.screens_report_failure));
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoadingProcess();
                Log.i(TAG, "report " + response.toJSONString());
                if (response.getIntValue("code") == 200) {
                    CommonToast.show(getString(R.string.screens_report_success));
                    finish();
                } else {
                    CommonToast.show(response.getString("desc"));
                }
            }
        });
    }
}
