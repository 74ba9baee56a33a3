/*
 * Holds a user's profile fields as get/set pairs. The computed members are getAge, which counts
 * whole years from the birthday up to the current date, and equals, which compares by uid and
 * falls back to the user number when a uid is missing.
 */
package com.talrevo.mm.bean;

import com.talrevo.mm.bean.room.AbsBean;

import java.util.Calendar;

/**
 * A user as the server sends it (fastjson). sex: USER_SEX_MALE 2, USER_SEX_FEMALE 1; birthday in
 * milliseconds; label: tag ids, comma separated; roomId: the user's own voice room ("0"/empty when none).
 * Two users are equal when their uids are equal, or, when one of them has no uid, their user numbers are.
 */
public class User extends AbsBean {

    public static final int USER_SEX_FEMALE = 1;
    public static final int USER_SEX_MALE = 2;

    /**
     * This is the userType value that marks a vactor; no other userType value is named here.
     */
    public static final int USER_TYPE_VACTOR = 1;

    private long uid;
    private long userNum;
    private String nick;
    private String avatar;
    private long birthday;
    private int sex;
    private String intro;
    private String label;
    private String city;
    private int height;
    /**
     * This is a String, unlike FollowItemBean's long field. "No room" may arrive as "0" or as
     * empty, so callers need to check both.
     */
    private String roomId;
    private int userType;
    private boolean newUser;

    public User() {
    }

    /**
     * Only the uid is set here. When both uids are non-zero, equals matches on uid alone, so
     * userNum 0 does not matter.
     */
    public User(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserNum() {
        return userNum;
    }

    public void setUserNum(long userNum) {
        this.userNum = userNum;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /** Age in whole years from the birthday. */
    public int getAge() {
        // Both calendars use the default time zone, so the year, month and day are compared on the
        // same clock.
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The count drops by one while this year's birthday is still ahead. For example, someone
        // born 20 June 2000, on 10 June 2024, gets 2024 - 2000 = 24; the month is the same and day
        // 10 < 20, so the age is 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        // A birthday after today would give a negative count, so it is turned into 0.
        return Math.max(age, 0);
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User other = (User) o;
        // When both uids are set, the uid alone decides, even if the user numbers differ.
        if (uid != 0 && other.uid != 0) {
            return uid == other.uid;
        }
        // Otherwise at least one uid is 0. The users are equal when both uid and userNum match, or
        // when both user numbers are the same non-zero value. For example, uid 5/num 100 equals
        // uid 0/num 100, but uid 5/num 0 does not equal uid 0/num 0.
        return userNum == other.userNum && uid == other.uid
                || userNum != 0 && userNum == other.userNum;
    }

    /** Constant, because users are equal by uid or by user number (see equals). */
    @Override
    public int hashCode() {
        // Every User lands in the same hash bucket, so HashSet and HashMap lookups of users
        // compare against each stored entry in turn.
        return 0;
    }
}
