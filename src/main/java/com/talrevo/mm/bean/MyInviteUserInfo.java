/*
 * Public-field record of an invited user: avatar, nick, commision and leftDays.
 */
package com.talrevo.mm.bean;

public class MyInviteUserInfo {
    public String avatar;
    public long commision;
    public long leftDays;
    public String nick;
}
