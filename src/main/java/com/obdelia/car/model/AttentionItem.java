/*
 * Plain holder of a publisher's name, icon address and description, set once through the
 * constructor and public for direct reading.
 */
package com.obdelia.car.model;

/**
 * A news source (publisher) as the follow screens list it.
 */
public class AttentionItem {
    public String name;
    public String iconUrl;
    public String description;

    public AttentionItem(String name, String iconUrl, String description) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.description = description;
    }
}
