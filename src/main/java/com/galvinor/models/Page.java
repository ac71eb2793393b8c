package com.galvinor.models;

/**
 * One page as the page lists show it; likes is the formatted fan count of a favorite or a search
 * result.
 */
public class Page {

    private String id, name, description, category, pictureUrl, likes;

    public Page(String id, String name, String description, String category, String pictureUrl) {
        this(id, name, description, category, pictureUrl, "");
    }

    public Page(String id, String name, String description, String category, String pictureUrl, String likes) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.pictureUrl = pictureUrl;
        this.likes = likes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLikes() {
        return likes;
    }
}
