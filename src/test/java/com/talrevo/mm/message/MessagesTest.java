/*
 * Tests the message tab and private chat over the Rong IM SDK. An EventBus subscriber collects IM
 * and push events for each test. startAs signs a user in, then drops the in-memory user so
 * HomeActivity must renew the sign-in and start itself again; it returns that second HomeActivity.
 * sendAs connects another user's IM client, sends messages and logs out. The tests cover a text
 * sent and received, blacklist refusals in both directions, how each custom message type is drawn,
 * pinning and deleting conversations, the system notice row, and a push broadcast reaching the
 * app.
 */
package com.talrevo.mm.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.ConversationActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.WebViewActivity;
import com.talrevo.mm.app.AppURLProvider;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.fragment.message.MessageFragment;
import com.talrevo.mm.remote.RestJWTAuthInterceptor;
import com.talrevo.mm.remote.UserService;
import com.talrevo.mm.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import static com.talrevo.mm.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab, private chats, the app's own message types, system notices and push. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    public static class Events {
        /**
         * A CopyOnWriteArrayList lets the test read the events while a subscriber call on another
         * thread adds to them.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(Event.ReceiveRongImMsg e) {
            got.add(e);
        }

        @Subscribe
        public void on(Event.PushEvent e) {
            got.add(e);
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        AppTestSupport.server();
        // The default bus is shared across tests. The subscriber is registered here and
        // unregistered in tearDown, so a later test does not collect this test's events.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** Creates the user; returns its uid. */
    private static String user(String mobile) {
        return AppTestSupport.signIn(mobile).getJSONObject("user").getString("uid");
    }

    /** The app started with the kept sign-in of {@code mobile}: HomeActivity renews it (the IM connects), then opens {@code page}. */
    private static HomeActivity startAs(String mobile, int page) {
        AppTestSupport.signIn(mobile);
        // Clearing the in-memory user after the sign-in leaves only the kept sign-in. The first
        // HomeActivity must then renew it, finish, and start a new HomeActivity.
        UserInfoManager.getInstance().setUser(null);
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(ActivityUtil.BUNDLE_KEY_PAGE, page)).setup().get();
        // The started intent is read only once the first activity is finishing, and it must be
        // another HomeActivity.
        await(first::isFinishing);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** Another user's client sends, as the IM service's other party (a user or the app's server). */
    private static void sendAs(String mobile, String toUid, MessageContent... contents) {
        // The sender's rongToken comes from its sign-in reply. Connecting with it makes the SDK
        // client act as that user.
        String token = AppTestSupport.signIn(mobile).getString("rongToken");
        AtomicReference<String> connected = new AtomicReference<>();
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                connected.set(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // Messages are sent only after onSuccess supplies a user id. A wrong token or an error
        // leaves connected null, and the wait keeps polling.
        await(() -> connected.get() != null);
        for (MessageContent content : contents) {
            // The push fields and callbacks are null, so nothing here confirms delivery. The tests
            // wait for the messages on the receiving side instead.
            RongIMClient.getInstance().sendMessage(Message.obtain(toUid, Conversation.ConversationType.PRIVATE, content), null, null, null);
        }
        // RongIMClient is one shared instance, so this sender is logged out before the next user
        // connects.
        RongIM.getInstance().logout();
    }

    private static ListView conversationList(HomeActivity home) {
        return find(home.findViewById(R.id.fl_conversation_list_container), ListView.class);
    }

    private static ConversationActivity open(Intent intent) {
        // The intent is first resolved through the manifest, so an intent that would reach another
        // activity fails here before anything is built.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ConversationActivity.class.getName(), target);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first in pre-order: the view itself, then each child in turn. It returns
        // the first match, or null if the subtree has none.
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        // Joins every TextView's text in depth-first order, each followed by '|'. For example, a
        // row with a name and a message gives "name|message|".
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The rows a list draws, as their texts. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view. Rows off screen are read
            // too, and the count is the adapter's, not the number of visible children.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static byte[] json(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void privateTextReachesTheOtherUser() {
        String bob = user("13800000802");
        HomeActivity home = startAs("13800000801", 2);
        String aliceNick = UserInfoManager.getInstance().getUser().getNick();
        ActivityUtil.gotoPrivateConversation(home, bob, "Bob", null);
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so updateAndGet keeps the first
        // non-null one instead of polling it away.
        await(() -> next.updateAndGet(i -> i != null ? i : shadowOf(home).getNextStartedActivity()) != null);
        ConversationActivity chat = open(next.get());
        View root = chat.findViewById(android.R.id.content);
        assertTrue(texts(root).contains("Bob"));
        ListView messages = find(root, ListView.class);
        EditText input = find(root, EditText.class);
        Button send = find(root, Button.class);

        // A message of only spaces must not be sent: after a frame the message list is still
        // empty.
        input.setText("   ");
        AppTestSupport.click(send);
        await(() -> true);
        assertEquals(0, messages.getAdapter().getCount());

        input.setText("你好 Bob");
        AppTestSupport.click(send);
        await(() -> messages.getAdapter().getCount() == 1);
        assertTrue(rows(messages).get(0).contains("你好 Bob"));

        HomeActivity bobHome = startAs("13800000802", 2);
        ListView list = conversationList(bobHome);
        // The receiver starts after the message was sent, so the message arrives offline. The row
        // is awaited until it shows the sender's nick.
        await(() -> rows(list).size() == 1 && rows(list).get(0).contains(aliceNick));
        assertTrue(rows(list).get(0).contains("你好 Bob"));
        // events.got holds what the subscriber has seen since setUp. The first entry must be the
        // offline receive event carrying the text.
        Event.ReceiveRongImMsg received = (Event.ReceiveRongImMsg) events.got.get(0);
        assertTrue(received.offline);
        assertEquals("你好 Bob", ((TextMessage) received.message.getContent()).getContent());

        list.performItemClick(list.getChildAt(0), 0, 0);
        ConversationActivity bobChat = open(shadowOf(bobHome).getNextStartedActivity());
        assertTrue(rows(find(bobChat.findViewById(android.R.id.content), ListView.class)).get(0).contains("你好 Bob"));
    }

    @Test
    public void blacklistedChatIsRefused() {
        String dan = user("13800000803");
        String fay = user("13800000805");
        AppTestSupport.signIn("13800000804");
        // The second user to sign in reads its uid from the in-memory user. It then blacklists the
        // user who will open the chats below.
        String eve = UserInfoManager.getInstance().getUser().getUid() + "";
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        UserService.addToBlacklist(fay, AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        HomeActivity home = startAs("13800000805", 2);
        reply.set(null);
        // The user who opens the chats now blacklists the first user. reply is cleared first, so
        // the wait sees this new reply and not the earlier one.
        UserService.addToBlacklist(dan, AppTestSupport.callback(reply));
        await(() -> reply.get() != null);

        ActivityUtil.gotoPrivateConversation(home, dan, "Dan", null);
        await(() -> "对方在您的黑名单中，无法进行聊天等操作！".equals(ShadowToast.getTextOfLatestToast()));
        ActivityUtil.gotoPrivateConversation(home, eve, "Eve", null);
        await(() -> "您在对方的黑名单中，无法进行聊天等操作！".equals(ShadowToast.getTextOfLatestToast()));
        // Both refusals only raise a toast; no conversation screen was started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void appMessageTypesAreDrawnByTheirProviders() {
        String gus = user("13800000807");
        // One message of each custom type goes out over a single connection, in order, and the
        // receiver's chat must draw them in that same order.
        sendAs("13800000806", gus,
                new RoomTextMessage(json("{\"uid\":1,\"nick\":\"n\",\"msg\":\"房间文字\"}")),
                new RoomGiftMessage(json("{\"nickFrom\":\"甲\",\"nickTo\":\"乙\",\"num\":2,\"unit\":\"个\",\"gift\":\"玫瑰\",\"icon\":\"http://127.0.0.1/g.png\",\"hit\":1,\"template\":\"$A送给$B$C$D$E\"}")),
                new RoomDiceMessage(json("{\"nick\":\"丙\",\"dice\":\"http://127.0.0.1/d.png\",\"template\":\"$A掷出了骰子\"}")),
                new VactorCardMessage(json("{\"uid\":2,\"nick\":\"声优小鸭\",\"intro\":\"会唱歌\",\"price\":\"10\"}")),
                PayRemindMessage.obtain(7, 12.5, null, "请支付订单", "支付"),
                new EvaluateRemindMessage(json("{\"orderId\":8,\"cost\":3,\"msg\":\"请评价订单\"}")),
                new OrderTipsMessage(json("{\"message\":\"订单已完成\"}")));

        HomeActivity home = startAs("13800000807", 2);
        ListView list = conversationList(home);
        // The conversation row shows the latest message, the order tip, so the wait is on that
        // text.
        await(() -> rows(list).size() == 1 && rows(list).get(0).contains("订单已完成"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ConversationActivity chat = open(shadowOf(home).getNextStartedActivity());
        List<String> drawn = rows(find(chat.findViewById(android.R.id.content), ListView.class));
        assertEquals(7, drawn.size());
        // The gift template fills $A to $E from the sender, receiver, count, unit and gift name,
        // and the dice template fills only $A. The evaluate-remind row is expected to show a fixed
        // prompt rather than its msg field.
        String[] expected = {"房间文字", "甲送给乙2个玫瑰", "丙掷出了骰子", "声优小鸭", "请支付订单", "求点赞", "订单已完成"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(drawn.get(i), drawn.get(i).contains(expected[i]));
        }
    }

    @Test
    public void conversationsArePinnedAndRemoved() {
        String ivy = user("13800000810");
        sendAs("13800000808", ivy, TextMessage.obtain("from 808"));
        sendAs("13800000809", ivy, TextMessage.obtain("from 809"));
        HomeActivity home = startAs("13800000810", 2);
        ListView list = conversationList(home);
        // The conversation with the later message comes first, so the second sender's row is on
        // top.
        await(() -> rows(list).size() == 2 && rows(list).get(0).contains("from 809"));

        list.getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu pins the lower row, which moves it to the top.
        shadowOf(menu).clickOnItem(0); // 置顶会话
        await(() -> rows(list).get(0).contains("from 808"));

        list.getChildAt(1).performLongClick();
        // Item 1 deletes the row that is now second, leaving only the pinned one.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 删除会话
        await(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("from 808"));
    }

    @Test
    public void systemNoticesOpenFromTheirRow() {
        HomeActivity home = startAs("13800000811", 2);
        TextView content = home.findViewById(R.id.tv_system_msg_content);
        View unread = home.findViewById(R.id.fl_system_msg_unread_view);
        // The notice row's content is awaited until it shows the login reward, and the unread
        // badge must be visible.
        await(() -> "登录奖励".contentEquals(content.getText()));
        assertEquals(View.VISIBLE, unread.getVisibility());

        AppTestSupport.click(home.findViewById(R.id.rl_system_message_container));
        // The click hides the unread badge at once, before the web screen is built.
        assertEquals(View.GONE, unread.getVisibility());
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppURLProvider.INSTANCE.getSystemMsgPageUrl(), web.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = find(page.findViewById(android.R.id.content), WebView.class);
        assertEquals(web.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        // The web view must load the URL with the signed-in JWT in a Bearer Authorization header.
        assertEquals("the page is the user's", "Bearer " + RestJWTAuthInterceptor.JWT,
                shadowOf(view).getLastAdditionalHttpHeaders().get("Authorization"));

        // a link to the friends sub-tab of the messages
        EventBus.getDefault().post(new Event.TabSelectEvent(2, 2));
        MessageFragment messages = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last MessageFragment found. If none is attached it stays null,
            // and the assertion below throws.
            messages = f instanceof MessageFragment ? (MessageFragment) f : messages;
        }
        assertEquals(2, messages.viewPager.getCurrentItem());
    }

    @Test
    public void pushedPrivateMessageReachesTheApp() {
        // A Rong push broadcast for a private message, aimed at this package with the sender, name
        // and text set.
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage(
                        RongPushClient.ConversationType.PRIVATE, "12", "Kim", null, "hello"));
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // The app must turn the broadcast into an EventBus PushEvent, whose pushContent must be
        // the message text.
        await(() -> !events.got.isEmpty());
        assertEquals("hello", ((Event.PushEvent) events.got.get(0)).pushContent);
    }
}
