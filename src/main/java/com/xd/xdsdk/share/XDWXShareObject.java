/*
 * A mutable holder for one WeChat share: each setter stores its argument as given and each getter
 * returns the stored field, with no checks and no copying, so the byte array and the Bitmap stay
 * shared with the caller. Which fields a share needs depends on type.
 */
package com.xd.xdsdk.share;

import android.graphics.Bitmap;

/**
 * What to share to WeChat, as the game fills it. Type: 0 text, 1 image, 2 music, 3 video, 4 web
 * page; scene: WeChat's SendMessageToWX.Req scene (0 chat, 1 moments, 2 favourites).
 */
public class XDWXShareObject {
    /**
     * Until setType is called this is 0, which by the class comment means text; scene likewise
     * starts at 0, chat.
     */
    private int type;
    private int scene;
    private String text;
    private String title;
    private String description;
    /**
     * An image can come as raw bytes here or as a file path in imagePath; this class holds both
     * and does not choose between them.
     */
    private byte[] imageData;
    private String imagePath;
    /**
     * The thumbnail likewise comes either as a Bitmap or as thumbPath.
     */
    private Bitmap thumbData;
    private String thumbPath;
    private String musicUrl;
    private String videoUrl;
    private String webPageUrl;

    public int getType() {
        return type;
    }

    public int getScene() {
        return scene;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getThumbData() {
        return thumbData;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setThumbData(Bitmap thumbData) {
        this.thumbData = thumbData;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }
}
