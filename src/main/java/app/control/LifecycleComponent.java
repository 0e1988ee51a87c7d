package app.control;

/**
 * Base for components attached to a FlipControl. owner stays null until setOwner is called, and
 * execute reports into a TaskResult.
 */
public abstract class LifecycleComponent implements TaskLifecycle {

    protected FlipControl owner = null;

    public LifecycleComponent() {
        super();
    }

    public void setOwner(final FlipControl owner) {
        this.owner = owner;
    }

    public abstract void execute(TaskResult result);
}
