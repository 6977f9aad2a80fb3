/*
 * Holds one media entry as a file path, an optional thumbnail path and a formatted duration
 * string. The two-argument and no-argument constructors leave duration null, and the no-argument
 * one also leaves both paths null.
 */
package com.b.media;

public class MediaItem {
    private String path;
    private String thumbPath;
    private String duration;
    public MediaItem(String path, String thumbPath) {
        this.path = path;
        this.thumbPath = thumbPath;
    }

    public MediaItem(String path, String thumbPath, String duration) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
    }

    public MediaItem() {}
    public String getThumbPath() {
        return thumbPath;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
}
