/*
 * CategoryInfo subtype for list header rows; it has no state of its own.
 */
package com.telleria.circlehome.filter.model;

public class CategoryListHeader extends CategoryInfo {

    public CategoryListHeader() {
        super();
    }

    public CategoryListHeader(int id, String name) {
        super(id, name);
    }

}
