/*
 * Carries one community post for display. It holds the author both as a uid and as a nested User,
 * a title, a time already formatted as text, the body, and the tags and image urls, each as one
 * comma-separated string.
 */
package com.talrevo.mm.bean.room;

import com.talrevo.mm.bean.User;
import java.io.Serializable;

/**
 * A community post: author, title, time text, content, tags and image urls (comma separated).
 */
public class CommunityItemBean1 implements Serializable {
    private long uid;
    /**
     * The nested user may carry its own uid. Nothing here keeps it in step with the uid field
     * above.
     */
    private User user;
    private String title;
    /**
     * This is display text only; the post has no raw timestamp to sort or compare by.
     */
    private String formatTime;
    private String content;
    private String tags;
    /**
     * Splitting on commas gives the individual urls. The value may be null, so check it before
     * splitting.
     */
    private String imgs;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

}
