/*
 * Payload that NormalChatHolder parses from a message's JSON text: the content to show, an
 * optional nickname color and medal icon references loaded into small images.
 */
package com.talrevo.mm.voiceroom.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ChannelNormalChatInfo {
    public String content;
    public String nickNameColor;
    public List<String> medalIconList;

    @Override
    public String toString() {
        return "ChannelNormalChatInfo{" +
                "content='" + content + '\'' +
                ", nickNameColor='" + nickNameColor + '\'' +
                ", medalIconList=" + medalIconList +
                '}';
    }
}
