/*
 * Runs the owner's room-dressing flow through the real screens under Robolectric. A guest signs in
 * first, then the owner, and the owner's room is built with the guest on seat 1. The test then
 * sets a theme, saves a mic decoration for that seat, plays an expression on the owner's mic and
 * closes the theme. Each step is checked both on the views and on the room info cached in
 * VoiceRoomCore. The shared tearDown runs after the test.
 */
package com.talrevo.mm.roommanage;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.core.room.bean.VoiceRoomInfo;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.withText;
import static com.talrevo.mm.room.RoomTests.*;
import static com.talrevo.mm.roommanage.Rooms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The owner dresses the room: a theme, a mic decoration on a seat, an expression on the owner's mic; then takes the theme off. */
@RunWith(RobolectricTestRunner.class)
public class RoomLooksTest {

    @Before
    public void setUp() {
        // Signing out before each test means no session is carried over, so the sign-ins inside
        // the test decide who owns the room.
        AppTestSupport.signOut();
    }

    @After
    public void leave() {
        tearDown();
    }

    /**
     * Opens the theme area from the more-functions list. The pager is used only once its 星空 entry
     * shows, which means the theme list has loaded. The test calls this again later to reopen the
     * same area.
     */
    private static View themes(NewVoiceRoomActivity room) {
        AppTestSupport.click(room.findViewById(R.id.iv_button_more_func));
        tap(room.findViewById(R.id.func_recycler_list), "房间主题");
        View area = room.findViewById(R.id.room_theme_area);
        await(() -> withText(area.findViewById(R.id.room_theme_viewpager), "星空") != null);
        return area;
    }

    private static VoiceRoomInfo info() {
        // Called anew in every check, so each await sees whatever room info the cache holds at
        // that moment rather than an old object.
        return VoiceRoomCore.INSTANCE.getCacheRoomInfo();
    }

    @Test
    public void setAThemeDecorateASeatShowAnExpressionAndTakeTheThemeOff() {
        // The guest signs in through AppTestSupport and the owner through Rooms.signIn last, so
        // myRoom creates the room for the owner's account and seats the guest on seat 1.
        JSONObject guest = AppTestSupport.signIn("13800001042");
        signIn("13800001041");
        NewVoiceRoomActivity room = myRoom("装扮房", guest);

        tap(themes(room).findViewById(R.id.room_theme_viewpager), "海洋");
        // Tapping 海洋 is expected to set themeId to 2 and fill in theme. The toast is checked only
        // after that, once the reply is in.
        await(() -> info().themeId == 2 && info().theme != null);
        assertEquals("设置主题成功", ShadowToast.getTextOfLatestToast());

        View area = themes(room);
        // With a theme set, the area offers 关闭主题, and its decoration button puts the seats into
        // edit mode.
        assertNotNull(withText(area, "关闭主题"));
        AppTestSupport.click(area.findViewById(R.id.mic_decoration_button_bg));
        // Child 0 of the seat list is seat 1, the guest's seat.
        View seat = seats(room).getChildAt(0);
        assertEquals(View.VISIBLE, seat.findViewById(R.id.iv_seat_in_edit_mode).getVisibility());
        AppTestSupport.click(seat.findViewById(R.id.iv_seat_in_edit_mode));
        View decorations = room.findViewById(R.id.room_mic_decoration_viewpager);
        await(() -> withText(decorations, "浪花") != null);
        tap(decorations, "浪花");
        AppTestSupport.click(room.findViewById(R.id.tv_button_save_mic_decoration));
        await(() -> "设置麦位装饰成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> info().microDecorates != null && info().microDecorates.size() == 1);
        // After saving, exactly one decoration is cached, on seat index 1 with id 112.
        assertEquals(1, info().microDecorates.get(0).index);
        assertEquals(112, info().microDecorates.get(0).id);
        // Saving leaves edit mode, so the seat's edit icon goes back to GONE. Seat 1's decoration
        // image is awaited because it arrives later.
        assertEquals(View.GONE, seat.findViewById(R.id.iv_seat_in_edit_mode).getVisibility());
        ImageView decoration = room.findViewById(R.id.iv_seat_mic_decoration_1);
        await(() -> decoration.getDrawable() != null);

        AppTestSupport.click(room.findViewById(R.id.iv_button_open_mic_expression));
        View expressions = room.findViewById(R.id.room_mic_expression_viewpager);
        await(() -> withText(expressions, "鼓掌") != null);
        tap(expressions, "鼓掌");
        SVGAImageView onMyMic = room.findViewById(R.id.ow_mic_expression_view);
        // The expression plays as an SVGA animation on the owner's mic view. The test waits for it
        // to appear and then to stop, so playback is over before the theme is closed.
        await(() -> onMyMic.getDrawable() instanceof SVGADrawable);
        await(() -> !onMyMic.isAnimating());

        AppTestSupport.click(themes(room).findViewById(R.id.tv_close_theme_button));
        // Closing the theme resets themeId to 0. As the checks that follow show, it also empties
        // microDecorates and clears seat 1's decoration image.
        await(() -> info().themeId == 0);
        assertEquals("关闭主题成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info().microDecorates.isEmpty());
        await(() -> decoration.getDrawable() == null);
    }
}
