/*
 * Plain record of a mic expression, holding an id, a group, a name, a link and an image. Its
 * toString prints all five fields.
 */
package com.talrevo.mm.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomMicExpressionInfo {
    public int id;
    public int groupId;
    public String name;
    public String link;
    public String img;

    @Override
    public String toString() {
        return "VoiceRoomThemeInfo{" + "id=" + id + ", groupId=" + groupId + ", name='" + name + '\'' + ", link='" + link + '\'' + ", img='" + img + '\'' + '}';
    }
}
