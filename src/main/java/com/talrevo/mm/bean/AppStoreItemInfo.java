/*
 * Public-field record for one store item, with ids, name, image and link strings, and int price,
 * type and days.
 */
package com.talrevo.mm.bean;

public class AppStoreItemInfo {
    public int days;
    public int groupId;
    public int id;
    public String img;
    public String link;
    public String name;
    public int price;
    public int type;

    /**
     * Leaves out id; string fields print inside quotes.
     */
    public String toString() {
        return "AppStoreItemInfo{groupId=" + this.groupId + ", name='" + this.name + '\'' + ", type=" + this.type + ", price=" + this.price + ", days=" + this.days + ", link='" + this.link + '\'' + ", img='" + this.img + '\'' + '}';
    }
}
