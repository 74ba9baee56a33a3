/*
 * Small stand-in for Umeng share / sign-in (com.umeng.socialize), not the SDK itself.
 * Written from the project's calls (RoomShareDialog.getShareLink: UMWeb(url), title, description).
 */
package com.umeng.socialize.media;

/** A web link to share: its url, title and description. */
public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
