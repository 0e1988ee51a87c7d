package di;

import com.telleria.circlehome.filter.ui.AddCustomSiteFragment;
import com.telleria.circlehome.filter.ui.FilterSearchFragment;
import com.telleria.circlehome.filter.ui.FilterSettingsActivity;
import com.telleria.circlehome.focustime.ui.FocusTimeDetailsActivity;
import com.telleria.circlehome.focustime.ui.FocusTimePickerFragment;
import com.telleria.circlehome.focustime.ui.FocusTimeSummaryActivity;
import com.telleria.circlehome.history.ui.HistorySelectDevicesFragment;
import com.telleria.circlehome.ui.BedTimeSummaryActivity;
import com.telleria.circlehome.ui.DomainOptionsActivity;

/**
 * The application's object graph (built by CircleHomeApplication through DaggerAppComponent).
 * Each inject method fills the target's @Inject fields.
 */
public interface AppComponent {

    void inject(BedTimeSummaryActivity activity);

    void inject(DomainOptionsActivity activity);

    void inject(HistorySelectDevicesFragment fragment);

    void inject(FocusTimePickerFragment fragment);

    void inject(FocusTimeDetailsActivity activity);

    void inject(FocusTimeSummaryActivity activity);

    void inject(FilterSearchFragment fragment);

    void inject(FilterSettingsActivity activity);

    void inject(AddCustomSiteFragment fragment);
}
