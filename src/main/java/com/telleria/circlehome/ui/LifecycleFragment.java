package com.telleria.circlehome.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Takes care of common lifecycle behavior for fragments.
 */
public abstract class LifecycleFragment extends Fragment {

    protected ArrayList<FragmentAware> profileListeners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener list is rebuilt on every resume before notifying, so listeners from an
        // earlier resume are dropped.
        initListeners();
        notifyListeners();
    }

    /**
     * Notify all listeners
     */
    public void notifyListeners() {
    }

    /**
     * Register all listeners for some action. Lists more fragment-specific
     * listeners in descendant classes.
     */
    protected void initListeners() {
        // This replaces the list rather than clearing it. Subclasses must call super first and add
        // their listeners afterwards.
        profileListeners = new ArrayList<>();
    }
}
