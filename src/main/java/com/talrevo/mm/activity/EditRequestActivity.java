/*
 * Collects a short message for a friend request to the user whose id is in the static targetUid.
 * It then posts an AddFriendCommitEvent carrying that id and the text on the default EventBus, and
 * closes. The text watcher keeps the message at no more than 20 characters. targetUid is static,
 * so the caller must set it before this screen is shown, and every instance shares it.
 */
package com.talrevo.mm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrevo.mm.R;
import com.talrevo.mm.core.room.event.AddFriendCommitEvent;

import org.greenrobot.eventbus.EventBus;

public class EditRequestActivity extends UmengBaseActivity {


    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.remark)
    public EditText remark;

    /**
     * Static and set from outside; it is read only when the event is posted.
     */
    public static long targetUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_request_layout);

        ButterKnife.bind(this, this);

        setSupportActionBar(toolbar);


        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle("申请添加好友");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Longer text is cut back to its first 20 characters. The setText call runs this
            // watcher again, but the text is then 20 long, so it does not loop. The cursor is then
            // moved to the end.
            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString();

                if (editable.length() > 20) {
                    Toast.makeText(EditRequestActivity.this, "不能超过20个字符哦~", Toast.LENGTH_LONG).show();
                    remark.setText(editable.substring(0, 20));
                    remark.setSelection(remark.getText().length());
                }

            }
        });
    }

    @OnClick(R.id.next_step)
    void commit() {

        // An empty remark falls back to a fixed default request message.
        String remarkContent = !TextUtils.isEmpty(remark.getText()) ? remark.getText().toString() : "请求添加你为好友";

        // Subscribers on the default bus receive the id and text. The screen closes right away
        // without waiting for any result.
        EventBus.getDefault().post(new AddFriendCommitEvent(targetUid, remarkContent));

        finish();
    }


}
