package com.telleria.circlehome.filter.model;

/**
 * A description row placed after a category in the time-limits list; it carries the category's
 * description text under the category's id.
 */
public class CategoryDescription extends CategoryInfo {

    private final String mDescription;

    public CategoryDescription(int id, String name, String description) {
        super(id, name);
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
