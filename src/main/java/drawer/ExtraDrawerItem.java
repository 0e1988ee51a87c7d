package drawer;

import android.app.Activity;
import android.view.View;

import com.telleria.circlehome.ui.ActivityAware;
import com.tornevan.circle.R;

/**
 * The home drawer layout also carries rows for screens this app version does not have (about,
 * router compatibility, family allowances, family location, homebase, my circle). They are
 * taken out of the drawer, so no entry is shown that does nothing when tapped.
 */
public class ExtraDrawerItem extends ActivityAware {
    private static final int[] UNUSED_ROWS = {
            R.id.trAbout,
            R.id.trCompatibility,
            R.id.trFamAllowances,
            R.id.trFamWhere,
            R.id.trHomebase,
            R.id.trMyCircle,
    };

    @Override
    public void setActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        for (int id : UNUSED_ROWS) {
            View row = activity.findViewById(id);
            if (row != null) {
                row.setVisibility(View.GONE);
            }
        }
    }
}
