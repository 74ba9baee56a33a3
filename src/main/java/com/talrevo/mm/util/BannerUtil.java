/*
 * Turns a banner target string into an action: a "Web" authority opens WebViewActivity with a URL
 * decoded from the first path segment. An "Action" authority either posts a tab selection on the
 * default EventBus or enters a voice room. Authorities and action paths are matched
 * case-insensitively, and targets matching none of them are ignored.
 */
package com.talrevo.mm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrevo.mm.activity.WebViewActivity;
import com.talrevo.mm.event.Event;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class BannerUtil {

    static final String AUTHORITY_ACTION = "Action";
    static final String AUTHORITY_WEB = "Web";

    /**
     * Compared with Uri.getPath(), so each value includes the leading slash.
     */
    static final String COMMUNITY_TAB = "/Community";
    static final String ROOM_TAB = "/Room";
    static final String MESSAGE_TAB = "/Message";

    /**
     * childTab values for the message tab, mapped in order to sub-tab indexes 0 to 3.
     */
    static final String SUB_TAB_MSG = "Msg";
    static final String SUB_TAB_FOLLOW = "Follow";
    static final String SUB_TAB_FRIEND = "Friend";
    static final String SUB_TAB_REQUEST = "Request";

    public static void click(Context context, String target) {
        /*
         * 格式
         * 1.启动app   格式:  Action://ActionPath?param=
         * 2.带参数跳转h5; 格式:  Web://url/?title=
         * h5 网址需要 utf-8 编码
         * app 参数无需编码
         */
        Uri uri = Uri.parse(target);
        String authority = uri.getAuthority();

        if (AUTHORITY_WEB.equalsIgnoreCase(authority)) { //网页跳转
            if (uri.getPathSegments().size() > 0) {
                // Only the first segment of the raw encoded path is used, so the whole URL must be
                // percent-encoded into one segment; e.g. "/abc%2Fdef/" splits into "", "abc%2Fdef"
                // and decodes to "abc/def". If UnsupportedEncodingException is thrown, the encoded
                // text is used.
                String http = uri.getEncodedPath().split("/")[1];
                try {
                    http = URLDecoder.decode(http, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", http);
                context.startActivity(intent);
            }
        } else if (AUTHORITY_ACTION.equalsIgnoreCase(authority)) { // 操作
            String action = uri.getPath();
            if (COMMUNITY_TAB.equalsIgnoreCase(action)) {
                // Community selects main tab 0, sub-tab 0.
                EventBus.getDefault().post(new Event.TabSelectEvent(0, 0));
            }else if (ROOM_TAB.equalsIgnoreCase(action)) {
                // The roomId must parse as a long; a missing or non-numeric value such as "abc"
                // makes Long.valueOf throw and the click does nothing. Valid ids enter with an
                // empty password.
                boolean isRoomId = true;
                String roomId = uri.getQueryParameter("roomId");
                try {
                    Long.valueOf(roomId);
                }catch (Exception e){
                    isRoomId = false;
                }

                if(isRoomId){
                    ActivityUtil.gotoNewVoiceRoomActivity(context, roomId, "");
                }

            }else if (MESSAGE_TAB.equalsIgnoreCase(action)) {
                // A missing or unknown childTab leaves sub-tab 0; the message tab is main tab 2.
                int cTab = 0;
                try {
                    String childTab = uri.getQueryParameter("childTab");
                    if(SUB_TAB_MSG.equalsIgnoreCase(childTab)){
                        cTab = 0;
                    }else if(SUB_TAB_FOLLOW.equalsIgnoreCase(childTab)){
                        cTab = 1;
                    }else if(SUB_TAB_FRIEND.equalsIgnoreCase(childTab)){
                        cTab = 2;
                    }else if(SUB_TAB_REQUEST.equalsIgnoreCase(childTab)){
                        cTab = 3;
                    }
                }catch (Exception e){

                }

                EventBus.getDefault().post(new Event.TabSelectEvent(2, cTab));
            }
        }
    }
}
