/*
 * Abstract hook by which an object is handed a Fragment reference.
 */
package com.telleria.circlehome.ui;

import androidx.fragment.app.Fragment;

public abstract class FragmentAware {
    public abstract void setFragment(Fragment fragment);
}
