// Stand-in for the social share service: the content handed to a share platform.
package com.anzogame.model;

import android.graphics.Bitmap;

public class ShareContentModel {

    private Bitmap shareBitmap;
    private String imagePath;
    private String text;
    private String url;
    private String titleUrl;
    private String site;
    private String siteUrl;

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /** The bitmap (WxH or null), then only the text fields that were set. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ShareContentModel{shareBitmap=");
        sb.append(shareBitmap == null ? "null" : shareBitmap.getWidth() + "x" + shareBitmap.getHeight());
        append(sb, "imagePath", imagePath);
        append(sb, "text", text);
        append(sb, "url", url);
        append(sb, "titleUrl", titleUrl);
        append(sb, "site", site);
        append(sb, "siteUrl", siteUrl);
        return sb.append('}').toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(", ").append(name).append('=').append(value);
        }
    }
}
