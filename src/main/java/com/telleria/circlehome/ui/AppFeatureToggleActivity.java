/*
 * Screen that lists the cached feature toggles from FeatureRegistry, one switch per feature, in a
 * RecyclerView added to listContainer in code. Flipping a switch finds the FeatureInfo with the
 * row's name and sets its enabled state. The activity and the adapter hold the same features list,
 * so that lookup reaches the displayed objects. Done writes each entry back through
 * FeatureRegistry.updateFeatureToggle and finishes. Back calls onBackPressed without that save
 * loop.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.model.FeatureInfo;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.Set;

public class AppFeatureToggleActivity extends ToolbarActivity {
    private AppFeatureToggleActivity.FeatureAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout listContainer;
    private ArrayList<FeatureInfo> features;

    /**
     * Linear scan that keeps scanning after a match, so with duplicate names the last one wins;
     * returns null when no name matches.
     */
    private FeatureInfo findFeature(String featureName) {
        FeatureInfo feature = null;
        for (FeatureInfo f : features) {
            if (f.getName().equals(featureName)) {
                feature = f;
            }
        }
        return feature;
    }

    private void saveFeatures() {
        for (FeatureInfo f : features) {
            // Writes every feature back, whether changed or not, then closes the screen.
            FeatureRegistry.updateFeatureToggle(f.getName(), f);
        }
        finish();
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.toggle_features)
                .setDoneRes(R.string.done));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFeatures();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listContainer = findViewById(R.id.listContainer);

        final Context context = getApplicationContext();
        Set<FeatureInfo> cachedFeatures = FeatureRegistry.getCachedFeatures();

        features = new ArrayList<>();
        // A null cache gives an empty list and an empty screen.
        if (cachedFeatures != null) {
            features.addAll(cachedFeatures);
        }

        // Setup RecyclerView
        recyclerView = new RecyclerView(context);

        // Set adapter
        adapter = new AppFeatureToggleActivity.FeatureAdapter();
        // The adapter keeps this same list, not a copy.
        adapter.setItems(features);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The list fills the container's width and sizes its height to its rows.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listContainer.addView(recyclerView, containerParams);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_togglefeatures;
    }

    private class FeatureViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        SwitchCompat toggleSwitch;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtFeatureName);
            toggleSwitch = itemView.findViewById(R.id.switchToggleFeature);
            // One listener per holder; it reads the name from the TextView when the event fires,
            // so it follows whatever row the holder is bound to now.
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final String featureName = nameView.getText().toString();
                    final FeatureInfo f = getOuter().findFeature(featureName);
                    f.setEnabled(isChecked);
                }
            });
        }

        final AppFeatureToggleActivity getOuter() {
            return AppFeatureToggleActivity.this;
        }
    }

    private class FeatureAdapter extends RecyclerView.Adapter<AppFeatureToggleActivity.FeatureViewHolder> {
        private ArrayList<FeatureInfo> items;

        @Override
        public void onBindViewHolder(AppFeatureToggleActivity.FeatureViewHolder v, int position) {
            FeatureInfo f = items.get(position);
            v.nameView.setText(f.getName());
            // setChecked comes after setText because it can fire the listener; the lookup then
            // finds this row's feature and writes its own value back, not the previous row's.
            v.toggleSwitch.setChecked(f.getIsEnabled());
        }

        @Override
        public AppFeatureToggleActivity.FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view, which defines the UI of the list item
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_featuretoggle, parent, false);
            FeatureViewHolder holder = new FeatureViewHolder(view);
            view.setTag(holder);
            return holder;
        }

        /**
         * Sets the items to display
         * @param newItems Items to display in the list
         */
        public void setItems(ArrayList<FeatureInfo> newItems) {
            // Stores the caller's list reference, so changes to that list show up here.
            items = newItems;
        }

        @Override
        public int getItemCount() {
            // Each FeatureInfo in the list is one row.
            return items.size();
        }
    }
}
