/*
 * Abstract RecyclerView adapter over a list of SettingsItem rows, where subclasses fill getItems()
 * from refresh(). Each item's type picks its row: type 0 gives a plain text row, type 1 a button
 * row whose click listener comes from the item. buildExpiryItems turns a token into a label row
 * plus an expiry row, and createExpiryItem makes a button row that schedules a mock token
 * expiration.
 */
package com.telleria.circlehome.ui.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.model.admin.auth.MockTokenExpirer;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.util.ArrayList;
import java.util.List;

import app.circlelist.SettingsItem;
import app.jwt.TokenParser;

public abstract class TestAdminItemAdapter extends RecyclerView.Adapter<TestAdminItemAdapter.BaseItemViewHolder> {

    /**
     * Created lazily by getItems(); until then getItemCount() reports 0.
     */
    private List<SettingsItem> items;
    private Context context;

    public AppCompatActivity getActivity() {
        return activity;
    }

    private AppCompatActivity activity;
    public TestAdminItemAdapter(AppCompatActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // With stable ids on, getItemId must give the same row the same id across refreshes.
        setHasStableIds(true);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Adding to this list does not notify the RecyclerView by itself.
     */
    public List<SettingsItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public abstract void refresh();

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The id is the hash of the type digits followed by the label: type 0 with label "Expired"
     * hashes "0Expired". Items with equal type and label get equal ids, and a null list or null
     * item gives 0.
     */
    @Override
    public long getItemId(int position) {
        if (items == null) {
            return 0;
        }
        SettingsItem item = items.get(position);
        if (item == null) {
            return 0;
        }
        String label = item.getLabel();
        if (label == null) {
            label = "";
        }
        int type = item.getType();
        return (String.valueOf(type) + label).hashCode();
    }

    /**
     * A null item is shown as a type 0 text row; otherwise the item's own type selects the holder
     * in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        SettingsItem item = items.get(position);
        if (item == null) {
            return 0;
        } else {
            return item.getType();
        }
    }

    /**
     * Passing the parent with attachToRoot false gives the row the parent's layout params while
     * leaving the attaching to RecyclerView.
     */
    private View inflateItem(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
    /**
     * Returns two type 0 rows, the label then the expiry. If the token fails Validation.isValid,
     * the second row reads "Expired"; otherwise the token's expiry seconds are multiplied by 1000
     * as a long, so 90 seconds becomes 90000 milliseconds, before formatting.
     */
    public List<SettingsItem> buildExpiryItems(String circleToken, String label) {
        String expirationString;
        List<SettingsItem> ii = new ArrayList<>();
        boolean validToken = Validation.isValid(circleToken);
        if (!validToken) {
            ii.add(new SettingsItem(0, label));
            ii.add(new SettingsItem(0, "Expired"));
            return ii;
        }

        TokenParser tokenParser = new TokenParser();
        long expiresMillis = tokenParser.getExpirationSecs(circleToken) * 1000L;
        expirationString = CircleUtils.formatDateTime(expiresMillis);
        ii.add(new SettingsItem(0, label));
        ii.add(new SettingsItem(0, expirationString));
        return ii;
    }
    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {

        SettingsItem item = items.get(position);
        holder.bind(item);
    }
    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder holder = null;
        View view;
        LayoutInflater inflater;

        inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case 0:
                view = inflateItem(inflater, android.R.layout.simple_list_item_1, parent);
                holder = new TextItemViewHolder(view);
                break;
            case 1:
                view = inflateItem(inflater, R.layout.item_button_primary, parent);
                holder = new ButtonItemViewHolder(view);
                break;
            // Any view type other than 0 or 1 yields a null holder.
            default:
                holder = null;
        }

        return holder;
    }

    /**
     * The clicked view is ignored, and the application context is passed on.
     */
    private void onMockExpireClick (View recyclerItemView) {
        MockTokenExpirer.INSTANCE.scheduleExpiration(getContext());
    }

    /**
     * Type 1 makes this a button row, and ButtonItemViewHolder.bind attaches the listener.
     */
    public SettingsItem createExpiryItem() {
        View.OnClickListener listener = (v) -> { onMockExpireClick(v); };
        return new SettingsItem(1, "Mock Circle Token Expiration", listener);
    }

    /**
     * Both widget fields are declared here, but each subclass fills only one of them; the base
     * bind does nothing.
     */
    public class BaseItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        Button button;
        public BaseItemViewHolder(View itemView) {
            super(itemView);
        }
        public void bind(SettingsItem item){}
    }

    public class TextItemViewHolder extends BaseItemViewHolder {

        public TextItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }

        @Override
        public void bind(SettingsItem item) {
            super.bind(item);
            textView.setText(item.getLabel());
        }
    }

    public class ButtonItemViewHolder extends BaseItemViewHolder {

        public ButtonItemViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.btnPrimary);
        }

        @Override
        public void bind(SettingsItem item) {
            super.bind(item);
            button.setText(item.getLabel());
            // The listener is set on every bind, so a recycled button always carries the current
            // item's listener.
            button.setOnClickListener(item.getClickListener());
        }
    }
}
