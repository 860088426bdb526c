/*
 * Carries a video's thumbnail URL, author name and title, set once in the constructor and only
 * read through getters afterwards; being Serializable lets it travel as an Intent extra.
 */
package com.valtelor.floating.popup.player.tube;

import java.io.Serializable;

/**
 * The oEmbed info of one video. MainActivity hands it to NotificationService as the "model" extra.
 */
public class VideoModel implements Serializable {
    private String thumbnailUrl;
    private String authorName;
    private String title;

    public VideoModel(String thumbnailUrl, String authorName, String title) {
        this.thumbnailUrl = thumbnailUrl;
        this.authorName = authorName;
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getTitle() {
        return title;
    }
}
