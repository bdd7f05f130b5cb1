/*
 * Plain holder of a category's id, name and picked flag; the fields are public, so the guide can
 * flip selected directly.
 */
package com.obdelia.car.model;

/**
 * A news category the first-run guide offers, and whether it is picked.
 */
public class CatalogItem {
    public String id;
    public String name;
    public boolean selected;

    public CatalogItem(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
}
