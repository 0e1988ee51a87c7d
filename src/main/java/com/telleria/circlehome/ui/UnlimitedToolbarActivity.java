/*
 * Toolbar screen base whose getBackgroundTimeoutMillis returns Integer.MAX_VALUE.
 */
package com.telleria.circlehome.ui;

public abstract class UnlimitedToolbarActivity extends ToolbarActivity {
    @Override
    protected int getBackgroundTimeoutMillis() {
        return Integer.MAX_VALUE;
    }
}
