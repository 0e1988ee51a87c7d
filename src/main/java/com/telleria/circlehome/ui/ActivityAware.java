/*
 * Abstract hook by which an object is handed an Activity reference.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;

public abstract class ActivityAware {
    public abstract void setActivity(Activity activity);
}
