/*
 * Shows the cached profiles as a checkbox list and returns the chosen profile's pid to the calling
 * activity. The profiles are read from the cache mediator, and home profiles are filtered out when
 * there is no hardware. The device owner's row starts checked. Tapping a row's checkbox always
 * puts the pid in the result intent and finishes: the result is RESULT_CANCELED when the owner's
 * own profile is picked and RESULT_OK otherwise. Pressing back cancels with no data.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileListActivity extends ToolbarActivity {

    private DeviceInfo deviceInfo;
    /**
     * Set in initViews. Row binding and checkbox clicks both compare pids against it without a
     * null check, so it must be set before any row binds or is clicked.
     */
    private CircleProfile ownerProfile;

    private RecyclerView profileRecyclerView;
    private ProfileAdapter adapter;
    private FrameLayout listContainer;
    private static final String TAG = ProfileListActivity.class.getName();

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void initViews() {
        Context context = getApplicationContext();
        deviceInfo = DeviceInfo.getEditableInstance(context);
        CacheMediator accountMediator = CacheMediator.getInstance();
        ownerProfile = accountMediator.getDeviceOwner(deviceInfo);
        backButton.setOnClickListener(v -> this.onBackClicked(v));

        applyToolbarConfig(new ToolbarConfig()
            .setTitleRes(R.string.profiles));
    }

    @Override
    public void onBackPressed() {
        // Cancelling before super finishes the activity means the caller sees no selection and
        // gets no pid.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();

        listContainer = findViewById(R.id.profilesListContainer);
        CacheMediator accountMediator = CacheMediator.getInstance();
        List<CircleProfile> profiles = accountMediator.getCachedProfiles();
        // The list is built in code rather than in the layout, and is then added to the container
        // so that it fills the container.
        profileRecyclerView = new RecyclerView(context);
        adapter = new ProfileAdapter();
        adapter.bindRecyclerView(profileRecyclerView);

        // Profiles are filtered before the adapter is attached, so setProfiles does not need to
        // notify the adapter here.
        adapter.setProfiles(profiles);
        profileRecyclerView.setAdapter(adapter);
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false));

        listContainer.addView(profileRecyclerView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profilelist;
    }

    public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

        /**
         * Stays null until setProfiles runs; after that it is never null.
         */
        List<CircleProfile> profiles;
        /**
         * Checkbox of the last bound row that held the owner's profile. It is unchecked when a
         * different profile is picked.
         */
        CheckBox selectedBox;

        public class ProfileViewHolder extends RecyclerView.ViewHolder {

            View separator;
            View itemView;
            ImageView icon;
            TextView labelView;
            TextView initialView;
            TextView descriptionView;
            CheckBox checkBox;

            /**
             * The label and description are found inside the listitem container. Every new row
             * starts with the description hidden and the checkbox visible and unchecked.
             */
            public ProfileViewHolder(View v) {
                super(v);
                this.itemView = v;

                icon = v.findViewById(com.tornevan.circle.R.id.icon);
                initialView = v.findViewById(R.id.initial);
                ConstraintLayout container = v.findViewById(R.id.listitem);
                labelView = container.findViewById(R.id.label);
                descriptionView = container.findViewById(com.tornevan.circle.R.id.description);
                checkBox = v.findViewById(R.id.chkbox);
                separator = v.findViewById(R.id.separator);

                descriptionView.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                checkBox.setChecked(false);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CheckBox cb = (CheckBox) v;
                        // The tag is set in onBindViewHolder and links the checkbox to its row's
                        // profile.
                        CircleProfile profile = (CircleProfile)cb.getTag();

                        cb.setChecked(true);

                        // A null tag gives the unknown-label string as the pid.
                        String pid = profile == null ? getString(R.string.unknown) : profile.getPid();
                        Intent data = new Intent();
                        data.putExtra("com.telleria.circlehome.EXTRA_PROFILE_PID", pid);
                        // Picking the owner's own profile returns RESULT_CANCELED but still
                        // carries the pid. For example, with owner pid 1, tapping pid 5 unchecks
                        // the owner's box and returns RESULT_OK with "5".
                        if (ownerProfile.getPidAsInt() == profile.getPidAsInt()) {
                            setResult(RESULT_CANCELED, data);
                        } else {
                            if (selectedBox != null) {
                                selectedBox.setChecked(false);
                            }
                            setResult(RESULT_OK, data);
                        }
                        finish();
                    }
                });
                // The initial letter is kept from accessibility services; the checkbox carries the
                // profile name as its content description instead.
                initialView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        public void bindRecyclerView(RecyclerView rv) {
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = getLayoutInflater().inflate(R.layout.item_list, parent,
                    false);
            v.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ProfileViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {
            // A missing list or a null entry leaves the holder as it was, apart from a warning in
            // the log.
            if (profiles == null) {
                AppLog.logWarning(TAG, "mProfiles == null!");
                return;
            }
            final CircleProfile profile = profiles.get(position);
            if (profile == null) {
                AppLog.logWarning(TAG, "profile == null!");
                return;
            }
            Context context = getApplicationContext();
            holder.initialView.setText(profile.getInitial());
            holder.checkBox.setTag(profile);

            UiHelper.setProfileAvatarView(context, profile, holder.icon,
                    holder.initialView);

            String label = profile.getName();
            // A null name leaves the label text unchanged.
            if (label != null) {
                holder.labelView.setText(label);
            }

            // The device owner's profile starts checked.
            boolean defaultChecked = (profile.getPidAsInt() == ownerProfile.getPidAsInt());
            if (defaultChecked) {
                selectedBox = holder.checkBox;
            }
            // Set on every bind so that a recycled holder does not keep the previous row's check
            // state.
            holder.checkBox.setChecked(defaultChecked);

            holder.itemView.setFocusable(true);
            holder.checkBox.setContentDescription(profile.getName());
        }

        @Override
        public int getItemCount() {
            return profiles == null ? 0 : profiles.size();
        }

        /**
         * A null list becomes empty. When there is no hardware, home profiles are dropped and the
         * order is kept: for example, [home, A, B] becomes [A, B].
         */
        public void setProfiles(List<CircleProfile> profiles1) {
            if (profiles1 == null) {
                profiles1 = new ArrayList<>();
            }
            CacheMediator accountMediator = CacheMediator.getInstance();
            if (!accountMediator.hasHardware()) {
                List<CircleProfile> newProfiles = new ArrayList<>();
                for (int i = 0; i < profiles1.size(); i++) {
                    CircleProfile profile = profiles1.get(i);
                    if (profile.isHomeProfile()) {
                        AppLog.logDebug(TAG, "skipping home profile");
                    } else {
                        newProfiles.add(profile);
                    }
                }
                profiles1 = newProfiles;
            }
            profiles = profiles1;
        }
    }
}
