package identity;

import validation.NameValidator;

/**
 * Represents a named check for a provided string value that requires no additional context.
 */
public final class NamedCheck implements NameValidity {
    private final String name;
    private final boolean valid;

    /**
     * Only the name and the verdict are kept; the value itself is not stored.
     */
    private NamedCheck(String name, String value, boolean valid) {
        this.name = name;
        this.valid = valid;
    }

    /**
     * Creates a name check
     *
     * @param name  - Name of value.
     * @param value - Value to check.
     * @return Instance of {@link NameValidity}
     */
    public static NameValidity create(String name, String value) {
        // Validation runs once, eagerly, so isValid always returns this result.
        boolean valid = NameValidator.isValid(value);
        return new NamedCheck(name, value, valid);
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
