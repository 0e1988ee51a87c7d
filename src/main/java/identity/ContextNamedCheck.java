package identity;

import android.content.Context;

import validation.ContextValidator;

/**
 * Represents a named check for a provided string value that requires an Android context.
 */
public final class ContextNamedCheck implements ContextNameValidity {
    private final String name;
    private final boolean valid;

    /**
     * Only the name and the verdict are kept; neither the value nor the context is stored.
     */
    private ContextNamedCheck(String name, String value, boolean valid) {
        this.name = name;
        this.valid = valid;
    }

    /**
     * Creates a name check
     *
     * @param context - Android Context
     * @param name    - Name of value.
     * @param value   - Value to check.
     * @return Instance of {@link ContextNameValidity}
     */
    public static ContextNameValidity create(Context context, String name, String value) {
        // The context is used only for this check, which runs once, so isValid always returns this
        // result.
        boolean valid = ContextValidator.isValid(context, value);
        return new ContextNamedCheck(name, value, valid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }
}
