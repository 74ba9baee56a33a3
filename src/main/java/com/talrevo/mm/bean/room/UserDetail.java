/*
 * Profile bean for one user, holding album pictures, gift counts, the User itself, relationship
 * flags, a fan count and live room details. Besides plain accessors, getSaveParam turns the user's
 * fields into a URL-style query string by filling the param template. It uses getPicIds to build
 * the comma-joined list of album picture ids. The lists, user and room start as fresh objects, but
 * the setters accept null.
 */
package com.talrevo.mm.bean.room;

import android.net.Uri;

import com.talrevo.mm.bean.AlbumItem;
import com.talrevo.mm.bean.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDetail extends AbsBean {
    private List<AlbumItem> album = new ArrayList<>();
    private List<UserGiftInfoItem> giftCounts = new ArrayList<>();
    private User user = new User();
    private boolean isBlack;
    private boolean subscrible;
    private boolean isLiving; // 正在直播
    private long fansCount;
    private boolean friend;
    private long roomId;//直播房间ID
    private RoomBean room = new RoomBean();//直播信息

    public boolean isBlack() {
        return isBlack;
    }

    public void setBlack(boolean black) {
        isBlack = black;
    }

    /**
     * Format template filled in order by getSaveParam: nick, sex, birthday, label, city, intro,
     * height and picIds. Any template passed to setParam must accept the same eight arguments with
     * the same types.
     */
    String param = "nick=%s&sex=%d&birthday=%s&label=%s&city=%s&intro=%s&height=%s&picIds=%s";

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isSubscrible() {
        return subscrible;
    }

    public long getFansCount() {
        return fansCount;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public boolean getIsLiving() {
        return isLiving;
    }

    public void setIsLiving(boolean isLiving) {
        this.isLiving = isLiving;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setAlbum(List<AlbumItem> album) {
        this.album = album;
    }

    /**
     * Replaces a null album with an empty list, so this getter never returns null even after
     * setAlbum(null).
     */
    public List<AlbumItem> getAlbum() {
        if (album == null)
            album = new ArrayList<>();
        return album;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean getFriend() {
        return this.friend;
    }

    public void setGiftCounts(List<UserGiftInfoItem> giftCounts) {
        this.giftCounts = giftCounts;
    }

    public List<UserGiftInfoItem> getGiftCounts() {
        return giftCounts;
    }

    public void setSubscrible(boolean subscrible) {
        this.subscrible = subscrible;
    }

    public boolean getSubscrible() {
        return this.subscrible;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Returns an empty string when user is null. Otherwise it turns null text fields into empty
     * strings and passes nick, label, city and intro through Uri.encode, so characters such as &
     * or = cannot split the query.
     */
    public String getSaveParam(){
        String result = "";
       if(null != user){
           String picids = getPicIds();
           // Birthday is read as epoch milliseconds and formatted in the default time zone; for
           // example, 0 gives 1970-01-01 in a UTC zone.
           String birthday = new SimpleDateFormat("yyyy-MM-dd")
                   .format(new Date(user.getBirthday()));

           // Height goes in as a decimal string and picIds goes in unencoded; sex is passed as is,
           // so its type must suit the template's %d.
           result = String.format(param,
                   Uri.encode(user.getNick()!=null?user.getNick():""),
                   user.getSex(),
                   birthday,
                   Uri.encode(user.getLabel()!=null?user.getLabel():""),
                   Uri.encode(user.getCity()!=null?user.getCity():""),
                   Uri.encode(user.getIntro()!=null?user.getIntro():""),
                   user.getHeight()+"",
                   picids);
       }
        return result;
    }

    /**
     * Joins album picture ids with commas and no trailing comma; for example, ids 4, 9 and 12 give
     * "4,9,12". A null or empty album gives an empty string. It reads the field directly rather
     * than through getAlbum, so a null album is not replaced here.
     */
    private String getPicIds(){
        StringBuilder builder = new StringBuilder();
        if(album != null) {
            for (int i = 0; i < album.size(); i++) {
                builder.append(album.get(i).getPicId());
                if (i != album.size()-1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }else {
            return "";
        }
    }

    public RoomBean getRoom() {
        return room;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }
}
