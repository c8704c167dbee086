package com.melmero.trendsave.model;

/**
 * One detail image: its link and its size in pixels.
 */
public class Image {
    private final String link;
    private final int width;
    private final int height;

    public Image(String link, int width, int height) {
        this.link = link;
        this.width = width;
        this.height = height;
    }

    public String getLink() {
        return link;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
