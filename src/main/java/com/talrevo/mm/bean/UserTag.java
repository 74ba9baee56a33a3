package com.talrevo.mm.bean;

/**
 * A profile tag: shown text and its id (User.label holds the ids, comma separated).
 */
public class UserTag {
    private String text;
    private int value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
