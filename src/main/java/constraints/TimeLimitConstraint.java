package constraints;

/**
 * The bounds a time-limit picker row works within, in minutes: the row's own (child) limit, its
 * parent's limit and the total daily limit, with Integer.MAX_VALUE meaning unbounded, plus the
 * row's id and its parent's id. A constraint of all zeros stands for a row that has no limit.
 */
public final class TimeLimitConstraint {

    private final int childLimit;
    private final int parentLimit;
    private final int totalLimit;
    private final int id;
    private final int parentId;

    public TimeLimitConstraint(int childLimit, int parentLimit, int totalLimit, int id, int parentId) {
        this.childLimit = childLimit;
        this.parentLimit = parentLimit;
        this.totalLimit = totalLimit;
        this.id = id;
        this.parentId = parentId;
    }

    public int getChildLimit() {
        return childLimit;
    }

    public int getParentLimit() {
        return parentLimit;
    }

    public int getTotalLimit() {
        return totalLimit;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }
}
