package usagemodel;

import com.telleria.circlehome.filter.model.CategoryInfo;

import java.util.ArrayList;

/**
 * One category of a usage report: the category, its total minutes and the apps or sites used in
 * it, each with its own minutes.
 */
public class UsageCategory {
    private final CategoryInfo categoryInfo;
    private final int minutes;
    private final ArrayList<AppUsage> apps;

    public UsageCategory(CategoryInfo categoryInfo, int minutes, ArrayList<AppUsage> apps) {
        this.categoryInfo = categoryInfo;
        this.minutes = minutes;
        this.apps = apps;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    /** The category total, which need not equal the sum of its apps' minutes. */
    public int getMinutes() {
        return minutes;
    }

    /** The list itself, not a copy: callers may sort it in place. */
    public ArrayList<AppUsage> getApps() {
        return apps;
    }

    /**
     * Minutes spent on one app or site (by its domain name) within a category.
     */
    public static class AppUsage {
        private final String name;
        private final int minutes;

        public AppUsage(String name, int minutes) {
            this.name = name;
            this.minutes = minutes;
        }

        public String getName() {
            return name;
        }

        public int getMinutes() {
            return minutes;
        }

        @Override
        public String toString() {
            return name + "=" + minutes;
        }
    }
}
