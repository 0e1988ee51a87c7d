/*
 * Shows photo options in a bottom sheet. The base BottomSheetActivity takes the layout and
 * RecyclerView ids from here, and the adapter is a PhotoOptionsLoader given the application
 * context and the inherited presenter field.
 */
package com.telleria.circlehome.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.core.BasePhotoHandler;
import bottomsheet.BottomSheetActivity;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.ProfilePhotoPresenter;
import com.tornevan.circle.R;

public class PhotoOptionsActivity extends BottomSheetActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bottomsheet;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvBottomSheetOptions;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        Context c = getApplicationContext();
        return new PhotoOptionsLoader(c, presenter);
    }

    @Override
    protected BasePhotoHandler createPresenter() {
        Context c = getApplicationContext();
        CircleMediaDatabase db = CircleMediaDatabase.get(c);
        // The presenter receives this activity along with the application context and the database
        // from CircleMediaDatabase.get.
        ProfilePhotoPresenter presenter = new ProfilePhotoPresenter(c, this, db);
        return presenter;
    }
}
