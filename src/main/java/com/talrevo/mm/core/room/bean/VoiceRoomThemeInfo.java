/*
 * Plain record of a room theme with its name, link, image, info and a decoration group id.
 * toString prints five of its seven fields, leaving out info and micDecorationGroupId.
 */
package com.talrevo.mm.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomThemeInfo {
    public int id;
    public int groupId;
    public String name;
    public String link;
    public String img;
    public String info;
    public int micDecorationGroupId;

    @Override
    public String toString() {
        return "VoiceRoomThemeInfo{" + "id=" + id + ", groupId=" + groupId + ", name='" + name + '\'' + ", link='" + link + '\'' + ", img='" + img + '\'' + '}';
    }
}
