/*
 * Serializable tree node for the filter screens. Each entry holds an id, a name, a view type, an
 * optional website and a time-limit id, plus a parent link and a list of children. The int
 * constants name the tabs, list view types and entry types that callers store through setViewType.
 * Nothing here keeps the parent object, the parent id and the parent's child list in step; callers
 * set each one.
 */
package com.telleria.circlehome.filter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = 9092291087404396321L;

    public static final int TAB_APPSANDSITES = 0;

    public static final int TAB_CATEGORIES = 1;

    public static final int TAB_CUSTOMSITES = 2;

    public static final int VIEWTYPE_COUNT = 7;

    public static final int VIEWTYPE_FILTERLISTHEADER = 0;

    public static final int VIEWTYPE_AGECATEGORYDESCRIPTIONBLUE = 3;

    public static final int VIEWTYPE_FILTERCATEGORYDESCRIPTION = 4;

    public static final int VIEWTYPE_FILTERLEVELS = 5;

    public static final int VIEWTYPE_AGECATEGORYDESCRIPTIONWHITE = 6;

    public static final int VIEWTYPE_EMPTYSTATE = 11;

    public static final int TYPE_FILTERPLATFORM = 1;

    public static final int TYPE_FILTERCATEGORY = 2;

    public static final int TYPE_PRIVACYANDSAFETY = 8;

    public static final int TYPE_CUSTOMSITE = 9;

    public static final int TYPE_CUSTOMSITEFOOTER = 10;

    public static final int FACEBOOK_PLATFORM_ID = 64;

    public static final int INSTAGRAM_PLATFORM_ID = 66;

    public static final String ID_ADBLOCKING = "192";

    /**
     * Static set that holds only ID_ADBLOCKING. Its entries are strings while mId is an int, so a
     * lookup needs the id converted to text.
     */
    public static final HashSet<String> HIDDEN_CATEGORIES = new HashSet<String>();

    static {
        HIDDEN_CATEGORIES.add(CategoryInfo.ID_ADBLOCKING);
    }

    /**
     * A null or -1 here means unset; a -1 in mId or mParentCategoryId stands for no id.
     */
    protected String mTimeLimitId = null;

    protected int mId = -1;

    protected String mName;

    protected int mViewType = -1;

    protected int mParentCategoryId = -1;

    protected String mWebsite;

    private CategoryInfo mParentCategory;

    private List<CategoryInfo> mChildCategories;

    /**
     * The no-argument and (id, name) constructors both make a fresh empty child list, so
     * addChildCategory does not meet null on objects built that way.
     */
    public CategoryInfo() {
        mChildCategories = new ArrayList<CategoryInfo>();
    }

    public CategoryInfo(int id, String name) {
        this();
        mId = id;
        mName = name;
    }

    /**
     * Shallow copy: the new object shares the parent object and the very same child list, so
     * addChildCategory on either one shows up in both.
     */
    public CategoryInfo(CategoryInfo catInfo) {
        this.mId = catInfo.mId;
        this.mTimeLimitId = catInfo.mTimeLimitId;
        this.mName = catInfo.mName;
        this.mViewType = catInfo.mViewType;
        this.mParentCategoryId = catInfo.mParentCategoryId;
        this.mWebsite = catInfo.mWebsite;
        this.mParentCategory = catInfo.mParentCategory;
        this.mChildCategories = catInfo.mChildCategories;
    }

    public void addChildCategory(CategoryInfo catInfo) {
        mChildCategories.add(catInfo);
    }

    public List<CategoryInfo> getChildCategories() {
        return mChildCategories;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getParentCatId() {
        return mParentCategoryId;
    }

    public CategoryInfo getParentCategory() {
        return mParentCategory;
    }

    public String getTimeLimitId() {
        return mTimeLimitId;
    }

    public int getViewType() {
        return mViewType;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Sets only the numeric parent id. It neither sets mParentCategory nor adds this entry to the
     * parent's children.
     */
    public void setParentCatId(int parentCatId) {
        this.mParentCategoryId = parentCatId;
    }

    public void setParentCategory(CategoryInfo parentCategory) {
        this.mParentCategory = parentCategory;
    }

    public void setTimeLimitId(String id) {
        this.mTimeLimitId = id;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }
}
