package app.domain.ui;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.ui.ListItem;
import com.telleria.circlehome.ui.PlatformOptionsActivity;
import com.telleria.circlehome.ui.RecyclerAdapterItem;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.List;

/**
 * Adds the visibility rows of the platform options list: the two states the platform is not in.
 * "Off" adds allowed and unmanaged, "Unmanaged" adds allowed and not allowed, and "On" or a null
 * state (a platform not on the profile, which filters as allowed) adds unmanaged and not allowed.
 * The view types are those of PlatformOptionsActivity.PlatformAdapter: 3 unmanaged, 4 not
 * allowed, 5 allowed. With the filter feature off, nothing is added.
 */
public class OptionVisibilityHandler extends RecyclerAdapterItem {

    private static final String TAG = OptionVisibilityHandler.class.getCanonicalName();

    public OptionVisibilityHandler() {
        super();
    }

    @Override
    public void onItemSelected(String state) {
        if (!FeatureRegistry.isFeatureEnabled(Constants.FEATURE.FILTER, true)) {
            return;
        }
        // The adapter must be a PlatformOptionsActivity.PlatformAdapter, or the cast throws.
        List<ListItem> items = ((PlatformOptionsActivity.PlatformAdapter) adapter).getItems();
        if ("Off".equalsIgnoreCase(state)) {
            items.add(new ListItem(R.string.setallowed, 5));
            items.add(new ListItem(R.string.setunmanaged, 3));
        } else if ("Unmanaged".equalsIgnoreCase(state)) {
            items.add(new ListItem(R.string.setallowed, 5));
            items.add(new ListItem(R.string.setnotallowed, 4));
        } else {
            items.add(new ListItem(R.string.setunmanaged, 3));
            items.add(new ListItem(R.string.setnotallowed, 4));
        }
        AppLog.logDebug(TAG, "onItemSelected state=" + state + " size=" + items.size());
    }
}
