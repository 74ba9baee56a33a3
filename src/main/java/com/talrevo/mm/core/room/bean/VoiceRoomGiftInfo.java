/*
 * Describes one gift as plain fields with getters and setters, with no checks or derived values.
 * Because it is Serializable, it and subclasses such as UserGiftInfoItem can be put in a Bundle as
 * a single value.
 */
package com.talrevo.mm.core.room.bean;

import java.io.Serializable;

/**
 * A gift of the catalogue: type 1 is priced in diamonds, otherwise gold; state 1 = can be sent.
 */
public class VoiceRoomGiftInfo implements Serializable {
    private long giftId;
    private String name;
    /**
     * A whole number of units in the currency that type picks: type 1 with price 10 costs 10
     * diamonds, while any other type with price 10 costs 10 gold.
     */
    private int price;
    private String icon;
    private String image;
    private String unit;
    private int type;
    private int state;
    /**
     * Kept as the raw string it was given; nothing here parses it.
     */
    private String conf;

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getConf() {
        return conf;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }

}
