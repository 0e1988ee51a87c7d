/*
 * Fragment base whose subclasses must be able to disable their buttons.
 */
package com.telleria.circlehome.ui;

import androidx.fragment.app.Fragment;

public abstract class ButtonStateFragment extends Fragment {
    public abstract void disableButtons();
}
