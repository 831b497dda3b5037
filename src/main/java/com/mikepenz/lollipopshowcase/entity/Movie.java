package com.mikepenz.lollipopshowcase.entity;

/**
 * One entry of an app feed: its title, its thumbnail's URL and, under "genre", its store package.
 */
public class Movie {

    private String title;
    private String thumbnailUrl;
    private String genre;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
