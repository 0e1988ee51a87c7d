/*
 * Setup screen base whose getBackgroundTimeoutMillis returns Integer.MAX_VALUE.
 */
package com.telleria.circlehome.ui;

public abstract class UnlimitedActivity extends BaseSetupActivity {

    @Override
    protected int getBackgroundTimeoutMillis() {
        return Integer.MAX_VALUE;
    }
}
