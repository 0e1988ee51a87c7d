package com.telleria.circlehome.ui;

/**
 * Adds nothing to BaseActivity. It is the common parent for setup screens.
 */
public abstract class BaseSetupActivity extends BaseActivity {

}
