package usagemodel;

/**
 * One entry of the usage time strip: its label, how many days, weeks or months back it lies
 * (0 is the current one), and the view type it is shown with.
 */
public class TimeValueItem {
    private final String text;
    private final int value;
    private final int type;

    /** A full-width entry (view type 0). */
    public TimeValueItem(String text, int value) {
        this(text, value, 0);
    }

    public TimeValueItem(String text, int value, int type) {
        this.text = text;
        this.value = value;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
