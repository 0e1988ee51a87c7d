/*
 * Factory that maps a section number to a fragment and stores that number as the fragment's
 * argument.
 */
package com.telleria.circlehome.ui;

import android.os.Bundle;

import app.circlelist.CircleListFragment;
import app.circlelist.SubscriptionFragment;
import com.telleria.circlehome.ui.devices.DevicesFragment;

/**
 * Base class of the section fragments; creates the fragment for a section number.
 */

public abstract class SectionFragment extends LifecycleFragment {

    public static SectionFragment createSectionFragment(int sectionNumber) {
        SectionFragment fragment;
        // 2 gives devices, 3 the circle list, 4 a single subscription view and 5 the subscriptions
        // list; any other number, including 0, 1 or a negative, gives the home fragment.
        switch (sectionNumber) {
            case 2:
                fragment = new DevicesFragment();
                break;
            case 3:
                fragment = new CircleListFragment();
                break;
            case 4:
                fragment = new SubscriptionFragment();
                break;
            case 5:
                fragment = new SubscriptionsFragment();
                break;

            default:
                fragment = new HomeFragment();
                break;
        }
        // Pass the section number as the fragment argument
        Bundle args = new Bundle();
        // The number is stored unchanged even in the default branch. Example: 7 creates a
        // HomeFragment whose "section_number" argument is 7.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

}
