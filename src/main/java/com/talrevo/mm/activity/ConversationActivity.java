package com.talrevo.mm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

import com.talrevo.mm.R;
import com.talrevo.mm.fragment.room.ActionBar;
import com.talrevo.mm.util.CommonToast;
import com.dorlemex.sensitive.SimpleKWSeekerProcessor;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        Intent intent = getIntent();
        // Without a data URI there is nothing to open, so the activity closes and returns before
        // any parsing.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        this.targetId = intent.getData().getQueryParameter("targetId");
        // The last path segment names the type: a path ending in /private becomes PRIVATE.
        // Uppercasing with a fixed locale keeps the result independent of the device language, and
        // valueOf throws on an unknown name.
        this.conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.CHINA));
        this.title = intent.getData().getQueryParameter("title");
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.updateTitle(this.title);
        actionBar.hideRightNav();
        actionBar.setPressBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationActivity.this.finish();
            }
        });
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        fragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendQueryParameter("title", this.title).appendPath(this.conversationType.getName().toLowerCase()).appendQueryParameter("targetId", this.targetId).build());
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                if (!(message.getContent() instanceof TextMessage)) {
                    return message;
                }
                // Block text messages that contain sensitive words
                Pair result = SimpleKWSeekerProcessor.newInstance().canSendText(((TextMessage) message.getContent()).getContent());
                // The processor's Pair carries whether sending is allowed in first and the text to
                // show the user in second.
                boolean canSend = ((Boolean) result.first).booleanValue();
                if (canSend) {
                    return message;
                }
                CommonToast.show((String) result.second);
                return null;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the global listener stops the check from running after the screen closes and
        // drops RongIM's reference to this activity through the anonymous listener.
        RongIM.getInstance().setSendMessageListener(null);
    }
}
