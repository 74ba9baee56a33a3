/*
 * Serializable data holder for one listed user, with profile fields, a voice clip URL and length,
 * rating, order count and price, read and written through getters and setters. Its only logic ties
 * the two price fields together: setPriceInMinute stores the text and also tries to parse it into
 * the double price, while setPrice changes only the double, so the pair can differ after a direct
 * setPrice call. Two public string constants sit beside the extType field.
 */
package com.talrevo.mm.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementing Serializable lets the whole object go through Java serialization, which needs every
 * non-transient field to be serializable too; Date and String both are.
 */
public class SquareItem implements Serializable {
    public static final String DISABLE_EXT_TYPE = "disable";
    public static final String ROBOT_EXT_TYPE = "robot";
    private int age;
    private String avatar;
    private int corner;
    private String extType;
    private String introduction;
    private String label;
    /**
     * lastHbTime holds a Date object, while lastRefreshTime below is kept as unparsed text.
     */
    private Date lastHbTime;
    private String lastRefreshTime;
    private String nick;
    private int orderTimes;
    private double price;
    private String priceInMinute;
    private int sex;
    private double starLevel;
    private long uid;
    private int voiceLabel;
    private String voiceLabelStr;
    private int voiceLen;
    private String voiceUrl;

    public long getUid() {
        return this.uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNick() {
        return this.nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVoiceUrl() {
        return this.voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getVoiceLabel() {
        return this.voiceLabel;
    }

    public void setVoiceLabel(int voiceLabel) {
        this.voiceLabel = voiceLabel;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it also changes this
     * item.
     */
    public Date getLastHbTime() {
        return this.lastHbTime;
    }

    public double getStarLevel() {
        return this.starLevel;
    }

    public void setStarLevel(double starLevel) {
        this.starLevel = starLevel;
    }

    public void setLastHbTime(Date lastHbTime) {
        this.lastHbTime = lastHbTime;
    }

    public double getPrice() {
        return this.price;
    }

    /**
     * Updates only the double; priceInMinute keeps its old text.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public int getOrderTimes() {
        return this.orderTimes;
    }

    public void setOrderTimes(int orderTimes) {
        this.orderTimes = orderTimes;
    }

    public String getVoiceLabelStr() {
        return this.voiceLabelStr;
    }

    public void setVoiceLabelStr(String voiceLabelStr) {
        this.voiceLabelStr = voiceLabelStr;
    }

    public String getLastRefreshTime() {
        return this.lastRefreshTime;
    }

    public void setLastRefreshTime(String lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public String getPriceInMinute() {
        return this.priceInMinute;
    }

    public void setPriceInMinute(String priceInMinute) {
        this.priceInMinute = priceInMinute;
        // Keep the numeric price in sync; unparsable values leave it unchanged
        try {
            // Example: "1.5" sets price to 1.5 and " 2 " to 2.0, since parseDouble trims
            // whitespace; null makes parseDouble throw NullPointerException, which the catch also
            // swallows, while priceInMinute still takes the new text.
            this.price = Double.parseDouble(priceInMinute);
        } catch (Exception ignored) {
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public int getVoiceLen() {
        return this.voiceLen;
    }

    public void setVoiceLen(int voiceLen) {
        this.voiceLen = voiceLen;
    }

    public String getIntroduction() {
        return this.introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getExtType() {
        return this.extType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public int getCorner() {
        return this.corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }
}
