package com.xd.xdsdk.share;

import android.graphics.Bitmap;

/**
 * What to share to WeChat. Type: 0 text, 1 image, 2 music, 3 video, 4 web page.
 */
public class XDWXShareObject {
    private int type;
    private int scene;
    private String text;
    private String title;
    private String description;
    private byte[] imageData;
    private String imagePath;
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
}
