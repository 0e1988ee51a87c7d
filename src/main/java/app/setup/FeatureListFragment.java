package app.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.ui.FeatureItem;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of feature items.
 * Used for QR code reader recovery screens, intros, etc
 */
public abstract class FeatureListFragment extends Fragment {

    // Tag
    private static final String TAG = FeatureListFragment.class.getCanonicalName();

    // Members
    private FeatureListAdapter adapter; // Adapter for the RecyclerView
    /**
     * While null, every row uses its default icon and message.
     */
    private CircleProfile profile = null;


    /**
     * Initialize the adapter
     */
    private void initAdapter(){
        // Called on every onCreateView, so a new adapter is built from fresh items each time the
        // view is created.
        List<FeatureItem> itemList = getFeatureItems();
        adapter = new FeatureListAdapter();
        adapter.setFeatureItems(itemList);
        AppLog.logDebug(TAG, "initAdapter count=" + adapter.getItemCount());
    }

    /**
     * Loads the Profile image
     */
    private void loadProfilePhoto(final CircleProfile p, final ImageView imageView) {
        // getDimension returns pixels as a float, and the cast truncates it (47.6 becomes 47). The
        // same size is used for the placeholder and the override, so both draw at one size.
        int imgSize = (int)getResources().getDimension(R.dimen.iconsize);
        Drawable noimage = UiHelper.getProfileIcon(imageView.getContext(), p, imgSize);
        RequestBuilder<Drawable> builder = Glide.with(imageView).load(p.getPhotoData()).placeholder(noimage);
        builder.transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(false)
                .override(imgSize)
                .circleCrop()
                .into(imageView);
    }


    /**********************************
     * Initialize the view
     **********************************/

    /**
     * Override as necessary to provide
     * a list of feature items.
     * @return A feature item list
     */
    public abstract List<FeatureItem> getFeatureItems();

    /**
     * Sets the profile for custom photo loading.
     * @param profile The profile, optional
     */
    public void setProfile(CircleProfile profile){
        // Read at bind time. Setting it after rows are bound affects only rows bound later.
        this.profile = profile;
    }

    /**
     * Called when the view is created.
     * @param inflater  The Inflater
     * @param container The ViewGroup
     * @param savedInstanceState Prior state
     * @return  The RecyclerView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the screen
        RecyclerView recyclerView = (RecyclerView)inflater.inflate(R.layout.frag_featurelist,
                container, false);

        // Sets the adapter to the items and layout criteria
        initAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setVerticalFadingEdgeEnabled(true);
        // getDimensionPixelOffset truncates to whole pixels for the fade length.
        recyclerView.setFadingEdgeLength(getResources().getDimensionPixelOffset(R.dimen.view_fade_h));

        return recyclerView;
    }


    /*****************************************
     * Inner Classes
     *****************************************/

    /**
     * Holder for a feature item row.
     */
    class FeatureViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView messageView;
        ImageView iconView;
        TextView labelView;

        FeatureViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgIcon);
            titleView = itemView.findViewById(R.id.txtTitle);
            messageView = itemView.findViewById(R.id.txtMsg);
            labelView = itemView.findViewById(R.id.txtLabel);
        }
    }


    /**
     * Holder for a text header row.
     */
    class TextHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TextHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtItemString);
        }
    }


    /**
     * Adapter for the feature items.
     */
    class FeatureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Members
        private List<FeatureItem> items;

        /**
         * Constructor
         */
        public FeatureListAdapter(){
            items = new ArrayList<FeatureItem>();
        }

        /**
         * Set the underlying list
         * @param itemList The list
         */
        void setFeatureItems(List<FeatureItem> itemList){
            // A null or empty list keeps the current list, which starts out empty, so getItemCount
            // never sees null.
            if (itemList == null || itemList.isEmpty()) {
                AppLog.logWarning(TAG, "setFeatureItems itemList null/empty");
                return;
            }
            this.items = itemList;
        }

        /**
         * Gets the count
         * @return Count
         */
        @Override
        public int getItemCount() {
            int count = items.size();
            AppLog.logDebug(TAG, "getItemCount " + count);
            return count;
        }

        /**
         * Gets the view type
         * @return The item type of the item at the position
         */
        public int getItemViewType(int position) {
            // The item type is used directly as the view type. Type 1 is a header, and every other
            // value uses the feature layout. onCreateViewHolder must apply the same test.
            return items.get(position).getItemType();
        }

        /**
         * Bind holder to item
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppLog.logDebug(TAG, "onBindViewHolder " + position);
            FeatureItem item = items.get(position);
            // View type 1 is the text header
            if (getItemViewType(position) == 1) {
                // This cast is valid only because onCreateViewHolder builds a TextHeaderViewHolder
                // for exactly view type 1.
                TextHeaderViewHolder txtHolder = (TextHeaderViewHolder)holder;
                txtHolder.titleView.setText(item.getHeadingResId());
            } else {
                FeatureViewHolder featureHolder =
                        (FeatureViewHolder)holder;
                // Applies only when a profile was set and the title matches. The message is a
                // format string given the profile name. Java ignores surplus format arguments, so
                // a message without a placeholder shows unchanged.
                if (profile != null && item.getTitleResId() == R.string.profile_creation_intro_title_3) {
                    // Special case - use profile photo,
                    // and format message with name text.
                    loadProfilePhoto(profile, featureHolder.iconView);
                    String msg = String.format(FeatureListFragment.this.getString(
                            item.getMsgResId()), profile.getName());
                    featureHolder.messageView.setText(msg);
                }
                else {
                    // Default behavior.
                    featureHolder.iconView.setImageResource(
                            item.getIconResId());
                    featureHolder.messageView.setText(item.getMsgResId());
                }
                featureHolder.titleView.setText(item.getTitleResId());
                featureHolder.labelView.setVisibility(
                        item.getShowLabel() ? View.VISIBLE : View.GONE);
            }

        }

        /**
         * Create the holder from view
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            AppLog.logDebug(TAG, "onCreateViewHolder " + viewType);
            View v = ((LayoutInflater)parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    viewType == 1 ?
                            R.layout.item_text_header : R.layout.item_feature,
                    parent, false);
            // Replaces whatever layout params the inflated root had, so every row is full width
            // and sized to its content.
            v.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return viewType == 1 ?
                    new TextHeaderViewHolder(v) : new FeatureViewHolder(v);
        }
    }

}
