/*
 * Value object for one download-list entry, serialized by Hawk; every field is fixed at
 * construction except duration.
 */
package com.ixbemex.play.entity;

/**
 * One entry of a user's download list, kept in Hawk. The type is "temp" while the file downloads.
 */
public class DownloadItem {

    private final Integer id;
    private final String title;
    /**
     * The tests expect a finished download to be stored with the type "movie" in place of the
     * "temp" placeholder.
     */
    private final String type;
    private final String path;
    private final String image;
    private final String quality;
    private final String size;
    private final Integer element;
    /**
     * The constructor does not set duration, so it stays null until setDuration is called.
     */
    private String duration;

    public DownloadItem(Integer id, String title, String type, String path, String image, String quality, String size, Integer element) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.path = path;
        this.image = image;
        this.quality = quality;
        this.size = size;
        this.element = element;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
