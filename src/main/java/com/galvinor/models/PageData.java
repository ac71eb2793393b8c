/*
 * Holds the fields of one page as strings, all set once by the constructor and read through
 * getters, plus a position that stays 0 until setPosition is called. fanCount is stored as a
 * string like the rest, so a caller that needs a number has to parse it.
 */
package com.galvinor.models;

public class PageData {

    /**
     * No setters exist for these, so after construction only position can change.
     */
    private String id, name, about, category, link, description, pageUrl, website,
        fanCount, pictureUrl, coverUrl;

    private int position;

    public PageData(String id, String name, String about, String category, String link,
                    String description, String pageUrl, String website, String fanCount, String pictureUrl, String coverUrl){
        this.id = id;
        this.name = name;
        this.about = about;
        this.category=category;
        this.link = link;
        this.description = description;
        this.pageUrl = pageUrl;
        this.website = website;
        this.fanCount = fanCount;
        this.pictureUrl = pictureUrl;
        this.coverUrl = coverUrl;

    }

    public String getDescription(){

        return description;
    }

    public void setPosition(int position){

        this.position = position;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getFanCount() {
        return fanCount;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getWebsite() {
        return website;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getCategory() {
        return category;
    }

    public String getLink() {
        return link;
    }
    public String getPageUrl() {
        return pageUrl;
    }



}
