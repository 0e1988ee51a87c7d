package com.telleria.circlehome.utils;

public class DefaultValues {
    /**
     * @return the default value for a number picker value selector
     */
    public static int getDefaultValue() {
        // Constant, so every picker using it starts at 3.
        return 3;
    }
}
